/*
 * Shows one appointment's details and actions. onCreateView binds the views and asks the view
 * model for the appointment whose id came in the host activity's intent. onAppointmentLoaded
 * stores each result in the appointment field and rebinds the screen from it.
 * bindAppointmentStatus picks a scheduled, active or completed layout from the numeric status id
 * and closed reason, and sets fields such as showOverread that bindAppointmentDetails reads
 * afterwards, so the two must run in that order. Most clickable views pass this class as their
 * listener, and onClick tells them apart by view id. Calendar sync reads the device calendar and
 * lets the view model choose to insert, move or refuse an event; the countdown timer and the
 * refresh receiver follow the view and resume/pause lifecycles.
 */
package com.evdabex.telekardia.ui.upcoming;

import attrs.ArrayIds;
import app.attrs.BaseDialogActivity;
import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import app.attrs.ServiceComponent;
import app.attrs.EcgRecordListener;
import app.attrs.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.PermissionFragment;
import app.booking.dialog.CloseDialogFragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKBookAppointmentActivity;
import com.evdabex.telekardia.TKCollectFeedbackActivity;
import com.evdabex.telekardia.TKWaitingRoomActivity;
import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.models.OverreadData;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem;
import com.evdabex.telekardia.models.network.AppointmentPostEncounterSummary;
import com.evdabex.telekardia.models.network.CalendarEventInfo;
import com.evdabex.telekardia.models.network.IntakeFormInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentIntakeFormResponse;
import com.evdabex.telekardia.models.network.SingleAppointmentResponse;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.ui.clinicianreview.CRReportsListViewModel;
import com.evdabex.telekardia.ui.payment.retry.RetryPaymentActivity;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.ErrorDialogHandler;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.gson.Gson;

import androidx.navigation.Navigation;

import timber.log.Timber;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.HttpException;

/**
 * The fragment is passed as the click listener for nearly every button. Each click therefore
 * arrives in onClick, which compares the view id against every id it knows.
 */
public class ViewUpcomingAppointmentDetailsFragment extends PermissionFragment implements View.OnClickListener {

    /**
     * Put under the "source" key when opening the intake viewer, alongside values such as "cancel"
     * and "telekardia" used for other destinations.
     */
    private static final String SOURCE_NAME = "view";
    /**
     * Replaced on every successful load in onAppointmentLoaded. Almost every method and click
     * branch reads it without a null check, so it must be loaded before any of them runs;
     * hasEkgRecord alone tolerates null.
     */
    ScheduledAppointmentInfo appointment;

    /**
     * Filled from the encounter summary. Together with the appointment's followUpCreated flag, it
     * decides whether the follow-up button and banner appear.
     */
    boolean followUpFlag;
    /**
     * Copied from the appointment in bindAppointmentStatus. The configure methods compare these
     * boxed values against plain numeric codes, so a null closedReasonType or cancellationType
     * unboxes in any comparison not wrapped in Objects.equals or a null check.
     */
    Integer statusId;
    String statusDisplayName;
    Integer closedReasonType;
    Integer cancellationType;
    View colorBar;
    boolean flagTrue = false;
    /**
     * Written only by the completed-layout branch of bindAppointmentStatus: true, or false for
     * closed reason 5. Any other status leaves it at its previous value across reloads.
     * bindAppointmentDetails fetches the encounter summary only when it is true.
     */
    boolean showOverread;

    /**
     * At most one timer is kept. updateCountdown cancels the old one before starting another, and
     * onDestroyView cancels it so ticks never touch views after they are destroyed.
     */
    CountDownTimer countdownTimer;
    TextView countdownValueView;
    Button primaryButton;
    TextView dateTimeView;
    TextView physicianNameView;
    TextView notesView;
    TextView heartRateView;
    LinearLayout countdownCard;
    LinearLayout waitingLayout, detailsLayout, actionLayout;
    private LinearLayout paymentLayout;
    View countdownContainer;
    TextView channelTypeView;
    /**
     * Holds the same date-newline-time text as the date view. It is passed to the reschedule
     * screens and the feedback activity.
     */
    String consultationStartTime;
    private TextView communicationModeView;
    TextView appointmentTypeView;
    TextView statusView;
    TextView statusInfoView;
    TextView cancelPolicyView;
    TextView ecgStatusView;
    TextView ecgDateView;
    View ecgColorView;
    ImageView communicationIcon;
    ImageView infoIcon;
    TextView channelTypeLabel;
    TextView channelDisclaimerView;
    TextView actionTitleView;
    LinearLayout ekgLayout;
    Button secondaryButton;
    /**
     * These summary fields stay null until bindEncounterSummary runs. onClick forwards whatever
     * they hold to the EKG review screen.
     */
    String postSummaryNotes;
    String overReadNotes;
    TextView joinHintView;
    LinearLayout joinLayout;
    TextView reasonView;
    LinearLayout reportsLayout, followUpLayout, overreadLayout;
    RecyclerView reportsList;
    String treatmentPlan;
    String ekgStatusText;
    /**
     * Chooses the color bar's color through the rhythm category lookup. It is put in the review
     * bundle only when non-null, because putInt needs a primitive.
     */
    Integer heartRateConditionId;
    String physicianInfo;
    TextView primaryReasonView;
    TextView profileNameView;
    TextView overreadStatementView, overreadDateView;
    LinearLayout ecgDetailLayout;
    private LinearLayout reasonsContainer;
    Button followUpButton;
    /**
     * Filled only for previous-version appointments in scheduled state, through reloadAppointment
     * and then onIntakeFormLoaded. The view-intake click attaches it only in that same case.
     */
    @Nullable
    private IntakeFormInfo intakeForm = null;
    /**
     * The raw intake JSON. It is passed to the edit-intake screen as is, and is null when no form
     * was fetched.
     */
    private String intakeFormJson;
    /**
     * Set in bindAppointmentDetails from the loaded appointment. onCreateView's initial fetch uses
     * a local variable of the same name taken from the intent instead.
     */
    private String appointmentId;
    private Button retryPaymentButton;
    /**
     * Parallel lists loaded from resources: a code and the region name at the same index belong
     * together. Edit intake looks up the appointment's region name and takes the code at that
     * index, so the region must appear in the names list.
     */
    private List<String> regionCodes = new ArrayList<>();
    private List<String> regionNames = new ArrayList<>();

    /**
     * Both view models come from ViewModelProvider(this), so they are scoped to this fragment and
     * survive configuration changes with it.
     */
    private CRReportsListViewModel reportsViewModel;
    private ViewUpcomingAppointmentDetailsViewModel viewModel;
    /**
     * Any "com.evdabex.kardia.refresh" broadcast refetches the appointment named in its
     * "arg_appointment_id" extra. onAppointmentLoaded then rebinds the whole screen.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id comes from the broadcast, not from the shown appointment. Whatever
            // appointment is returned replaces the current one when onAppointmentLoaded runs.
            String appointmentId = intent.getStringExtra("arg_appointment_id");
            ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loading));
            viewModel.fetchAppointment(appointmentId);
        }
    };

    /**
     * Runs once calendar permission is confirmed, either from the add-to-calendar click or from
     * onPermissionResult. It collects the appointment's stored event ids, its start time, every
     * device event and the ANDROID_ID. The view model then returns one of two command strings or
     * the id of an existing event to move.
     */
    private void syncCalendarEvent() {
        // Each calendarSaved value goes to onCalendarRefreshed, which refetches the appointment.
        // The save that addCalendarEvent triggers is therefore followed by a full rebind of the
        // screen.
        viewModel.calendarSaved.observe(getViewLifecycleOwner(), this::onCalendarRefreshed);

        List<CalendarEventInfo> eventIdList = appointment.getCalendarEventIdList();
        String dateString = appointment.getScheduledStartTime();
        HashMap<String, Date> calendarEvents = readCalendarEvents();
        // The same ANDROID_ID is stored with the event id through addCalendarEvent, which ties
        // each saved event to this device.
        String deviceId = Settings.Secure.getString(requireActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String result = viewModel.resolveCalendarEvent(deviceId, eventIdList, dateString, calendarEvents);
        // Any result other than the two command strings is treated as an event id, and
        // updateCalendarEvent parses it as a long. The view model must therefore return a numeric
        // id in that case.
        switch (result) {
            case "CALENDAR_RETURN_CANCEL_ADD":
                ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback", getString(StringResIds.calendar_exists_title),
                        getString(StringResIds.calendar_exists_message),
                        getString(StringResIds.ok));
                break;
            case "CALENDAR_RETURN_ADD_EVENT":
                insertCalendarEvent(deviceId);
                break;
            default:
                updateCalendarEvent(deviceId, result);
        }

    }

    /**
     * Inserts a new calendar event for the current appointment.
     * <p>
     * The method creates an {@link ContentValues} set containing the event start/end times, title,
     * description and calendar id before inserting it into the CalendarContract provider.
     * </p>
     *
     * @param deviceId The unique identifier of the current device, stored together with the event id
     */
    private void insertCalendarEvent(String deviceId) {
        // Parse appointment date
        Date startDate = AppUtils.parseIsoDateTime(appointment.getScheduledStartTime());
        // Every event lasts a fixed 15 minutes: 15 * 60 * 1000 = 900000 ms added to the start.
        Date endDate = new Date(startDate.getTime() + 15 * 60 * 1000);

        ContentResolver cr = requireActivity().getContentResolver();
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Events.DTSTART, startDate.getTime());
        values.put(CalendarContract.Events.DTEND, endDate.getTime());
        values.put(CalendarContract.Events.TITLE, this.getString(StringResIds.calendar_event_title));
        values.put(CalendarContract.Events.DESCRIPTION, this.getString(StringResIds.calendar_event_description));
        // The calendar id is fixed at 1 rather than looked up from the device's calendars.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        // The event is tagged with the device's default zone. DTSTART and DTEND are absolute epoch
        // millis, so they are not shifted by it.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().
                getID());

        try {
            // Insert the event directly into the user's calendar
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            // No URI or no last segment means no event was added, and is handled as a failure.
            if (uri == null || uri.getLastPathSegment() == null) {
                throw new IllegalStateException("Calendar event not inserted");
            }
            // The provider's URI ends in the new row id. For example, a URI ending in /events/57
            // yields 57, and that id is later stored and used for updates.
            long eventId = Long.parseLong(uri.getLastPathSegment());

            Timber.tag("CalendarEvent").d("%s", eventId);

            // The check icon is tinted white and given its intrinsic bounds before it reaches the
            // snackbar. If the drawable is missing, null is passed instead.
            Drawable tealCheck = ContextCompat.getDrawable(requireContext(), DrawableIds.teal_check);
            if (tealCheck != null) {
                tealCheck.setTint(Color.WHITE);
                tealCheck.setBounds(0, 0, tealCheck.getIntrinsicWidth(), tealCheck.getIntrinsicHeight());
            }
            AppUtils.showSnackbarWithDrawable(requireContext(), requireView().getRootView(), null, getString(StringResIds.calendar_event_added), Toast.LENGTH_LONG, tealCheck);

            // Runs last, so a failed insert or parse skips the save. The stored id then always
            // names an event that was inserted.
            viewModel.addCalendarEvent(deviceId, String.valueOf(eventId), appointment.getAppointmentId());

        } catch (Exception e) {
            // A failure in any step up to the save is printed and shown in the generic error
            // dialog, and the steps after the failing one do not run.
            e.printStackTrace();
            ((BaseDialogActivity) requireActivity()).showErrorDialog("exception", getString(StringResIds.error_title), getString(StringResIds.error_message),
                    getString(StringResIds.ok));
        }
    }

    /**
     * Builds and adds a row to the reason view list for the appointment.
     *
     * @param text The reason description to display in the row
     */
    private void addReasonRow(String text) {
        // Rows are inflated against reasonsContainer for layout parameters, but attachToRoot is
        // false. A row is therefore added only by the explicit addView below.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(LayoutIds.item_reason, reasonsContainer, false);

        TextView tv = row.findViewById(ViewIds.reason_text);
        // Blank or whitespace-only text adds no row. Text that is kept is shown trimmed.
        if (!text.trim().isEmpty()) {
            tv.setText(text.trim());
            reasonsContainer.addView(row);
        }
    }

    /**
     * Configures the UI elements for an active appointment state.
     * <p>
     * Updates the visibility and content of action buttons like "Reschedule"
     * and manages the countdown timer based on the current appointment status.
     * </p>
     *
     * @param view The root View of the fragment
     */
    private void configureActiveStatusActions(View view) {
        // Active states never show the scheduled countdown card. Only the countdown container may
        // be shown, through updateCountdown.
        countdownCard.setVisibility(View.GONE);
        LinearLayout buttonLinks = view.findViewById(ViewIds.buttons_layout);
        LinearLayout paymentDetailsLayout = view.findViewById(ViewIds.payment_details_layout);
        Button rescheduleButton = view.findViewById(ViewIds.reschedule_canceled_button);
        // Among active states, only review-started starts the countdown toward the start time.
        if (appointment.getAppointmentStatusId() == TelekardiaEnums.AppointmentStatus.DoctorReviewStarted.getId()) {
            updateCountdown();
        }
        // An else-if chain, so the first match wins. Status 10 with closed reason 1, status 5 with
        // cancellation types 1 to 4, and status 10 with closed reason 4 all show the action layout
        // with a reschedule button and differ only in title. Statuses 8 and 9 match no branch and
        // get only the payment visibility below.
        if (statusId == 10 && closedReasonType == 1) {
            actionLayout.setVisibility(View.VISIBLE);
            actionTitleView.setText(StringResIds.closed_reschedule_title);
            buttonLinks.setVisibility(View.VISIBLE);
            rescheduleButton.setVisibility(View.VISIBLE);
            rescheduleButton.setOnClickListener(this);
            flagTrue =true;
        } else if ((statusId == 5 && cancellationType == 2)
                || (statusId == 5 && cancellationType == 4)) {
            actionLayout.setVisibility(View.VISIBLE);
            actionTitleView.setText(StringResIds.clinician_cancelled_title);
            buttonLinks.setVisibility(View.VISIBLE);
            rescheduleButton.setVisibility(View.VISIBLE);
            rescheduleButton.setOnClickListener(this);
            flagTrue =true;
        } else if ((statusId == 5 && cancellationType == 3)) {
            actionLayout.setVisibility(View.VISIBLE);
            actionTitleView.setText(StringResIds.no_availability_title);
            buttonLinks.setVisibility(View.VISIBLE);
            rescheduleButton.setVisibility(View.VISIBLE);
            rescheduleButton.setOnClickListener(this);
            flagTrue =true;
        } else if ((statusId == 5 && cancellationType == 1)) {
            actionLayout.setVisibility(View.VISIBLE);
            actionTitleView.setText(StringResIds.payment_failed_title);
            buttonLinks.setVisibility(View.VISIBLE);
            rescheduleButton.setVisibility(View.VISIBLE);
            rescheduleButton.setOnClickListener(this);
            flagTrue =true;
        } else if (statusId == 2 || statusId == 3) {
            primaryButton.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
            waitingLayout.setVisibility(View.INVISIBLE);
            if (appointment.getWelnoNiaAppointmentStatus() == TelekardiaEnums.AppointmentStatus.DoctorReviewStarted ||
                    appointment.getWelnoNiaAppointmentStatus() == TelekardiaEnums.AppointmentStatus.InProgress) {
                showJoinButton(view);
            }
        } else if (statusId == 7) {
            paymentDetailsLayout.setVisibility(View.VISIBLE);
            showJoinButton(view);
        } else if (statusId == 10 && closedReasonType == 4) {
            actionLayout.setVisibility(View.VISIBLE);
            actionTitleView.setText(StringResIds.closed_rebook_title);
            buttonLinks.setVisibility(View.VISIBLE);
            rescheduleButton.setVisibility(View.VISIBLE);
            rescheduleButton.setOnClickListener(this);
            flagTrue =true;
        }

        // Applied after the branch chain, so the retry-payment area follows the payment state
        // whatever branch ran.
        updatePaymentVisibility();

        // Runs last so that it overrides any branch above: previous-version appointments never
        // keep the reschedule controls.
        if (appointment.isPreviousVersion()) {
            buttonLinks.setVisibility(View.GONE);
            rescheduleButton.setVisibility(View.GONE);
        }
    }



    /**
     * Only the first EKG result is checked. It must exist and carry a non-empty record id; a null
     * appointment or a null or empty list gives false.
     */
    private boolean hasEkgRecord() {
        return appointment != null && appointment.getEkgResults() != null &&  // list must be not null
                !appointment.getEkgResults().isEmpty() && // .. and not empty
                !TextUtils.isEmpty(appointment.getEkgResults().get(0).getEkgRecordId());
    }

    /**
     * Binds the completed-visit section for statuses 4 and 10, except closed reasons 1 and 4. It
     * looks up notesView, heartRateView, followUpButton and the report layouts into fields that
     * bindEncounterSummary later fills, so it must run before the summary arrives.
     */
    private void configureCompletedLayout(View view) {
        reportsLayout = view.findViewById(ViewIds.reports_layout);
        followUpLayout = view.findViewById(ViewIds.follow_up_layout);
        notesView = view.findViewById(ViewIds.over_read_notes_text);
        heartRateView = view.findViewById(ViewIds.heart_rate_condition_text);
        reportsLayout.setVisibility(View.VISIBLE);

        Button primaryFollowUpButton = view.findViewById(ViewIds.primary_follow_up_button);
        Button altFollowUpButton = view.findViewById(ViewIds.secondary_follow_up_button);
        Button viewFeedbackButton = view.findViewById(ViewIds.view_feedback_button);
        Button ecgReviewButton = view.findViewById(ViewIds.ecg_review_button);
        Button rescheduleButton = view.findViewById(ViewIds.reschedule_completed_button);
        LinearLayout viewEkgs = view.findViewById(ViewIds.view_ekgs_layout);
        followUpButton = view.findViewById(ViewIds.follow_up_button);

        primaryFollowUpButton.setOnClickListener(this);
        altFollowUpButton.setOnClickListener(this);
        viewFeedbackButton.setOnClickListener(this);
        ecgReviewButton.setOnClickListener(this);
        rescheduleButton.setOnClickListener(this);
        followUpButton.setOnClickListener(this);

        // Both start hidden. Status 10 reveals reschedule, and bindEncounterSummary may reveal
        // follow-up.
        rescheduleButton.setVisibility(View.GONE);
        followUpButton.setVisibility(View.GONE);


        // Status 4 skips this block entirely. A null closed reason matches none of the title
        // branches and leaves the action title unchanged.
        if (statusId == 10) {
            actionLayout.setVisibility(View.VISIBLE);
            rescheduleButton.setVisibility(View.VISIBLE);
            flagTrue=true;

            // Objects.equals compares without unboxing, so a null closedReasonType falls through
            // the comparisons instead of throwing.
            if (Objects.equals(closedReasonType, 2)) {
                actionTitleView.setText(StringResIds.follow_up_closed_title);
            } else if (Objects.equals(closedReasonType, 3)) {
                // Closed reason 3 picks its title from whether the over-read report is complete.
                // While it is pending, the follow-up section is hidden.
                if (appointment.getIsOverReadReportCompleted()) {
                    actionTitleView.setText(StringResIds.report_ready_title);
                } else {
                    actionTitleView.setText(StringResIds.report_pending_title);
                    followUpLayout.setVisibility(View.GONE);
                }

            } else if (Objects.equals(closedReasonType, 5)) {

                actionTitleView.setText(StringResIds.report_pending_title);
                followUpLayout.setVisibility(View.GONE);
                followUpButton.setVisibility(View.GONE);
                countdownContainer.setVisibility(View.GONE);
                primaryFollowUpButton.setVisibility(View.GONE);
                altFollowUpButton.setVisibility(View.GONE);

            }
        }

        //set EKG layout visibility
        ekgLayout.setVisibility(View.GONE);
        // bindAppointmentDetails runs after this method and sets both layouts again from the
        // appointment's EKG and over-read data. These hides therefore last only when that data is
        // absent.
        overreadLayout.setVisibility(View.GONE);

        // The EKG link needs the first result's record id, as checked by hasEkgRecord.
        if (!hasEkgRecord()) {
            viewEkgs.setVisibility(View.GONE);
        }

        updatePaymentVisibility();

        // A failed payment hides both follow-up buttons; the payment area shown by
        // updatePaymentVisibility takes their place.
        if (appointment.isPaymentFailed()) {
            primaryFollowUpButton.setVisibility(View.GONE);
            altFollowUpButton.setVisibility(View.GONE);
        }
        if (appointment.isPreviousVersion()) {
            rescheduleButton.setVisibility(View.GONE);
        }
        // Whatever the branches above did, the alternate follow-up button always ends hidden.
        altFollowUpButton.setVisibility(View.GONE);
    }

    /**
     * The retry button is wired only while payment has failed. Otherwise its listener is cleared,
     * so the hidden button cannot start a retry.
     */
    private void updatePaymentVisibility() {
        if (appointment.isPaymentFailed()) {
            paymentLayout.setVisibility(View.VISIBLE);
            retryPaymentButton.setOnClickListener(this);
        } else {
            paymentLayout.setVisibility(View.GONE);
            retryPaymentButton.setOnClickListener(null);
        }
    }

    /**
     * Opens the join area for active appointments. It hides the add-to-calendar hint there and
     * wires edit intake to onClick.
     */
    private void showJoinButton(View view) {
        joinLayout.setVisibility(View.VISIBLE);
        Button editIntakeButton = view.findViewById(ViewIds.edit_intake_button);
        joinHintView.setVisibility(View.GONE);
        editIntakeButton.setOnClickListener(this);
    }

    /**
     * Loads the intake form for previous-version scheduled appointments. The three observers are
     * registered before the fetch so its results reach onIntakeFormLoaded and onOverreadError.
     * Each handler removes its own observer on first delivery, so every call here re-arms them.
     */
    private void reloadAppointment() {
        ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loading));
        observeIntakeForm();
        observePaymentRetry();
        observeOverreadErrors();
        viewModel.fetchIntakeForm(appointmentId);
    }

    /**
     * Reads the current device calendar and returns a map of existing events.
     * <p>
     * The method queries the CalendarContract provider for all non-deleted events and builds
     * a HashMap with event IDs as keys and their start dates as values.
     * </p>
     *
     * @return A map where:
     * - key = Event ID (String)
     * - value = Event start date (Date)
     * This map is used to check for existing events before adding a new one.
     */
    private HashMap<String, Date> readCalendarEvents() {
        ContentResolver contentResolver = requireActivity().getContentResolver();
        HashMap<String, Date> map = new HashMap<>();
        // Events marked deleted are excluded. The projection order makes column 0 the event id and
        // column 1 the start millis, which the loop reads by position.
        try (Cursor eventCursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART}, "deleted != 1", null, null)) {
            if (eventCursor != null) {
                Timber.tag("ADD_CALENDAR").d("eventCursor count = %s", eventCursor.getCount());
                // The count check and moveToFirst keep the do-while from reading a first row of an
                // empty cursor.
                if (eventCursor.getCount() > 0 && eventCursor.moveToFirst()) {
                    do {
                        String eventId = eventCursor.getString(0);
                        Date eventDate = new Date(eventCursor.getLong(1));
                        map.put(eventId, eventDate);
                    } while (eventCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Sets up the close button click listener.
     * <p>
     * When the close button is clicked, the current activity is finished.
     * </p>
     *
     * @param view The root View of the fragment
     */
    private void bindCloseButton(View view) {
        ImageView closeIcon = view.findViewById(ViewIds.close_icon);
        closeIcon.setOnClickListener(this);
    }

    /**
     * Binds references to key views and adjusts their initial visibility states.
     * Also sets click listeners where required.
     *
     * @param view The root view of the fragment
     */
    private void bindViews(View view) {
        TextView activeStatusTitle = view.findViewById(ViewIds.active_status_title);
        TextView scheduledStatusTitle = view.findViewById(ViewIds.scheduled_status_title);
        TextView completedStatusTitle = view.findViewById(ViewIds.completed_status_title);
        reasonView = view.findViewById(ViewIds.reason_text);
        reportsList = view.findViewById(ViewIds.reports_list);
        dateTimeView = view.findViewById(ViewIds.date_time_text);
        physicianNameView = view.findViewById(ViewIds.physician_name_text);
        countdownCard = view.findViewById(ViewIds.countdown_card);
        primaryButton = view.findViewById(ViewIds.view_intake_button);
        appointmentTypeView = view.findViewById(ViewIds.appointment_type_text);
        statusView = view.findViewById(ViewIds.status_text);
        actionLayout = view.findViewById(ViewIds.action_layout);
        actionTitleView = view.findViewById(ViewIds.action_title_text);
        statusInfoView = view.findViewById(ViewIds.status_info_text);
        countdownValueView = view.findViewById(ViewIds.countdown_value_text);
        countdownContainer = view.findViewById(ViewIds.countdown_container);
        waitingLayout = view.findViewById(ViewIds.waiting_layout);
        detailsLayout = view.findViewById(ViewIds.details_layout);
        channelTypeView = view.findViewById(ViewIds.channel_type_text);
        secondaryButton = view.findViewById(ViewIds.join_button);
        joinLayout = view.findViewById(ViewIds.join_layout);
        joinHintView = view.findViewById(ViewIds.add_to_calendar_text);
        ekgLayout = view.findViewById(ViewIds.ekg_layout);
        paymentLayout = view.findViewById(ViewIds.payment_layout);
        reasonsContainer = view.findViewById(ViewIds.reasons_container);
        retryPaymentButton = view.findViewById(ViewIds.retry_payment_button);
        overreadLayout = view.findViewById(ViewIds.overread_layout);
        ecgDetailLayout = view.findViewById(ViewIds.ecg_detail_layout);
        ecgStatusView = view.findViewById(ViewIds.ecg_status_text);
        ecgDateView = view.findViewById(ViewIds.ecg_date_text);
        ecgColorView = view.findViewById(ViewIds.ecg_color_view);
        colorBar = view.findViewById(ViewIds.color_bar);
        communicationIcon = view.findViewById(ViewIds.communication_icon);
        channelTypeLabel = view.findViewById(ViewIds.channel_type_label);
        channelDisclaimerView = view.findViewById(ViewIds.channel_disclaimer_text);
        infoIcon = view.findViewById(ViewIds.info_icon);
        communicationModeView = view.findViewById(ViewIds.communication_mode_text);
        profileNameView = view.findViewById(ViewIds.profile_name_text);
        primaryReasonView = view.findViewById(ViewIds.primary_reason_text);
        overreadStatementView = view.findViewById(ViewIds.overread_statement_text);
        overreadDateView = view.findViewById(ViewIds.overread_date_text);
        // The card is only wired here. Its click builds a report item from the first over-read
        // result in onClick.
        CardView overreadCard = view.findViewById(ViewIds.overread_card);

        // These are starting states only; the configure method chosen by status later shows or
        // hides the same views.
        activeStatusTitle.setText(StringResIds.active_status_title);
        scheduledStatusTitle.setText(StringResIds.scheduled_status_title);
        completedStatusTitle.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        countdownContainer.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        // INVISIBLE keeps the waiting layout's space in the layout, unlike the GONE used for the
        // views around it.
        waitingLayout.setVisibility(View.INVISIBLE);

        // All six go to onClick. The info icon is the exception: bindAppointmentDetails wires it
        // to showAboutDialog directly.
        primaryButton.setOnClickListener(this);
        waitingLayout.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        joinHintView.setOnClickListener(this);
        overreadLayout.setOnClickListener(this);
        overreadCard.setOnClickListener(this);

    }

    /**
     * Callback invoked when calendar synchronization completes.
     * <p>
     * Shows the progress message and reloads the appointment.
     * </p>
     *
     * @param refreshed Whether calendar was successfully synced
     */
    private void onCalendarRefreshed(Boolean refreshed) {
        ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loading));
        // The Boolean is ignored. Any emission, true or false, refetches the appointment and
        // rebinds the screen.
        viewModel.fetchAppointment(appointment.getAppointmentId());
    }

    /**
     * Displays an error dialog when loading fails.
     *
     * @param throwable Network or UI error from the error observable
     */
    private void onOverreadError(Throwable throwable) {
        // Every errors observer for this owner is removed before the dialog is shown, so one error
        // gives one dialog. Later errors go unseen until reloadAppointment observes again.
        viewModel.getErrors().removeObservers(getViewLifecycleOwner());
        showErrorDialog(throwable);
    }

    /**
     * Handles the result of fetching the intake form.
     * <p>
     * The subscription to the observable is removed first. If the response is valid and
     * contains data, the form JSON string is parsed into an {@link IntakeFormInfo} object
     * for internal usage.
     * </p>
     *
     * @param response WelnoNia intake form wrapper
     */
    private void onIntakeFormLoaded(ScheduledAppointmentIntakeFormResponse response) {
        // One-shot: the observer is dropped before handling, so a value delivered again to a fresh
        // observer is handled only after reloadAppointment re-registers it.
        viewModel.getScheduledForm().removeObservers(getViewLifecycleOwner());
        if (response != null && response.getData() != null) {
            intakeFormJson = response.getData();
            // The type token is needed because Gson's fromJson with a Type returns whatever that
            // type names; here it is IntakeFormInfo.
            Type type = new IntakeFormTypeToken().getType();
            intakeForm = new Gson().fromJson(intakeFormJson, type);
        }
        // This handler is reached after reloadAppointment, which onAppointmentLoaded calls only
        // for scheduled appointments. The list refresh therefore runs only if the state is no
        // longer scheduled.
        refreshIfNotScheduled();
    }

    /**
     * Handles the form-success result.
     * <p>
     * The local observer for the form-success observable is cleared and the loading
     * progress dialog is dismissed.
     * </p>
     *
     * @param refreshed The value emitted by the form-success observable
     */
    private void onPaymentRetried(Boolean refreshed) {
        // Also one-shot. Its only effect is to dismiss the progress dialog, and the emitted value
        // is not read.
        viewModel.getFormSuccess().removeObservers(getViewLifecycleOwner());
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
    }

    /**
     * Handles the result of fetching the appointment data from the network.
     * <p>
     * It dismisses the progress indicator, parses the appointment information from the response
     * and refreshes the UI. Scheduled appointments of an older version additionally
     * load their intake form data.
     * </p>
     *
     * @param view     The root view
     * @param response Server response containing appointment information
     */
    private void onAppointmentLoaded(View view, SingleAppointmentResponse response) {
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
        // A null response does nothing beyond the dismissal above. A response with success false
        // shows the appointment error dialog.
        if (response != null) {
            if (response.getSuccess()) {
                appointment = response.getResult();
                // Writes the fresh appointment back into the host activity's intent under
                // arg_scheduled_appointment, replacing any earlier copy there.
                requireActivity().getIntent().putExtra("arg_scheduled_appointment", appointment);
                // Status binding must run first. It configures the layout and sets showOverread,
                // and bindAppointmentDetails reads that flag to decide on the summary fetch.
                bindAppointmentStatus(view);
                bindAppointmentDetails();
                // Only previous-version appointments still in scheduled state fetch an intake
                // form. All others go straight to the conditional list refresh.
                if (appointment.isPreviousVersion() && appointment.isInScheduledState()) {
                    reloadAppointment();
                } else {
                    refreshIfNotScheduled();
                }
            } else {
                ((BaseDialogActivity) requireActivity()).showErrorDialog("exception", getString(StringResIds.appointment_error_title), getString(StringResIds.appointment_error_message),
                        getString(StringResIds.ok));
            }
        }
    }

    /**
     * Displays an error dialog if the appointment service request fails.
     * <p>
     * The dialog is shown using {@link #showErrorDialog(Throwable)} method.
     * </p>
     *
     * @param throwable The encountered exception/error
     */
    private void onAppointmentError(Throwable throwable) {
        ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
        // The appointment fetch's errors share the same three-way mapping as the over-read errors.
        showErrorDialog(throwable);
    }

    private void showEditMessage(TelekardiaEnums.BookingSection type) {
        refreshIfNotScheduled();
        // The snackbar title comes from the booking section that was saved, so each edited section
        // shows its own message.
        AppUtils.showSnackbar(requireActivity(), requireView().getRootView(), null, getString(type.getSnackBarTitle()), 1);
    }

    /**
     * Receives the section from arg_edit_type_saved in the back-stack saved state. It acts only
     * while AppUtils.isCompactMode is set, and onClick clears that flag on every click. The 2500
     * ms delay is posted on the thread that delivers the LiveData value, which is the main thread.
     */
    private void onEditTypeSaved(TelekardiaEnums.BookingSection type) {
        if (AppUtils.isCompactMode) {
            new Handler().postDelayed(() -> showEditMessage(type), 2500L);
        }
    }

    /**
     * Every item is scanned; items without over-read data are skipped. If several match the record
     * id, the last match's date and statement stay on screen.
     */
    private void updateOverreadDetails(String ekgRecordId, List<OverreadDataItem> items) {
        for (OverreadDataItem overReadDataItem : items) {
            if (overReadDataItem.getOverreadData() != null && overReadDataItem.getOverreadData().getPublicId().equals(ekgRecordId)) {
                overreadDateView.setText(AppUtils.formatDateLongMonth(overReadDataItem.getOverreadData().getReportDate()));
                overreadStatementView.setText(getString(StringResIds.overread_statement_format, overReadDataItem.getOverreadData().getStatement()));
            }
        }

    }

    /**
     * Shows an "About" information dialog fragment.
     * <p>
     * The dialog is shown with the child fragment manager.
     * </p>
     *
     * @param view The clicked view
     */
    private void showAboutDialog(View view) {
        // The dialog is hosted by this fragment's child manager under the tag
        // about_dialog_fragment.
        FragmentManager fm = getChildFragmentManager();
        CloseDialogFragment dialog = new CloseDialogFragment();
        dialog.show(fm, "about_dialog_fragment");
    }

    /**
     * Fills the completed-visit notes, heart-rate text and color bar, and keeps the summary fields
     * that onClick forwards to EKG review. A null summary changes nothing.
     */
    private void bindEncounterSummary(AppointmentPostEncounterSummary summary) {
        if (summary != null) {
            followUpLayout.setVisibility(View.VISIBLE);
            overReadNotes = summary.getEncounterDetails().getOverReadNotes();
            postSummaryNotes = summary.getEncounterDetails().getConsultationSummaryNotes();
            followUpFlag = summary.getEncounterDetails().getIsFollowUp();
            treatmentPlan = summary.getEncounterDetails().getTreatmentPlan();
            // Read as a Boolean and unboxed in the test below, so the appointment must supply a
            // value whenever the summary marks a follow-up.
            Boolean followUpCreated = appointment.getFollowUpCreated();
            ekgStatusText = summary.getEncounterDetails().getHeartRateCondition();
            heartRateConditionId = summary.getEncounterDetails().getHeartRateConditionId();
            String followUpDuration = summary.getEncounterDetails().getFollowUpDuration();
            notesView.setText(overReadNotes);
            heartRateView.setText(ekgStatusText);
            if (getContext() != null) {
                // The color bar takes the color resource of the rhythm category for the heart-rate
                // condition id.
                colorBar.setBackgroundColor(getContext().getColor(TelekardiaEnums.RhythmType.getCategoryById(heartRateConditionId)));
            }
            // The follow-up button shows only when a follow-up is recommended and none has been
            // created. With a duration, it also takes over the action banner: the countdown is
            // hidden and the title becomes the formatted duration in bold.
            if (followUpFlag && !followUpCreated) {
                followUpButton.setVisibility(View.VISIBLE);
                if (followUpDuration !=null) {
                    statusInfoView.setText(StringResIds.follow_up_recommended);
                    countdownContainer.setVisibility(View.GONE);
                    countdownValueView.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.VISIBLE);
                    actionLayout.setBackgroundColor(getContext().getColor(ColorIds.follow_up_background));
                    String followUpText=getString(StringResIds.follow_up_duration_format, followUpDuration) ;
                    actionTitleView.setText(followUpText);
                    actionTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                    actionTitleView.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.follow_up_text));

                }
            } else {
                followUpButton.setVisibility(View.GONE);
                countdownContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Copies the status fields, styles and labels the status view, picks a layout by status id,
     * and then starts loading the first EKG record. The layout step runs before the EKG load, so
     * showEcgRecord fills views that the chosen layout has already set up.
     */
    private void bindAppointmentStatus(View view) {
        statusDisplayName = appointment.getAppointmentStatusDisplayName();
        statusId = appointment.getAppointmentStatusId();
        closedReasonType = appointment.getClosedReasonType();
        cancellationType = appointment.getCancellationType();

        AppUtils.applyAppointmentStatusStyle(
                requireContext(),
                statusView,
                statusId,
                closedReasonType,
                cancellationType
        );

        statusView.setText(statusDisplayName);
        // Scheduled appointments (status 1) show no status label; their countdown card takes its
        // place.
        if (statusId == 1) {
            statusView.setVisibility(View.GONE);
        }

        // Status 1 gives the scheduled layout, and 2, 3, 5, 7, 8 and 9 give the active actions.
        // Statuses 4 and 10 give the completed layout unless the closed reason is 1 or 4, which go
        // to the active actions instead. For example, 10 with reason 4 shows the rebook title
        // there, while 4 with reason 4 matches no branch. Other ids configure no layout.
        switch (statusId) {
            case 1:

                configureScheduledLayout(view);
                break;
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
                configureActiveStatusActions(view);
                break;
            case 4:
            case 10:
                // The null test comes first, so a null reason goes to the completed layout without
                // unboxing.
                if (closedReasonType == null || (closedReasonType != 1 && closedReasonType != 4)) {
                    configureCompletedLayout(view);
                    showOverread =true;
                    // Closed reason 5 is completed without an over-read, so the encounter summary
                    // is not fetched.
                    if (closedReasonType != null && closedReasonType==5) {
                        showOverread =false;
                    }
                } else {
                    configureActiveStatusActions(view);
                }
                break;
        }


        // The data source comes from the shared AppointmentManager. Its loadEcgRecordById reports
        // back through the listener below.
        ServiceComponent welnoniaApp = AppointmentManager.getInstance().getDataSource();
        String ekgRecordId = null;
        if (!appointment.getEkgResults().isEmpty()) {
            ekgRecordId = appointment.getEkgResults().get(0).getEkgRecordId();
        } else {
            Timber.tag("Record ID").e("No record Id");
        }
        // Progress is shown before the asynchronous load, and both listener callbacks dismiss it.
        if (!TextUtils.isEmpty(ekgRecordId)) {
            ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loading));
            // Clears the record from any earlier load, so showEcgRecord and the ECG-detail click
            // do not see a stale record while this load runs.
            AppointmentManager.getInstance().setEcgRecordDetail(null);
            welnoniaApp.loadEcgRecordById(appointment.getEkgResults().get(0).getEkgRecordId(), new EcgRecordListener() {

                @Override
                public void onError(ErrorDialogHandler handler) {
                    ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
                    handler.show(requireActivity());
                }

                @Override
                public void onRecordLoaded(EcgRecordDetail record) {
                    ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
                    if (record != null) {
                        // A record is stored and shown only with a non-blank id. Otherwise it is
                        // logged, and a toast appears only when the record object exists.
                        if (record.getEcgRecordID() != null && !record.getEcgRecordID().trim().isEmpty()) {

                            AppointmentManager.getInstance().setEcgRecordDetail(record);
                            showEcgRecord();
                        } else {
                            Timber.tag("Record ID").e("No record Id");
                            Toast.makeText(requireContext(), "No record ID", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Timber.tag("Record ID").e("No record Id");
                    }
                }


            });
        } else {
            ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
        }
    }

    /**
     * Paired with removeObservers in onOverreadError, which makes each registration deliver a
     * single error.
     */
    private void observeOverreadErrors() {
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::onOverreadError);
    }

    /**
     * Paired with the removal at the top of onIntakeFormLoaded.
     */
    private void observeIntakeForm() {
        viewModel.getScheduledForm().observe(getViewLifecycleOwner(), this::onIntakeFormLoaded);
    }

    /**
     * Paired with the removal at the top of onPaymentRetried.
     */
    private void observePaymentRetry() {
        viewModel.getFormSuccess().observe(getViewLifecycleOwner(), this::onPaymentRetried);
    }

    private void showErrorDialog(Throwable throwable) {
        // HTTP 400 gets the generic error dialog too. Unknown host and socket timeouts get the
        // offline dialog with a retry button. Everything else gets the generic error dialog.
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 400) {
            ((BaseDialogActivity) requireActivity()).showErrorDialog("exception", getString(StringResIds.error_title), getString(StringResIds.error_message),
                    getString(StringResIds.ok));
        } else if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
            ((BaseDialogActivity) requireActivity()).showErrorDialog("offline", getString(StringResIds.offline_title), getString(StringResIds.offline_message),
                    getString(StringResIds.retry));
        } else {
            ((BaseDialogActivity) requireActivity()).showErrorDialog("exception", getString(StringResIds.error_title), getString(StringResIds.error_message),
                    getString(StringResIds.ok));
        }
    }

    /**
     * Navigates to the download screen for the selected appointment.
     */
    private void navigateToDownload() {
        // Reached from onPermissionResult once the download permission group is granted.
        Bundle bundle = new Bundle();
        bundle.putString("appointment_id", appointmentId);
        Navigation.findNavController(requireView()).navigate(ViewIds.action_download, bundle);
    }

    /**
     * Navigates to the feedback screen for the appointment.
     */
    private void navigateToFeedback() {
        // Both follow-up buttons in the completed layout land here with the current appointment
        // id.
        Bundle bundle = new Bundle();
        bundle.putString("arg_appointment_id", appointmentId);
        Navigation.findNavController(requireView()).navigate(ViewIds.action_feedback, bundle);
    }

    /**
     * Reloads the appointment list.
     */
    private void observeEditResult() {
        // The completion callback ignores its flag, so nothing on this screen reacts to the list
        // reload.
        AppointmentManager.getInstance().loadAppointments(ViewUpcomingAppointmentDetailsFragment::onRefreshRequested);
    }

    private static void onRefreshRequested(boolean loading) {
        // no-op
    }

    /**
     * The shared appointment list is reloaded only once this appointment is no longer scheduled.
     */
    private void refreshIfNotScheduled() {
        if (!appointment.isInScheduledState()) {
            observeEditResult();
        }
    }

    /**
     * Configures the UI elements for a scheduled appointment state.
     * <p>
     * This method updates the visibility and content of action buttons like "Edit Intake",
     * "Cancel" and "Reschedule" based on the current appointment status.
     * </p>
     *
     * @param view The root View of the fragment
     */
    private void configureScheduledLayout(View view) {
        // Binds the scheduled layout: countdown card, intake, cancel and reschedule buttons, the
        // cancel policy text, and the add-to-calendar hint. The countdown and phone disclaimer
        // depend on the start time and channel.
        countdownCard.setVisibility(View.VISIBLE);
        cancelPolicyView = view.findViewById(ViewIds.cancel_policy_text);
        Button editIntakeButton = view.findViewById(ViewIds.edit_intake_button);
        Button cancelButton = view.findViewById(ViewIds.cancel_button);
        Button rescheduleButton = view.findViewById(ViewIds.reschedule_button);
        primaryButton.setVisibility(View.VISIBLE);
        cancelPolicyView.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.INVISIBLE);
        joinLayout.setVisibility(View.VISIBLE);
        joinHintView.setVisibility(View.VISIBLE);

        editIntakeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rescheduleButton.setOnClickListener(this);
        // The policy text embeds the cancel window from encrypted preferences. The cancel click
        // compares against the same value.
        cancelPolicyView.setText(getString(StringResIds.cancel_policy_format, EncryptedPreferences.getCancelConsultationPaymentAlertMaxTime()));
        // Scheduled appointments always re-evaluate the countdown. updateCountdown shows it only
        // near the start time.
        updateCountdown();

        //set ECG layout visibility
        ekgLayout.setVisibility(View.VISIBLE);
        // Previous-version appointments lose the add-to-calendar hint, so calendar sync cannot be
        // started from them.
        if (appointment.isPreviousVersion()) {
            joinHintView.setVisibility(View.GONE);
        }
        // The channel disclaimer appears only when the status counts as upcoming and the channel
        // is phone; otherwise it is hidden.
        if (AppUtils.isUpcomingStatus(appointment.getAppointmentStatusId()) && (AppUtils.isPhone(appointment.getAppointmentChannelTypeId()))) {

            channelDisclaimerView.setVisibility(View.VISIBLE);
            channelDisclaimerView.setText(appointment.getAppointmentChannelTypeDisclaimerText());

        } else {
            channelDisclaimerView.setVisibility(View.GONE);
        }


    }


    /**
     * Used by the follow-up click when another appointment has a failed payment. Instead of
     * booking, it shows the payment-failed dialog for that appointment, with flags marking retry,
     * follow-up, card booking and this screen as the origin.
     */
    private void openRescheduleFlow(ScheduledAppointmentInfo paymentFailedAppointmentInfo) {

        WelnoNiaNavigationInfo navigationParameters = new WelnoNiaNavigationInfo();
        navigationParameters.setRetryPayment(true);
        navigationParameters.setFollowUp(true);
        navigationParameters.setFromCardBooking(true);
        navigationParameters.setFromViewDetailsScreen(true);

        navigationParameters.setCurrentAppointment(appointment);
        AppUtils.showPaymentFailedDialog(getChildFragmentManager(), paymentFailedAppointmentInfo, navigationParameters, null);
    }

    /**
     * The counterpart for reschedule-from-canceled or reschedule-from-completed. It flags
     * reschedule-from-canceled instead of follow-up.
     */
    private void openCancelRescheduleFlow(ScheduledAppointmentInfo paymentFailedAppointmentInfo) {
        WelnoNiaNavigationInfo navigationParameters = new WelnoNiaNavigationInfo();
        navigationParameters.setRetryPayment(true);
        navigationParameters.setRescheduleFromCanceled(true);
        navigationParameters.setFromViewDetailsScreen(true);
        navigationParameters.setFromCardBooking(true);
        navigationParameters.setCurrentAppointment(appointment);
        AppUtils.showPaymentFailedDialog(getChildFragmentManager(), paymentFailedAppointmentInfo, navigationParameters, null);
    }

    /**
     * The field is nulled after cancelling, so repeated calls are no-ops.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * The ECG-detail click is wired only once a record has loaded. Its color string must be in a
     * form Color.parseColor accepts, such as #RRGGBB.
     */
    private void showEcgRecord() {
        ecgDetailLayout.setOnClickListener(this);
        EcgRecordDetail ecgRecordDetail = AppointmentManager.getInstance().getEcgRecordDetail();
        if (ecgRecordDetail != null) {
            ecgStatusView.setText(ecgRecordDetail.getEcgStatus());
            ecgDateView.setText(AppUtils.formatDateAndTime(requireContext(), ecgRecordDetail.getRecordedDate()));
            ecgColorView.setBackgroundColor(Color.parseColor(ecgRecordDetail.getEcgColorString()));
        }
    }

    /**
     * Updates an existing calendar event with the appointment's current start and end times.
     * <p>
     * The method builds a new start/end Date pair, creates an updated {@link ContentValues}
     * instance and writes the new values into the event of {@link CalendarContract.Events#CONTENT_URI}
     * with the supplied event id.
     * </p>
     *
     * @param deviceId  The unique identifier of the current device, stored together with the event id.
     * @param eventId   The calendar event id to be updated.
     */
    private void updateCalendarEvent(String deviceId, String eventId) {
        // Parse appointment date
        Date startDate = AppUtils.parseIsoDateTime(appointment.getScheduledStartTime());
        // Moved events keep the same fixed 15-minute length as new ones.
        Date endDate = new Date(startDate.getTime() + 15 * 60 * 1000);

        ContentResolver cr = requireActivity().getContentResolver();
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Events.DTSTART, startDate.getTime());
        values.put(CalendarContract.Events.DTEND, endDate.getTime());
        // eventId must be numeric; parseLong throws otherwise, and nothing in this method catches
        // it.
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(eventId));
        // The updated row count is only logged. The snackbar and the save below run whatever the
        // count is.
        int rows = cr.update(eventUri, values, null, null);
        Timber.tag("CalendarEvent").d("%s", rows);

        Drawable tealCheck = ContextCompat.getDrawable(requireContext(), DrawableIds.teal_check);
        if (tealCheck != null) {
            tealCheck.setTint(Color.WHITE);
            tealCheck.setBounds(0, 0, tealCheck.getIntrinsicWidth(), tealCheck.getIntrinsicHeight());
        }
        AppUtils.showSnackbarWithDrawable(requireContext(), requireView().getRootView(), null, getString(StringResIds.calendar_event_added), Toast.LENGTH_LONG, tealCheck);

        viewModel.addCalendarEvent(deviceId, eventId, appointment.getAppointmentId());
    }

    /**
     * Shows the countdown when the start is within the notification window. For example, a
     * 15-minute setting gives 900000 ms, and a start 10 minutes away (600000 ms) qualifies. A
     * start already past gives a negative diff, which also qualifies, and the timer then finishes
     * at once.
     */
    private void updateCountdown() {
        cancelCountdown();
        boolean shouldShowCountdown = false;
        long diffMillis = 0;
        long millis = AppUtils.parseTimestampMillis(appointment.getScheduledStartTime());
        long currentTime = System.currentTimeMillis();
        diffMillis = millis - currentTime;
        shouldShowCountdown = diffMillis <= EncryptedPreferences.getCallStartsInNotificationTime() * 60 * 1000;
        if (shouldShowCountdown) {
            countdownContainer.setVisibility(View.VISIBLE);
            countdownContainer.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.countdown_background));
            startCountdownTimer(statusInfoView, countdownValueView, diffMillis);
        } else {
            countdownContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the date, physician, profile, type, phone, EKG and over-read sections, the reason rows
     * and the channel, and stores appointmentId. It runs after bindAppointmentStatus, so the
     * layout and showOverread are already set.
     */
    private void bindAppointmentDetails() {
        Timber.tag("Upcoming_Appointment").e("info" + appointment.getAppointmentId() + " " + appointment.getIntakeFormResponse() + appointment);

        appointmentId = appointment.getAppointmentId();

        StringBuilder dateTime = new StringBuilder()
                .append(AppUtils.formatIsoDateMediumLocale(appointment.getScheduledStartTime()))
                .append('\n')
                .append(AppUtils.formatIsoTimeLocalized(requireContext(), appointment.getScheduledStartTime()));

        // The same text as the date view, kept as a String for the reschedule and feedback
        // screens.
        consultationStartTime = AppUtils.formatIsoDateMediumLocale(appointment.getScheduledStartTime()) + "\n" + AppUtils.formatIsoTimeLocalized(requireContext(), appointment.getScheduledStartTime());

        dateTimeView.setText(dateTime);
        StringBuilder doctorInfo = new StringBuilder();

        // A null first name leaves the physician text empty; otherwise it reads "Dr. First Last".
        if (appointment.getPhysician().getFirstName() == null)
            doctorInfo.append("");
        else
            doctorInfo.append("Dr. ").append(appointment.getPhysician().getFirstName()).append(" ").append(appointment.getPhysician().getLastName());
        physicianInfo = doctorInfo.toString();
        // This label is replaced a few lines below by the formatted phone number, which is what
        // stays visible.
        communicationModeView.setText(appointment.getCommunicationMode().getNameRes());
        physicianNameView.setText(physicianInfo);
        profileNameView.setText(AppointmentManager.getInstance().getUserConfig().getProfileName());
        appointmentTypeView.setText(getString(StringResIds.appointment_type_format, appointment.getAppointmentType(), getString(StringResIds.consultation)));


        // Any country prefix is stripped and a US prefix added, so the result always carries the
        // US prefix.
        communicationModeView.setText(AppUtils.addUsPrefix(AppUtils.stripCountryPrefix(appointment.getPhone())));

        if (hasEkgRecord()) {
            ekgLayout.setVisibility(View.VISIBLE);
        } else {
            ekgLayout.setVisibility(View.GONE);
        }
        // The first over-read result's record id is matched against the loaded reports;
        // updateOverreadDetails fills the card when they arrive.
        if (appointment.getOverreadResults() != null && !appointment.getOverreadResults().isEmpty()) {
            String ekgRecordId = appointment.getOverreadResults().get(0).getCrEkgRecordId();
            reportsViewModel.loadCRReports();
            reportsViewModel.getReports().observe(getViewLifecycleOwner(),
                    overReadDataItems -> updateOverreadDetails(ekgRecordId, overReadDataItems));
            overreadLayout.setVisibility(View.VISIBLE);
        } else {
            overreadLayout.setVisibility(View.GONE);
        }
        // Each selected reason adds one row. When several are selected, primaryReasonView ends
        // with the last one's name. A selected "other" entry appends its trimmed free text through
        // other_reason_format, for example the name followed by the formatted extra text.
        for (IntakeReasonForVisit reasonForVisit : appointment.getReasonForVisit()) {
            // Build the reason string of the selected item
            if (reasonForVisit.isSelected()) {
                StringBuilder reason = new StringBuilder();
                if (reasonForVisit.isSelected()) {
                    primaryReasonView.setText(reasonForVisit.getName().trim());
                    if (reasonForVisit.isShowOther()) {
                        reason.append(reasonForVisit.getName().trim());
                        if (reasonForVisit.getOtherValue() != null && !reasonForVisit.getOtherValue().isEmpty() && getContext() != null) {
                            reason.append(getContext().getString(StringResIds.other_reason_format, reasonForVisit.getOtherValue().trim()));
                        }
                    } else if (!reasonForVisit.isShowOther()) {
                        reason.append(reasonForVisit.getName().trim());
                    }
                }
                addReasonRow(reason.toString());
            }
        }
        int element = reasonsContainer.getChildCount();

        AppUtils.CommunicationType commType = appointment.getCommunicationMode();
        channelTypeView.setText(appointment.getAppointmentChannelType());
        // Sets a shared static on AppUtils from the communication type id, visible to any code
        // that reads it.
        AppUtils.minimumCount = commType.getId();

        channelTypeLabel.setText(appointment.getAppointmentChannelType());
        communicationIcon.setBackgroundResource(commType.getDrawableRes());
        // Scheduled appointments keep the info icon's space but hide the icon.
        if (appointment.getAppointmentStatusId() == TelekardiaEnums.AppointmentStatus.Scheduled.getId()) {
            infoIcon.setVisibility(View.INVISIBLE);
        }
        // Wired straight to showAboutDialog, so this click bypasses onClick.
        infoIcon.setOnClickListener(this::showAboutDialog);

        // Only completed layouts set showOverread; the summary then binds through
        // bindEncounterSummary.
        if (showOverread) {
            viewModel.fetchEncounterSummary(appointment.getAppointmentId());
            viewModel.getEncounterSummary().observe(getViewLifecycleOwner(), this::bindEncounterSummary);
        }

    }

    @Override
    public void onPermissionResult(boolean granted, AppUtils.PermissionGroup group) {
        // A denial does nothing; only the download and calendar groups have follow-up actions.
        if (granted) {
            if (group.equals(AppUtils.PermissionGroup.DOWNLOAD)) {
                navigateToDownload();
            } else if (group.equals(AppUtils.PermissionGroup.CALENDER)) {
                syncCalendarEvent();
            }
        }
    }

    /**
     * Ticks every second. Under two minutes (120000 ms) the remaining time uses formatDuration,
     * otherwise formatMinutesDuration; for example, 90000 ms uses the former. onFinish hides the
     * card and the join button. Both views must be TextViews because they are cast.
     */
    public void startCountdownTimer(View title, View titleValue, Long durationMillis) {
        countdownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long l) {
                ((TextView) title).setText(StringResIds.countdown_starts_in);
                String countdownText = "";
                if (l <= 1000 * 60 * 2) {
                    countdownText = AppUtils.formatDuration(l);
                } else {
                    countdownText = AppUtils.formatMinutesDuration(l);
                }

                ((TextView) titleValue).setText(countdownText);
            }

            @Override
            public void onFinish() {
                ((TextView) title).setText(StringResIds.countdown_finished);
                ((TextView) titleValue).setText("");
                countdownCard.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Each time the activity is created, the two reschedule flags in its intent are reset to
        // false.
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity().getIntent() != null) {
            getActivity().getIntent().putExtra("arg_is_reschedule", false);
            getActivity().getIntent().putExtra("arg_is_reschedule_from_canceled", false);
        }
    }

    /**
     * Each id check is a separate if rather than else-if, but ids are distinct, so one branch runs
     * per click. The appointment list is read up front for the payment-failed checks.
     */
    @Override
    public void onClick(View view) {
        List<ScheduledAppointmentInfo> allAppointments = viewModel.getScheduledAppointments();
        // Clearing compact mode on any click means later edit-saved results show no snackbar until
        // the flag is set again.
        AppUtils.isCompactMode = false;

        if (view.getId() == ViewIds.close_icon) {
            requireActivity().finish();
        }
        if (view.getId() == ViewIds.view_intake_button) {
            Bundle bundle = new Bundle();
            bundle.putString("source", SOURCE_NAME);
            // The previous-version flag goes in as a Serializable Boolean. The parsed form is
            // attached only when it exists for such appointments.
            bundle.putSerializable("arg_phase_one_appointment_info", appointment.isPreviousVersion());
            if (appointment.isPreviousVersion() && intakeForm != null) {
                bundle.putSerializable("arg_intake_form_information", intakeForm);
            }
            Navigation.findNavController(view).navigate(ViewIds.action_view_intake, bundle);
        }
        if (view.getId() == ViewIds.ecg_review_button) {
            Bundle bundle = new Bundle();
            bundle.putString("appointment_id", appointmentId);
            bundle.putString("over_read_text", overReadNotes);
            bundle.putString("post_summary_text", postSummaryNotes);
            bundle.putString("arg_ekg_status_text", ekgStatusText);
            // The heart-rate id is added only when present, since putInt takes a primitive.
            if (heartRateConditionId != null) {
                bundle.putInt("arg_ekg_status_heart_rate_condition_id", heartRateConditionId);
            }
            bundle.putString("treatment_plan", treatmentPlan);
            bundle.putBoolean("payment", appointment.isPaymentFailed());
            bundle.putString("source", "telekardia");
            bundle.putSerializable("scheduledAppointmentInfo", appointment);
            Navigation.findNavController(view).navigate(ViewIds.action_ekg_review, bundle);
        }

        if (view.getId() == ViewIds.edit_intake_button) {
            Bundle bundle = new Bundle();
            bundle.putString("appointment_id", appointmentId);
            bundle.putString("intake_as_json_string", intakeFormJson);
            bundle.putBoolean("arg_is_from_booking_edit", true);
            bundle.putSerializable("arg_scheduled_appointment", appointment);
            // Starts a fresh booking request before setting its location. Global users use the
            // appointment's country, and others map the region name to its code.
            WelnoNiaAppointment.beginBookAppointment();
            WelnoNiaAppointment.setIsTakingMedication(0);
            if (AppointmentManager.getInstance().getUserConfig().isGlobalUser()) {
                WelnoNiaAppointment.getCurrentRequest().setLocation(appointment.getCountry());
            } else {
                WelnoNiaAppointment.getCurrentRequest().setLocation(regionCodes.get(regionNames.indexOf(appointment.getRegion())));

            }
            Navigation.findNavController(view).navigate(ViewIds.action_edit_intake, bundle);
        }
        if (view.getId() == ViewIds.cancel_button) {
            // Milliseconds until the start are checked against the configured hours. The result
            // and the hours go to the cancel screen under the payment-alert keys.
            long diffCurrentTime = AppUtils.parseTimestampMillis(appointment.getScheduledStartTime()) - System.currentTimeMillis();
            Integer configTime = EncryptedPreferences.getCancelConsultationPaymentAlertMaxTime();
            final boolean shouldShowCancelPaymentAlertDialog = AppUtils.isAtLeastHours(configTime, diffCurrentTime);

            Bundle bundle = new Bundle();
            bundle.putString("appointment_id", appointmentId);
            bundle.putString("source", "cancel");
            bundle.putBoolean("arg_cancel_appointment_without_payment_alert", shouldShowCancelPaymentAlertDialog);
            bundle.putInt("arg_cancel_appointment_payment_alert_time", configTime);

            Navigation.findNavController(view).navigate(ViewIds.action_cancel, bundle);
        }
        if (view.getId() == ViewIds.reschedule_button) {
            //Initialize List
            WelnoNiaAppointment.setIntakeReasonList(appointment.getReasonForVisit());
            long diffCurrentTime = AppUtils.parseTimestampMillis(appointment.getScheduledStartTime()) - System.currentTimeMillis();
            Integer configTime = EncryptedPreferences.getRescheduleConsultationMaxTime();
            // Rescheduling is allowed only when the start is at least the configured hours away.
            // It then navigates through action_cancel with source alert_reschedule_consultation;
            // otherwise a dialog states the limit.
            final boolean shouldReschedule = AppUtils.isAtLeastHours(configTime, diffCurrentTime);
            if (shouldReschedule) {
                WelnoNiaNavigationInfo navigationParameters = new WelnoNiaNavigationInfo();
                navigationParameters.setRescheduleFromScheduled(true);
                navigationParameters.setFromViewDetailsScreen(true);
                navigationParameters.setCurrentAppointment(appointment);

                WelnoNiaAppointment.setClinicianAvailabilitySlotInfo(null);
                Bundle bundle = new Bundle();
                bundle.putString("arg_consultation_start_time", consultationStartTime);
                bundle.putSerializable("arg_navigation_parameters", navigationParameters);
                bundle.putSerializable("arg_scheduled_appointment", appointment);
                bundle.putString("source", "alert_reschedule_consultation");
                //Invoke Navigation here
                Navigation.findNavController(view).navigate(ViewIds.action_cancel, bundle);

            } else {
                String title = getString(StringResIds.reschedule_unavailable_title);
                String message = getString(StringResIds.reschedule_unavailable_format, configTime);
                String buttonTitle = getString(StringResIds.ok);
                ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback", title, message,
                        buttonTitle);
            }

        }
        if (view.getId() == ViewIds.primary_follow_up_button) {
            navigateToFeedback();
        }
        if (view.getId() == ViewIds.secondary_follow_up_button) {
            navigateToFeedback();
        }
        if (view.getId() == ViewIds.view_feedback_button) {
            // Submitted feedback shows a dialog with the submission date when one exists.
            // Otherwise the feedback activity opens with the appointment's details.
            if (appointment.getFeedbackSubmitted()) {
                String feedbackDate = appointment.getFeedbackSubmittedDate();
                String date = "";
                if (feedbackDate != null) {
                    date = AppUtils.formatIsoDateMediumEnglish(feedbackDate) + " " + AppUtils.formatIsoTimeLocalized(requireContext(), feedbackDate);
                }

                String title = getString(StringResIds.feedback_submitted_title);
                String message = getString(StringResIds.feedback_submitted_message);
                String okay = getString(StringResIds.ok);
                ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback", title, message +
                        " " + date, okay);
            } else {
                Intent mIntent = new Intent(requireContext(), TKCollectFeedbackActivity.class);
                mIntent.putExtra("arg_appointment_id", appointmentId);
                mIntent.putExtra("arg_physician_info", physicianInfo);
                mIntent.putExtra("arg_consultation_start_time", consultationStartTime);
                mIntent.putExtra("arg_from_push_notification", false);
                mIntent.putExtra("arg_communication_mode", appointment.getAppointmentChannelTypeId());
                startActivity(mIntent);
            }
        }

        if (view.getId() == ViewIds.follow_up_button) {
            // While AppUtils.isRetryEnabled is set, the follow-up click only shows the
            // active-appointment dialog.
            if (AppUtils.isRetryEnabled) {
                final String title = getString(StringResIds.active_appointment_title);
                final String message = getString(StringResIds.active_appointment_message);
                final String buttonTitle = getString(StringResIds.ok);
                ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback", title, message, buttonTitle);
            } else {
                // A failed payment on any listed appointment takes precedence over booking a
                // follow-up.
                if (AppUtils.hasPaymentFailedAppointment(allAppointments)) {
                    ScheduledAppointmentInfo paymentFailedAppointmentInfo = AppUtils.findPaymentFailedAppointment(allAppointments);
                    openRescheduleFlow(paymentFailedAppointmentInfo);
                } else {
                    // Guest credits check
                    if (AppointmentManager.getInstance().getUserConfig().isGlobalUser() &&
                            AppointmentManager.getInstance().getUserConfig().getGuestCredits() <= 0) {
                        if (getContext() != null)
                            Toast.makeText(getContext(), StringResIds.no_guest_credits, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent2 = new Intent(getActivity(), TKBookAppointmentActivity.class);
                        intent2.putExtra("select_from", "tk_tab");
                        intent2.putExtra("arg_clinician_team_identifier", appointment.getPhysician().getTeamId());
                        intent2.putExtra("arg_clinician_member_identifier", appointment.getPhysician().getMemberId());
                        intent2.putExtra("arg_is_follow_up_appointment", true);
                        intent2.putExtra("arg_previous_appointment_id", appointment.getAppointmentId());
                        startActivity(intent2);
                    }
                }
            }
        }
        // Both reschedule buttons share this path, which previous-version appointments skip
        // entirely. Any active appointment blocks it with a dialog.
        if ((view.getId() == ViewIds.reschedule_canceled_button || view.getId() == ViewIds.reschedule_completed_button) && !appointment.isPreviousVersion()) {
            if (!AppointmentManager.getInstance().getActiveAppointments().isEmpty()) {
                final String title = getString(StringResIds.active_appointment_title);
                final String message = getString(StringResIds.active_appointment_message);
                final String buttonTitle = getString(StringResIds.ok);
                ((BaseDialogActivity) requireActivity()).showErrorDialog("feedback", title, message, buttonTitle);
            } else {

                if (AppUtils.hasPaymentFailedAppointment(allAppointments)) {
                    ScheduledAppointmentInfo paymentFailedAppointmentInfo = AppUtils.findPaymentFailedAppointment(allAppointments);
                    openCancelRescheduleFlow(paymentFailedAppointmentInfo);
                } else {
                    // Guest credits check
                    if (AppointmentManager.getInstance().getUserConfig().isGlobalUser() &&
                            AppointmentManager.getInstance().getUserConfig().getGuestCredits() <= 0) {
                        if (getContext() != null)
                            Toast.makeText(getContext(), StringResIds.no_guest_credits, Toast.LENGTH_SHORT).show();
                    } else {
                        WelnoNiaNavigationInfo navigationParameters = new WelnoNiaNavigationInfo();
                        navigationParameters.setRescheduleFromScheduled(true);
                        navigationParameters.setRescheduleFromCanceled(true);
                        navigationParameters.setFromViewDetailsScreen(true);
                        navigationParameters.setCurrentAppointment(appointment);

                        Bundle bundle = new Bundle();
                        bundle.putString("arg_consultation_start_time", consultationStartTime);
                        bundle.putSerializable("arg_navigation_parameters", navigationParameters);
                        bundle.putSerializable("arg_scheduled_appointment", appointment);
                        bundle.putString("source", "alert_reschedule_consultation");
                        //Invoke Navigation here
                        Navigation.findNavController(view).navigate(ViewIds.action_cancel, bundle);

                    }
                }
            }
        }
        if (view.getId() == ViewIds.join_button) {
            Intent intent = new Intent(requireContext(), TKWaitingRoomActivity.class);
            intent.putExtra("scheduled_appointment_info", appointment);
            intent.putExtra("isFromHome", true);
            requireContext().startActivity(intent);
        }

        if (view.getId() == ViewIds.add_to_calendar_text) {
            // If permission is already granted, sync starts now; otherwise onPermissionResult
            // starts it after a grant.
            if (ensurePermissions(AppUtils.PermissionGroup.CALENDER)) {
                syncCalendarEvent();
            }

        }
        if (view.getId() == ViewIds.ecg_detail_layout) {
            Bundle bundle = new Bundle();
            EcgRecordDetail ecgRecordDetail = AppointmentManager.getInstance().getEcgRecordDetail();
            if (ecgRecordDetail != null) {
                bundle.putSerializable("ekg_record", ecgRecordDetail);
                Navigation.findNavController(view).navigate(ViewIds.action_view_detail, bundle);
            } else
                Timber.tag("View detail").d("No ECG detail found");
        }
        // Opens the retry-payment activity and finishes this one, so returning does not come back
        // to this screen.
        if (view.getId() == ViewIds.retry_payment_button) {
            WelnoNiaNavigationInfo navigationParameters = new WelnoNiaNavigationInfo();
            navigationParameters.setRetryPayment(true);
            navigationParameters.setFromViewDetailsScreen(true);
            navigationParameters.setCurrentAppointment(appointment);
            Intent intent = new Intent(getActivity(), RetryPaymentActivity.class);
            intent.putExtra("arg_navigation_parameters", navigationParameters);
            intent.putExtra("arg_scheduled_appointment", appointment);
            startActivity(intent);
            requireActivity().finish();
        }
        if (view.getId() == ViewIds.overread_card) {
            //create OverReadDataItem and pass it to the data source
            OverreadDataItem overReadDataItem;
            // Only the first over-read result's record id is real. The other fields are empty or
            // default values handed to openAnalysisReport.
            OverreadData overreadData = new OverreadData(appointment.getOverreadResults().get(0).getCrEkgRecordId(),
                    "", new Date(), "", EcgRecordDetail.ECGDateType.EKG_UNKNOWN);
            overReadDataItem = new OverreadDataItem("", false, overreadData);

            AppointmentManager.getInstance().getDataSource().openAnalysisReport(overReadDataItem);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_view_upcoming_appointment_details, container, false);
        // Clears any ECG record left from an earlier screen before this appointment's record
        // loads.
        AppointmentManager.getInstance().setEcgRecordDetail(null);

        bindCloseButton(root);
        bindViews(root);
        // Without a context or resources, both region lists stay empty.
        if (getContext() != null && getContext().getResources() != null) {
            regionCodes = Arrays.asList(getContext().getResources().getStringArray(ArrayIds.region_codes));
            regionNames = Arrays.asList(getContext().getResources().getStringArray(ArrayIds.region_names));
        }
        viewModel = new ViewModelProvider(this).get(ViewUpcomingAppointmentDetailsViewModel.class);
        reportsViewModel = new ViewModelProvider(this).get(CRReportsListViewModel.class);
        String appointmentId = requireActivity().getIntent().getStringExtra("arg_current_appointment_id");
        ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.loading));
        // The fetch comes before the observer. LiveData hands its latest value to an observer
        // added later, so the result is not lost.
        viewModel.fetchAppointment(appointmentId);
        viewModel.getAppointment().observe(getViewLifecycleOwner(), res -> onAppointmentLoaded(root, res));
        viewModel.getAppointmentError().observe(getViewLifecycleOwner(), this::onAppointmentError);
        NavBackStackEntry backStackEntry = NavHostFragment.findNavController(this).getCurrentBackStackEntry();
        // Fails fast if the nav controller has no current entry, because the saved-state handle
        // below needs one.
        Objects.requireNonNull(backStackEntry);
        // The edit screens report the saved section back through this key in the current entry's
        // saved state.
        backStackEntry.getSavedStateHandle().<TelekardiaEnums.BookingSection>getLiveData("arg_edit_type_saved")
                .observe(getViewLifecycleOwner(), this::onEditTypeSaved);

        return root;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks that would otherwise keep updating this view's TextViews.
        cancelCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, and that case is ignored
        // here.
        try {
            requireContext().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            // already unregistered
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter f = new IntentFilter("com.evdabex.kardia.refresh");

        // From Android 13, a receiver registered at runtime must declare its export state.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(refreshReceiver,
                    f,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(refreshReceiver, f);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
