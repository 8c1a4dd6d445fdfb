/*
 * Builds and runs the share dialog for one ECG record, and decides whether the ECG analysis entry
 * is offered. showShareMenu records the opening on the ECG's timed event and stores that event's
 * name in the static sharedKey. It then lists the localized labels of the allowed options. On a
 * tap it maps the label back to a ShareOption, calls its perform and then records the choice. VIEW
 * opens an analysis report or the clinician review screen, while the other options hand a prepared
 * intent to a PDF report dialog. Overread types are queried on the IO scheduler through a
 * repository reached via a Hilt entry point.
 */
package share;

import dagger.hilt.android.EntryPointAccessors;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.PdfReportDialogFragment;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity;
import com.evdabex.aliveecg.sharing.SavePdfService;
import com.evdabex.overread.AnalysisOrder;
import com.evdabex.overread.AnalysisReportActivity;

import app.data.EcgCursorFactory;

import logging.Logger2;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsTracker;

public class ShareMenu {
    /**
     * Returns the event name stored by the last showShareMenu call that found a timed event, or
     * null before any such call.
     */
    static String getSharedKey() {
        return sharedKey;
    }

    static void trackShare(@NonNull ShareOption shareOption, @NonNull String ecgId) {
        ShareMenu.trackShareSelection(shareOption, ecgId);
    }

    private static EcgCursorFactory getReportRepository() {
        return ShareMenu.getReportProvider().getReportRepository();
    }

    /**
     * Resolved through EntryPointAccessors with the application context on every call.
     */
    private static ReportProvider getReportProvider() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), ReportProvider.class);
    }

    @NonNull
    public static Single<Boolean> loadOverreadTypes() {
        // Emits true when the first cursor that passes the marketing-label filter has at least one
        // row. first(FALSE) gives false when the flowable completes without items, and an error
        // becomes an empty cursor whose count of 0 also maps to false.
        return ShareMenu.createOverreadFlowable()
                .map(Cursor::getCount)
                .map(count -> isPositive(count))
                .first(Boolean.FALSE);
    }

    /**
     * Each constant carries the string resource shown as its label and its own perform action;
     * declaration order is the order of entries in the dialog.
     */
    public enum ShareOption {
        VIEW(StringResources.shareOptionView) {
            public void perform(@NonNull FragmentActivity fragmentActivity, EcgRecord ecgRecord, List<AnalysisOrder> analysisOrders) {
                // The analysis report opens only when canShareReport passes; otherwise clinician
                // review starts, labelled by whether the last opened menu belonged to the event
                // named ECG Review, compared ignoring case.
                if (ShareMenu.canShareReport(ecgRecord, analysisOrders)) {
                    ShareMenu.openAnalysisReport(fragmentActivity, analysisOrders.get(0), ecgRecord.serverId);
                } else {
                    if ("ECG Review".equalsIgnoreCase(getSharedKey())) {
                        ClinicianReviewActivity.Companion.start(fragmentActivity, ecgRecord, AnalyticsTracker.ekgDetailsLabel);
                    } else {
                        ClinicianReviewActivity.Companion.start(fragmentActivity, ecgRecord, AnalyticsTracker.ekgHistoryLabel);
                    }
                }
            }
        },
        EMAIL(StringResources.shareOptionEmail) {
            public void perform(@NonNull FragmentActivity fragmentActivity, EcgRecord ecgRecord, List<AnalysisOrder> analysisOrders) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ArrayList list = new ArrayList();
                // rowId is narrowed to int, so the list holds a single Integer for this record.
                list.add(Integer.valueOf((int) ecgRecord.rowId));
                intent.putIntegerArrayListExtra("row_ids", list);
                boolean testMode = false;
                // Debug builds always send false; other builds read the test_mode preference,
                // defaulting to false.
                if(!AliveECGApp.DEBUG) testMode = AppPreferencesActivity.getDefaultPrefs().getBoolean("test_mode", false);
                intent.putExtra("muscle_filter", testMode);
                // The intent is never started here; its extras only configure the PDF report
                // dialog.
                ShareOption.showPdfReport(fragmentActivity, intent);
            }
        },
        PDF(StringResources.shareOptionPdf) {
            public void perform(@NonNull FragmentActivity fragmentActivity, EcgRecord ecgRecord, List<AnalysisOrder> analysisOrders) {
                // Addressed explicitly to SavePdfService instead of a SEND action; the two boolean
                // flags travel with the row id list into the report dialog.
                Intent intent = new Intent(fragmentActivity, SavePdfService.class);
                intent.putExtra("PASS_FILE_IN_EXTRA", true);
                intent.putExtra("INTENT_IS_SERVICE", true);
                ArrayList list = new ArrayList();
                list.add(Integer.valueOf((int) ecgRecord.rowId));
                intent.putIntegerArrayListExtra("row_ids", list);
                boolean testMode = false;
                if(!AliveECGApp.DEBUG) testMode = AppPreferencesActivity.getDefaultPrefs().getBoolean("test_mode", false);
                intent.putExtra("muscle_filter", testMode);
                ShareOption.showPdfReport(fragmentActivity, intent);
            }
        },
        /**
         * Builds the same SEND intent as EMAIL, and trackShareSelection records nothing for this
         * option.
         */
        SHARE_DOCTOR(StringResources.shareOptionDoctor) {
            public void perform(@NonNull FragmentActivity fragmentActivity, EcgRecord ecgRecord, List<AnalysisOrder> analysisOrders) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ArrayList list = new ArrayList();
                list.add(Integer.valueOf((int) ecgRecord.rowId));
                intent.putIntegerArrayListExtra("row_ids", list);
                boolean testMode = false;
                if(!AliveECGApp.DEBUG) testMode = AppPreferencesActivity.getDefaultPrefs().getBoolean("test_mode", false);
                intent.putExtra("muscle_filter", testMode);
                ShareOption.showPdfReport(fragmentActivity, intent);
            }
        };
        private final int mStringRes;

        ShareOption(int stringRes) {
            this.mStringRes = stringRes;
        }

        static int getStringRes(@NonNull ShareMenu.ShareOption shareOption) {
            return shareOption.mStringRes;
        }

        static void showPdfReport(@NonNull FragmentActivity fragmentActivity, @NonNull Intent intent) {
            ShareOption.showReportFragment(fragmentActivity, intent);
        }

        /**
         * A new dialog fragment is built on every call and shown under the tag pdf_report.
         */
        private static void showReportFragment(@NonNull FragmentActivity fragmentActivity, @NonNull Intent intent) {
            PdfReportDialogFragment pdfReportDialogFragment = new PdfReportDialogFragment(fragmentActivity);
            pdfReportDialogFragment.readIntentExtras(intent);
            pdfReportDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "pdf_report");
        }

        @Nullable
        public static ShareOption fromLabel(@NonNull Context context, @NonNull CharSequence charSequence) {
            ShareOption[] options;
            int count = (options = values()).length;

            for (int index = 0; index < count; ++index) {
                ShareOption shareOption = options[index];
                if (context.getString(shareOption.mStringRes).equals(charSequence)) {
                    return shareOption;
                }
            }
            return null;
        }

        public abstract void perform(@NonNull FragmentActivity fragmentActivity, EcgRecord ecgRecord, List<AnalysisOrder> analysisOrders);

    }

    /**
     * Shared by every menu and overwritten only when a timed event exists, so it can still hold
     * the name from an earlier ECG.
     */
    private static String sharedKey;

    public static boolean canShareReport(EcgRecord ecgRecord, @Nullable List<AnalysisOrder> analysisOrders) {
        // Only the first order is examined. Example: a statement of "analysis in progress..."
        // gives false because case is ignored, while a null statement passes since
        // equalsIgnoreCase(null) is false.
        return analysisOrders != null && analysisOrders.size() > 0 && !"Analysis in progress...".equalsIgnoreCase(analysisOrders.get(0).statement) && ecgRecord != null && !TextUtils.isEmpty(ecgRecord.serverId);
    }

    private static Boolean isPositive(Integer count) throws Exception {
        boolean positive = count > 0;
        return positive;
    }

    private static Cursor queryOverreads(UserProfile userProfile) throws Exception {
        return ShareMenu.getReportRepository().getEnabledOverreadTypes(userProfile);
    }

    private static Publisher<Cursor> loadOverreadCursor(UserProfile userProfile) throws Exception {
        // Hands the repository a callable that queries the enabled overread types for this
        // profile.
        return getReportRepository().observeEcgRows(() -> ShareMenu.queryOverreads(userProfile));
    }

    private static boolean hasMarketingLabel(Cursor cursor) throws Exception {
        // Reads the label at the cursor's current position; a missing column makes
        // getColumnIndexOrThrow throw, which turns into an error of the flowable.
        return cursor.getString(cursor.getColumnIndexOrThrow("ot_marketing_label")) != null;
    }

    private static void logOverreadError(Throwable throwable) throws Exception {
        Logger2.logError(throwable, "Could not fetch overread types");
    }

    /**
     * An empty public id only logs a warning and opens nothing; otherwise both ids go in as
     * extras, and the custom transition is applied right after startActivity.
     */
    public static void openAnalysisReport(@NonNull FragmentActivity fragmentActivity, @NonNull AnalysisOrder analysisOrder, @NonNull String ecgId) {
        String orderPublicId = analysisOrder.publicId;
        if (orderPublicId.isEmpty()) {
            Logger2.logWarning("Order without public ID");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("order_public_id", orderPublicId);
            bundle.putString("ecg_public_id", ecgId);
            Intent intent = new Intent(fragmentActivity.getApplicationContext(), AnalysisReportActivity.class);
            intent.putExtras(bundle);
            fragmentActivity.startActivity(intent);
            fragmentActivity.overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
        }
    }

    public static void handleSharePdf(@NonNull Context context, Intent intent) {
        // Acts only on an intent with action PDF_SHARING and a FIL_KEY path, and ignores null or
        // any other intent. The file is exposed through the app's FileProvider authority with read
        // permission for the viewer, and NO_HISTORY keeps the viewer out of the back stack.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("PDF_SHARING") && intent.hasExtra("FIL_KEY")) {
            File file = new File(intent.getStringExtra("FIL_KEY"));
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            Uri uri = FileProvider.getUriForFile(context, "com.evdabex.aliveecg.fileprovider", file);
            viewIntent.setDataAndType(uri, "application/pdf");
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The chooser replaces the incoming intent variable; when no app can view it, the
            // failure is only logged.
            intent = Intent.createChooser(viewIntent, context.getString(StringResources.viewPdfChooserTitle));

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger2.logException(e, "Could not view PDF report");
            }
        }

    }

    private static void trackShareSelection(@NonNull ShareMenu.ShareOption shareOption, @NonNull String ecgId) {
        AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(ecgId);
        // Does nothing when no timed event exists for the ECG id; only PDF, EMAIL and VIEW
        // increment a property.
        if (trackedEvent != null) {
            switch (shareOption) {
                case PDF:
                    trackedEvent.incrementProperty("Share: PDF selected", 1);
                    AnalyticsTracker.trackPdfSaved();
                    break;
                case EMAIL:
                    trackedEvent.incrementProperty("Share: Email selected", 1);
                    AnalyticsTracker.trackSharedEmail();
                    break;
                case VIEW:
                    trackedEvent.incrementProperty("Share: ECG Analysis selected", 1);
                    AnalyticsTracker.trackOverread();
                    break;
            }
        }
    }

    /**
     * The only flag gates the VIEW entry together with the profile checks; analysisOrders may be
     * null, and VIEW then falls back to clinician review.
     */
    public static void showShareMenu(@NonNull final FragmentActivity fragmentActivity, @NonNull final EcgRecord ecgRecord, @NonNull final String ecgId, final boolean only, @Nullable final List<AnalysisOrder> analysisOrders) {
        AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(ecgId);
        if (trackedEvent != null) {
            ShareMenu.sharedKey = trackedEvent.getEventName();
            trackedEvent.incrementProperty("Share Menu opened", 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        final ArrayList labels = new ArrayList(ShareMenu.ShareOption.values().length);
        int total = ShareOption.values().length;
        // Example: when hasOverreadTypes is false, VIEW is skipped and labels hold Email, PDF and
        // Doctor in that order, so dialog positions no longer match enum ordinals.
        for(int n = total, i = 0; i < n; i++) {
                ShareMenu.ShareOption option = ShareMenu.ShareOption.values()[i];
                boolean show = true;
                if(option == ShareMenu.ShareOption.VIEW) {
                    boolean hasOverTypes = true;
                    if(!UserProfile.hasOverreadTypes()) hasOverTypes = false;
                    show = hasOverTypes;
                    // The analysis option also needs the flag and overreads enabled on the profile.
                    if(show) {
                        // load2 runs on a fresh UserProfile only when the flag is true, so no
                        // profile is loaded if the flag already hides VIEW.
                        boolean enabled = only;
                        if(enabled) {
                            UserProfile profile = new UserProfile();
                            if(!profile.load2().isOverreadsEnabled()) enabled = false;
                        }
                        show = enabled;
                    }
                }
                if(show) labels.add(fragmentActivity.getString(ShareOption.getStringRes(option)));
            }

        builder.setItems((CharSequence[])labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The label, not the index, is mapped back because hidden options shift positions.
                ShareMenu.ShareOption shareOption = ShareMenu.ShareOption.fromLabel(fragmentActivity, (CharSequence)labels.get(i));
                if(shareOption != null) {
                    shareOption.perform(fragmentActivity, ecgRecord, analysisOrders);
                    // The choice is recorded only after perform returns without throwing.
                    ShareMenu.trackShare(shareOption, ecgId);
                }

            }
        });
        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Runs when the dialog is cancelled, for example by a back press or a touch outside, which
        // setCancelable(true) allows.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.TrackedEvent trackedEvent = AnalyticsTracker.getTimedEvent(ecgId);
                if(trackedEvent != null) {
                    trackedEvent.incrementProperty("Share: Cancel selected", 1);
                }

            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @NonNull
    public static Flowable<Cursor> createOverreadFlowable() {
        return UserProfile.loadProfileAsync().flatMapPublisher((userProfile) -> {
            return ShareMenu.loadOverreadCursor(userProfile);
        }).filter((cursor) -> {
            return ShareMenu.hasMarketingLabel(cursor);
        }).subscribeOn(Schedulers.io()).doOnError(ErrorReporter.INSTANCE::recordException).doOnError((throwable) -> {
            ShareMenu.logOverreadError(throwable);
        }).onErrorReturnItem(new MatrixCursor(new String[0]));
    }

    /**
     * Entry point fetched through EntryPointAccessors so static code can reach the repository.
     */
    public interface ReportProvider {
        EcgCursorFactory getReportRepository();
    }
}
