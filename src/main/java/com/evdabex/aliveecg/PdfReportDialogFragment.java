/*
 * Builds PDF reports for the ECG records whose row ids arrive in an intent, then launches that
 * same intent to share, view or hand over the files. readIntentExtras must run first, because the
 * task dereferences the stored intent and row ids. Each start shows a password dialog; its export
 * button goes through ExportClickListener, while its other button either exports without a
 * password or just closes, depending on the profile country. startReport shows a progress modal
 * and runs PdfCreateTask, which fills pdfFiles and the intent in the background; onPostExecute
 * launches the intent or shows a toast, and resetState then clears the task and password.
 */
package com.evdabex.aliveecg;

import app.attrs.StringIds;
import styles.AlertIconStyle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evdabex.telekardia.utils.AppUtils;

import app.data.CursorParser;
import app.data.RecordingRepository;
import app.database.wrapper.AliveDaoFacade;
import app.util2.ClickListener;
import app.util2.DateTimeUtil;
import app.webapp.WebAppService;

import app.dialog.AlertDialogFragment;

import com.evdabex.data.models.Event;
import com.evdabex.ecg.record.PdfReportExporter;
import com.evdabex.sync.AccountHelper;
import com.google.android.material.textfield.TextInputEditText;

import logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;

import format.DateFormatter;
import storage.FileStorage;

/**
 * A dialog fragment that generates a PDF report and displays
 * the chooserIntent to send the sharing.
 */
public class PdfReportDialogFragment extends HiltInjectedFragment {
    /**
     * Progress modal shown by startReport and closed on close, cancel or dismissal; its button
     * callbacks do nothing, so only code closes it.
     */
    private final AlertDialogFragment progressDialog;
    /**
     * Passed to the PDF exporter; read from the "muscle_filter" extra, defaulting to true when
     * absent.
     */
    private boolean muscleFilter;
    /**
     * Row ids of the records to export, in export order; the first one is also the record
     * ExportClickListener checks for a GDPR lock.
     */
    ArrayList<Integer> rowIds;
    /**
     * Output files collected by the task, one per exported record, later turned into content URIs
     * on the intent.
     */
    private final ArrayList<File> pdfFiles = new ArrayList<>();
    /**
     * Set by readIntentExtras and used as the result intent; the task adds extras to it and
     * onPostExecute launches it.
     */
    private Intent intent;
    /**
     * Set by UnlockCallback after consent; when true the task clears the GDPR lock of each record
     * it exports.
     */
    boolean gdprUnlocked = false;
    /**
     * Pending lock check from ExportClickListener, replaced on each export click and disposed in
     * onDestroy.
     */
    Disposable subscription = null;

    /**
     * Encryption password; null or empty means the report is not encrypted. Updated by the text
     * watcher and cleared by the negative button and resetState.
     */
    String password;

    /**
     * Data access used by the lock check and by every record and event lookup in the task.
     */
    public AliveDaoFacade database;



    /**
     * Takes the activity up front so the progress dialog's strings can be resolved before the
     * fragment is attached.
     */
    public PdfReportDialogFragment(FragmentActivity activity) {

        progressDialog = new AlertDialogFragment(
                activity,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.PROGRESS,
                activity.getString(StringIds.stringIdProgressTitle),
                activity.getString(StringIds.stringIdProgressMessage),
                Gravity.CENTER,
                AlertIconStyle.PROGRESS,
                ColorIds.alertAccent,
                activity.getString(StringIds.stringIdCancel),
                "",
                "",
                new AlertDialogFragment.AlertDialogListener() {

                    @Override
                    public void onNegative(View view) {
                    }

                    @Override
                    public void onPositive(View view) {

                    }
                }
        );
    }

    /**
     * Builds the password dialog shown on each start; touching outside does not close it, so it
     * closes only through its buttons.
     */
    private Dialog createUnlockDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        FrameLayout container = new FrameLayout(getContext());
        builder.setView(container);
        final AlertDialog dialog;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a root attaches the layout to container and returns container, so myView
        // is the container holding the layout.
        View myView = inflater.inflate(LayoutIds2.unlockDialog, container);
        builder.setView(myView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        //close button
        AppCompatImageView cancel = myView.findViewById(ResourceIds.closeButton);
        // Closing abandons the export: both dialogs go and resetState clears the password.
        cancel.setOnClickListener(v -> onCloseClicked(dialog, v));

        //export button
        TextView exportButton = myView.findViewById(ResourceIds.exportButton);
        exportButton.setOnClickListener(new ExportClickListener(this,exportButton,dialog));


        // Read once per dialog; both the negative button's label and its action depend on it.
        String country = new UserProfile().load2().country;

        Button negative = myView.findViewById(ResourceIds.negativeButton);
        // A country equal to "no", ignoring case, turns the negative button into a plain cancel;
        // any other value makes it export without a password.
        if ("no".equalsIgnoreCase(country)) {
            negative.setText(getResources().getString(StringIds.stringIdCancel) );
        } else {
            negative.setText(getResources().getString(StringIds.stringIdContinue) );
        }

        //export without password on click listener
        negative.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Cleared first so the report started below is not encrypted and its output file
                // gets the name without "-encrypted".
                password = null;
                if ("no".equalsIgnoreCase(country)) {
                    dialog.dismiss();
                    dismissProgressDialog();
                } else {
                    dialog.dismiss();
                    startReport();
                }
            }
        });

        // The input is looked up from the root of the container's view tree rather than from
        // myView directly.
        TextInputEditText box = myView.findViewById(ResourceIds.passwordContainer).getRootView().findViewById(ResourceIds.passwordInput);
        box.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept in sync on every edit; an emptied field resets the password to null rather
                // than an empty string.
                password = TextUtils.isEmpty(s) ? null : s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The export button is enabled only while a password is entered.
                exportButton.setEnabled(!TextUtils.isEmpty(password));
            }
        });

        AppUtils.styleDialog(dialog);

        return dialog;

    }

    /**
     * The running report task, or null when none runs; onResume and cancelReportTask read it.
     */
    private PdfCreateTask task;


    /**
     * isAdded guards against dismissing a modal that was never shown or is already removed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }

    }

    private void onCloseClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
        dismissProgressDialog();
        resetState();
    }

    /**
     * The progress modal is optional: if showing it throws because the fragment is detached, the
     * error is logged and the task still starts. Each call creates and runs a fresh task.
     */
    void startReport() {


        try {

            if (!progressDialog.isShowing()) {

                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                progressDialog.show(fragmentManager,"PROGRESS_MODAL");
            }
        } catch (IllegalStateException e) {
            Logger2.error(e, "Not attached to the activity");
        }

        task = new PdfCreateTask();
        task.execute();
    }



    /**
     * Runs the export off the main thread and returns null on success or an error text, which
     * onPostExecute shows as a toast. The status field records the current step so a caught
     * exception is logged with where it happened.
     */
    private class PdfCreateTask extends AsyncTask<Void, Integer, String> {
        String status = "Init ";

        @Override
        protected String doInBackground(Void... voids) {
            Boolean success = Boolean.FALSE;
            // Without row ids nothing is generated and the error text is returned at once.
            if (rowIds == null || rowIds.size() == 0 ) {
                status = "mRowIDArrayList is empty ";
                ErrorReporter.INSTANCE.logError(status+rowIds);
                return "Error creating PDF report.";
            }

            try {
                File dir = FileStorage.getReportsDir();

                int rowsLength = rowIds.size();
                // Each record goes through load, optional unlock, download, PDF generation,
                // optional encryption and collection; a failing record is skipped and the rest
                // still run.
                for (int i = 0; i < rowsLength; i++) {
                    status = "Get recordById i" + i;
                    EcgRecord ecgRec = recordById(rowIds.get(i));
                    status = "Get eventForRecord ecgRec" + ecgRec;
                    Event event = eventForRecord(ecgRec);

                    // A record whose row or event cannot be read is skipped without a progress
                    // update.
                    if (ecgRec == null || event == null){
                        status = "Failed read ecg record ";
                        ErrorReporter.INSTANCE.logError(status+rowIds);
                        continue;
                    }

                    // Runs on its own thread and is not awaited, so the report is generated while
                    // the unlock may still be in progress.
                    if (gdprUnlocked) {
                        status = "Unlock GDPR";
                        unlockGdprAsync(ecgRec,event);
                    }

                    status = "Find fileNames";
                    // Both names share the recording date; with no password the second is
                    // "ecg-<date>.pdf" and receives a plain copy, with a password it is
                    // "ecg-<date>-encrypted.pdf".
                    String fileName = "ecg-" + AppUtils.formatFileDate(ecgRec.getDateRecorded()) + "-clear.pdf";
                    String encryptedFileName = "ecg-" + AppUtils.formatFileDate(ecgRec.getDateRecorded()) + (!TextUtils.isEmpty(password)?"-encrypted":"") + ".pdf";
                    File pdfFile = new File(dir, fileName);
                    File encryptedPdf = new File(dir, encryptedFileName);

                    status = "Find ECG file";
                    // A missing ECG file skips only this record; with several records its share of
                    // progress is still published, e.g. the second of four reports 50.
                    if (!ensureEcgFileDownloaded(ecgRec)) {
                        status = "Failed to download ecg file ";
                        ErrorReporter.INSTANCE.logError(status+ecgRec.uuid);
                        // progress is still reported for a record whose file could not be downloaded
                        if (rowsLength > 1) {
                            // Progress as a percentage of records handled: for i = 2 of 4 records,
                            // (3 / 4) * 100 gives 75.
                            publishProgress((int) (((float) (i + 1) / rowsLength) * 100));
                            if (isCancelled()) {
                                return "Cancelled";
                            }
                        }
                        continue;
                    }
                    // Checked before the PDF is generated, so a cancel from onDismiss takes effect
                    // at the next check; cancel(false) does not interrupt a step already running.
                    if (isCancelled()) {
                        return "Cancelled";
                    }
                    status = "Create EcgReport";
                    Context context = AliveECGApp.getAppContext();

                    // Always writes the unencrypted PDF first; the event passed in is parsed again
                    // with getEventWithTags, separately from the one read above.
                    PdfReportExporter.generate(context, pdfFile, ecgRec,getEventWithTags(context, ecgRec), ecgRec.getAlgorithm(), muscleFilter);

                    // Only a single-record export gets a default subject, and a subject already on
                    // the intent is kept.
                    if (rowsLength==1) {
                        status = "Set extra details if one ECG report";
                        DateTime dateTime = DateTimeUtil.fromRecord(ecgRec);
                        String dateStr = DateFormatter.forPattern("MMM dd yyyy, h:mm:ss a").format(dateTime);
                        if (!intent.hasExtra(Intent.EXTRA_SUBJECT)) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Heartline ECG - " + dateStr);
                        }
                    }

                    Logger2.debug("Might apply password to PDF file %s", pdfFile);
                    // Either way the file added to pdfFiles is encryptedPdf, holding a plain copy
                    // or the encrypted bytes.
                    if (TextUtils.isEmpty(password)) {
                        status = "User does not desires encryption. Copy file";
                        //no password need to copy file to correct location
                        AppUtils.copyFile(pdfFile, encryptedPdf);

                    }else{

                        status = "User desires encryption";

                        // The password and the clear PDF go to the web service as multipart form
                        // parts, the file under the output file name.
                        MultipartBody.Part passwordPart = MultipartBody.Part.createFormData("password", password);
                        MultipartBody.Part formData = MultipartBody.Part.createFormData("file", encryptedPdf.getName(), RequestBody.create(MediaType.parse("application/pdf"), pdfFile));

                        // get() blocks this background thread until the service answers; a failed
                        // call throws and the catch below ends the whole run.
                        status = "Encrypt pdf";
                        //call web service encrypt
                        ResponseBody responseBody = WebAppService.getInstance()
                                .kardiaService()
                                .encryptPdfDoc("RestController.autoAuthtoken",passwordPart,formData).toFuture().get();




                        status = "Encrypt save stream";
                        //write the encrypted response to the output file
                        try (InputStream inputStream = responseBody.byteStream();
                             OutputStream output = new FileOutputStream(encryptedPdf)) {
                            // Copies the response in 8192-byte chunks until read returns 0 or -1;
                            // try-with-resources closes both streams even on error.
                            byte[] data = new byte[8192];
                            int total;
                            do {
                                total = inputStream.read(data);
                                Logger2.debug("downloading file: Read in %d bytes", total);
                                if (total > 0) {
                                    output.write(data, 0, total);
                                }
                            } while (total > 0);
                        }


                    }

                    // success turns true once any record is produced, so two failed records and
                    // one good one still count as success.
                    pdfFiles.add(encryptedPdf);
                    success = Boolean.TRUE;

                    if (rowsLength > 1) {
                        publishProgress((int) (((float) (i + 1) / rowsLength) * 100));
                        if (isCancelled()) {
                            return "Cancelled";
                        }
                    }
                }

                // Files are attached according to the intent's action; only ACTION_SEND_MULTIPLE
                // carries more than one, the others use the first file.
                status = "updateIntent ";
                int len = pdfFiles.size();
                if (len < 1) {
                    // Do nothing
                } else if (Intent.ACTION_SEND.equals(intent.getAction())
                        || Intent.ACTION_SENDTO.equals(intent.getAction())) {
                    if (len > 1) {
                        // Should not happen with ACTION_SEND.
                        // Warn about it, but proceed with sending only the first attachment.
                        Logger2.warn("Unexpected number of ECGs to share. Sharing first one only.");
                    }
                    // FileProvider turns the file into a content URI under the app's authority,
                    // and read permission on it is granted to this app's own package.
                    Uri outputFilePath = FileProvider.getUriForFile(AliveECGApp.getAppContext(), "com.evdabex.aliveecg.fileprovider", pdfFiles.get(0));
                    intent.putExtra(Intent.EXTRA_STREAM, outputFilePath);
                    AliveECGApp.getAppContext().grantUriPermission(AliveECGApp.getAppContext().getPackageName(), outputFilePath, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {

                    String packageName = AliveECGApp.getAppContext().getPackageName();
                    // Every file gets its own content URI and read grant, passed together as one
                    // list extra.
                    ArrayList<Uri> uriList = new ArrayList<>();
                    for (int i = 0; i < len; i++) {

                        Uri uri = FileProvider.getUriForFile(AliveECGApp.getAppContext(), "com.evdabex.aliveecg.fileprovider", pdfFiles.get(i));
                        AliveECGApp.getAppContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uriList.add(uri);
                    }

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

                } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    // Content URI from the FileProvider authority, readable by the viewer.
                    Uri outputFilePath = FileProvider.getUriForFile(AliveECGApp.getAppContext(), "com.evdabex.aliveecg.fileprovider", pdfFiles.get(0));
                    // A VIEW intent carries the PDF as data with its MIME type; the read flag lets
                    // the receiving viewer open the URI.
                    intent.setDataAndType(outputFilePath, "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (len > 1) {
                        // Should not happen with ACTION_VIEW.
                        // Warn about it, but proceed with sending only the first attachment.
                        Logger2.warn("Unexpected number of ECGs to view. Viewing first one only.");
                    }
                } else if (intent.hasExtra("PASS_FILE_IN_EXTRA")) {
                    if (len > 1) {
                        // Only one file can be passed in the extra.
                        // Warn about it, but proceed with sending only the first attachment.
                        Logger2.warn("Unexpected number of ECGs to share. Sharing first one only.");
                    }
                    // The first File object itself is placed in the extra, not a content URI.
                    intent.putExtra("FIL_KEY", pdfFiles.get(0));
                }

            } catch (Exception e) {
                // An exception skips the rest of the loop and the intent update; the return below
                // still reports success if an earlier record finished.
                Logger2.error(e, "Exception caught while creating PDF report");
                ErrorReporter.INSTANCE.logError(status + e+"\n" +Arrays.toString(e.getStackTrace()));
            }

            return (success) ? null : "Error creating PDF report.";
        }

        /**
         * Downloads the ECG file unless it is already present.
         *
         * @param ecgRec the record whose ECG file is needed
         * @return whether the needed files exist afterwards
         */
        private boolean ensureEcgFileDownloaded(EcgRecord ecgRec) {
            // Returns at once only when the raw file exists and the record has no enhanced filter;
            // an enhanced record always downloads again.
            File fil = FileStorage.getRawAtcFile(ecgRec.uuid);
            if (fil.exists() && !ecgRec.isEnhancedFilter()) {
                return true;
            }
            // Without an account no download is attempted and the result just reflects the files
            // already on disk.
            AccountHelper accountHelper = AccountHelper.findAccount(AliveECGApp.getAppContext());
            if (accountHelper != null) {
                WebAppService.getInstance()
                        .downloadEcgFile(accountHelper.getAuthToken(), ecgRec.serverId, false, fil);
            }
            if (ecgRec.isEnhancedFilter()) {
                File enhancedFile = FileStorage.getEnhancedAtcFile(ecgRec.uuid);
                if (accountHelper != null) {
                    WebAppService.getInstance().downloadEcgFile(accountHelper.getAuthToken(), ecgRec.serverId, ecgRec.isEnhancedFilter(), enhancedFile);
                }
                // An enhanced record needs both the raw and the enhanced file.
                return fil.exists() && enhancedFile.exists();
            }
            return fil.exists();
        }

        /**
         * Looks up the event row the record points to and parses the first row; the cursor is
         * closed in every case, and no row gives null.
         */
        private Event eventForRecord(EcgRecord recorch) {
            if (recorch == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                Logger2.debug("PdfCreateTaskFragment" + "eventForRecord");
                cursor = database.queryByIdCursor(recorch.eventRowId);
                if (cursor != null && cursor.moveToFirst()) {
                    return CursorParser.parseEvent(cursor);
                }
            } finally {
                AppUtils.closeCursor(cursor);
            }
            return null;
        }

        /**
         * Returns null when the cursor is missing or already closed; otherwise parses it with
         * parseEventFull rather than the parser used in eventForRecord.
         */
        private Event getEventWithTags(Context context, EcgRecord ecgRecord) {
            Logger2.debug("PdfCreateTaskFragment" + "getEventWithTags");
            Cursor ecgCursor = database.queryByIdCursor(ecgRecord.eventRowId);
            if (ecgCursor == null || ecgCursor.isClosed()) {
                return null;
            }

            return CursorParser.parseEventFull(ecgCursor, true, true);
        }

        /**
         * Runs on the main thread; if the fragment has lost its activity nothing is launched or
         * shown, but resetState still runs.
         */
        @Override
        protected void onPostExecute(String errorMessage) {
            super.onPostExecute(errorMessage);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (errorMessage == null) {


                    // An "INTENT_IS_SERVICE" extra routes the intent to startService; otherwise
                    // ACTION_SEND opens a chooser and any other action is launched directly.
                    if (intent.hasExtra("INTENT_IS_SERVICE")) {
                        activity.startService(intent);
                    } else {
                        //display dialog or share the file without showing any dialog pick
                        String action = intent.getAction();
                        if(Intent.ACTION_SEND.equals(action)){
                            //send result
                            activity.startActivity(Intent.createChooser(intent, activity.getString(StringIds.stringIdShare)));
                        }else{
                            //view result
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            resetState();
        }

        /**
         * A null id gives null; otherwise the first matching row is read into a new record, and no
         * matching row also gives null.
         */
        private EcgRecord recordById(Integer rowId) {
            if (rowId == null) {
                return null;
            }
            EcgRecord recorch = null;
            Cursor cursor = null;
            try {
                Logger2.debug("PdfCreateTaskFragment" + "recordById");
                cursor = database.queryByRowIdCursor(rowId);
                if (cursor != null && cursor.moveToFirst()) {
                    recorch = new EcgRecord();
                    recorch.readFromCursor(cursor);
                }
            } finally {
                AppUtils.closeCursor(cursor);
            }
            return recorch;
        }

        /**
         * Called instead of onPostExecute after cancel, so no intent is launched; state is still
         * reset.
         */
        @Override
        protected void onCancelled(String errorMessage) {
            super.onCancelled(errorMessage);
            resetState();
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * The upload runs on a new thread and its outcome is only logged, never reported to the
         * export.
         */
        public void unlockGdprAsync(EcgRecord ecgRec, Event event) {
            Observable.fromCallable(() -> uploadEventForUnlock(ecgRec, event))
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(result -> onUploadSucceeded(ecgRec,result),
                            error -> onUploadFailed(error));
        }

        /**
         * Clears the lock on the record and in the database, then re-saves the event as a fresh
         * unsynced entry (date now, sync status 0, no public id, dirty) and waits for the save.
         * When isKardiaPro holds, the record is only marked dirty and updated locally; otherwise
         * event and record are uploaded directly. IO and JSON errors are logged and the record
         * still returned; other exceptions reach onUploadFailed.
         */
        private EcgRecord uploadEventForUnlock(EcgRecord ecgRec, Event event) throws Exception {
            if (!TextUtils.isEmpty(ecgRec.serverId)) {
                // The offset is scaled by 1000 only for records that already have a server id.
                ecgRec.timeZoneOffset *= 1000;
            }
            ecgRec.gdprBlocked = false;
            database.updateGdprFlag(0, ecgRec.rowId);
            RecordingRepository recordingRepository = RecordingRepository.getInstance(AliveECGApp.getAppContext());
            event.setDate(DateTime.now().getMillis());
            event.setDeleted(false);
            event.setSyncStatus(0);
            event.setPublicId(null);
            event.setDirty(true);
            Event savedEvent = recordingRepository.saveEventAsync(event).blockingGet();

            try {
                UserProfile user = UserProfile.load();
                if (user.isKardiaPro()) {
                    ecgRec.dirty = true;
                    AppUtils.updateEcgRecord(ecgRec.rowId, ecgRec.toContentValues());
                } else {
                    WebAppService.getInstance().uploadEvent(event, ecgRec);
                }
            } catch (IOException | JSONException e) {
                // Only logged; the record is still returned.
                Logger2.error(e, "unlockGdpr uploadEvent failed");
            }
            return ecgRec;
        }
        private static void onUploadSucceeded(EcgRecord ecgRec, EcgRecord result ) throws Exception {
            Logger2.debug("unlockGdpr uploadEvent succeed id:%s", ecgRec.rowId);
        }

        /**
         * Receives exceptions other than the IO and JSON ones caught inside uploadEventForUnlock.
         */
        private static void onUploadFailed(Throwable throwable) throws Exception {
            Logger2.error(throwable, "unlockGdpr uploadEvent failed");
        }
    }


    /**
     * Reads the report options from the intent and keeps the intent for sharing.
     * @param intent the intent to send the report with
     */
    public void readIntentExtras(Intent intent) {
        // Must run before the task; row ids come from the "row_ids" integer list extra and may be
        // null, which the task reports as an error.
        this.intent = intent;

        muscleFilter = intent.getBooleanExtra("muscle_filter", true);
        rowIds = this.intent.getIntegerArrayListExtra("row_ids");
    }

    /**
     * Dismisses only while resumed; clearing task and password also keeps onResume from dismissing
     * again.
     */
    void resetState() {
        if (isResumed()) {
            dismiss();
        }
        task = null;
        password = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps its task, password and row ids across activity recreation.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes a lock check still pending so its result no longer reaches this fragment.
        if (subscription != null) {
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained instance the dialog's dismiss message is cleared before the view goes, so
        // tearing down the view does not report a dismissal.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal also closes the progress modal and cancels a running task.
        cancelReportTask();
    }

    private void cancelReportTask() {
        dismissProgressDialog();
        if (task != null) {
            // cancel(false) lets doInBackground continue until its next isCancelled check;
            // onCancelled then runs instead of onPostExecute.
            task.cancel(false);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // A set password with no task running dismisses the fragment on resume.
        if (task == null && !TextUtils.isEmpty(password)) {
            // Done with task. Dismiss.
            dismiss();
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // A new password dialog is built and shown on every start, including a return from another
        // screen.
        createUnlockDialog().show();
    }

}
