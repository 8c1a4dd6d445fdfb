package com.evdabex.telekardia;

import static com.evdabex.telekardia.TeleHealthPatient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;
import app.booking.AppointmentSummaryFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.fcm.FCMService;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.telecommunication.video.TCVideoCallActivity;
import com.evdabex.telekardia.ui.intakeform.HealthDetailsReviewFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import consultations.AppointmentsTabFragment;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The jobs on a booked appointment (details, cancel, reschedule, validation, intake form, waiting room), against the telehealth stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class AppointmentJobsTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void detailsShowTheAppointmentAndCancelIt() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        patient.grantCredits(1);
        patient.bookOnServer(inDaysAt(patient, 3, 9), true);

        TKViewAppointmentDetailsActivity details = patient.openDetails();
        TextView physician = shownView(details, ViewIds.physician_name_text);
        await(() -> physician.getText().length() > 0);
        assertEquals("Dr. Dana Kim", physician.getText().toString());
        // Other states' views, and texts that the code sets only in some states, don't show their layout's placeholders.
        assertEquals("", Screens.placeholders(shown(details).requireView()));

        Screens.tap(shownView(details, ViewIds.cancel_button));
        View cancel = dialogView(details, ViewIds.primaryButton);
        // Three days ahead, past the payment alert's hours: the plain cancel dialog has its title, message and buttons.
        assertFalse(TeleHealthPatient.texts(cancel.getRootView()).contains(""));
        Screens.tap(cancel);

        await(() -> patient.clinic.appointmentsOf(patient.publicId).get(0).get("appointmentStatusId").getAsInt() == 5);
        // Opened again, the canceled appointment shows neither the scheduled state's controls nor a failed payment.
        AppointmentsTabFragment tab = patient.openCareTab();
        RecyclerView past = tab.requireView().findViewById(ViewIds.pastList);
        View row = await(() -> past.getChildCount() == 1 ? past.getChildAt(0) : null);
        // Its past row offers no completed visit's report.
        assertFalse(TeleHealthPatient.texts(row).contains(details.getString(R.string.viewReport)));
        Screens.tap(row.findViewById(R.id.payButton));
        TKViewAppointmentDetailsActivity canceled = Screens.open(TKViewAppointmentDetailsActivity.class, tab.requireActivity());
        TextView status = shownView(canceled, ViewIds.status_text);
        await(() -> status.getText().length() > 0);
        View shown = shown(canceled).requireView();
        assertFalse(shown.findViewById(ViewIds.cancel_button).isShown() || shown.findViewById(ViewIds.reschedule_button).isShown()
                || shown.findViewById(ViewIds.action_layout).isShown() || TeleHealthPatient.texts(shown).contains("Scheduled for"));
    }

    @Test
    public void memberRescheduleMovesTheAppointmentToTheSlotChosen() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        // A member: the review's Confirm leads to the payment step (the rebooking below takes a non-member's way).
        patient.joinKardiaCarePlus(2);
        patient.bookOnServer(inDaysAt(patient, 3, 10));

        TKViewAppointmentDetailsActivity details = patient.openDetails();
        Screens.tap(shownView(details, ViewIds.reschedule_button));
        Screens.tap(dialogView(details, ViewIds.primaryButton));
        TKRescheduleAppointmentActivity reschedule = Screens.open(TKRescheduleAppointmentActivity.class, details);
        RecyclerView slots = shownView(reschedule, ViewIds.scheduled_recycler);
        // The slots open on today; the clinician's next day is tomorrow.
        Screens.tap(shownView(reschedule, ViewIds.next_arrow));
        await(() -> slots.getChildCount() > 2);
        // The day's times alone: not today's empty state.
        assertFalse(Screens.texts(shown(reschedule).requireView()).contains(reschedule.getString(R.string.no_slots_button)));
        String chosen = String.join(" ", TeleHealthPatient.texts(slots.getChildAt(1)));
        Screens.touchRow(slots, slots.getChildAt(1));
        View book = shownView(reschedule, ViewIds.secondary_button);
        await(book::isEnabled);
        Screens.tap(book);
        Screens.tap(shownView(reschedule, R.id.confirm));
        // Paid with a credit of the plan.
        ((CompoundButton) shownView(reschedule, R.id.creditsToggle)).setChecked(true);
        shownView(reschedule, R.id.control_button).performClick();
        shownView(reschedule, R.id.progress_action_button).performClick();
        shownView(reschedule, R.id.physicianTextId);

        JsonObject kept = patient.clinic.appointmentsOf(patient.publicId).get(0);
        assertTrue(chosen.contains(timeOf(kept)));
        assertEquals(LocalDate.now().plusDays(1), Instant.ofEpochMilli(kept.get("start").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate());
        assertTrue(TeleHealthPatient.texts(shown(reschedule).requireView()).contains("Appointment rescheduled"));
    }

    @Test
    public void clinicianCancelNotificationValidatesAndRebooksTheAppointment() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        patient.grantCredits(2);
        String id = patient.bookOnServer(inDaysAt(patient, 3, 11), true);
        patient.clinic.cancelByClinician(id);
        patient.openCareTab();

        Map<String, String> push = new HashMap<>();
        push.put("category", "WelnoniaAppointmentNotification");
        push.put("click_action", "PHYSICIAN_CANCEL");
        push.put("appointmentId", id);
        push.put("title", "Appointment canceled");
        push.put("body", "Your clinician canceled the appointment.");
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage.Builder("tele").setData(push).build());
        // The app is in the foreground: the notification opens its screen at once.
        Intent opened = startedScreen(TKAppointmentValidationActivity.class);
        TKAppointmentValidationActivity validation = Robolectric.buildActivity(TKAppointmentValidationActivity.class, opened).setup().get();
        View reschedule = await(() -> {
            Fragment dialog = validation.getSupportFragmentManager().findFragmentByTag("PUSH_NOTIFICATION_CANCEL_RESCHEDULE");
            return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(ViewIds.primaryButton);
        });
        reschedule.performClick();

        Intent rebook = startedScreen(TKRescheduleAppointmentActivity.class);
        assertEquals(id, rebook.getStringExtra("arg_appointment_id"));
        // Rebooked on the clinician's first slot tomorrow, with the plan's other credit.
        TKRescheduleAppointmentActivity rebooking = Robolectric.buildActivity(TKRescheduleAppointmentActivity.class, rebook).setup().get();
        RecyclerView slots = shownView(rebooking, ViewIds.scheduled_recycler);
        Screens.tap(shownView(rebooking, ViewIds.next_arrow));
        await(() -> slots.getChildCount() > 2);
        String chosen = String.join(" ", TeleHealthPatient.texts(slots.getChildAt(0)));
        Screens.touchRow(slots, slots.getChildAt(0));
        View book = shownView(rebooking, ViewIds.secondary_button);
        await(book::isEnabled);
        Screens.tap(book);
        Screens.tap(shownView(rebooking, R.id.confirm));
        ((CompoundButton) shownView(rebooking, R.id.creditsToggle)).setChecked(true);
        shownView(rebooking, R.id.control_button).performClick();
        shownView(rebooking, R.id.progress_action_button).performClick();
        Screens.tap(shownView(rebooking, ViewIds.primaryButtonId));

        List<JsonObject> kept = patient.clinic.appointmentsOf(patient.publicId);
        assertEquals(2, kept.size());
        assertTrue(chosen.contains(timeOf(kept.get(1))));
        assertTrue(kept.get(1).get("paymentPaidStatus").getAsBoolean());
        // The new appointment's intake form follows.
        assertEquals(kept.get(1).get("appointmentId").getAsString(), startedScreen(AppointmentIntakeFormActivity.class).getStringExtra("arg_appointment_id"));
    }

    @Test
    public void waitingRoomJoinsTheCallThatTheClinicianStarts() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        patient.grantCredits(1);
        String id = patient.bookOnServer(TeleHealthPatient.tomorrowAt(11), true);
        patient.clinic.startConsultation(id, "conversation-1", "chat-token", "video-key", "video-session", "video-token");

        AppointmentsTabFragment tab = patient.openCareTab();
        RecyclerView upcoming = tab.requireView().findViewById(ViewIds.upcomingList);
        View row = await(() -> upcoming.getChildCount() == 1 ? upcoming.getChildAt(0) : null);
        TextView action = row.findViewById(ViewIds.actionButton);
        assertEquals("Join", action.getText().toString());
        Screens.tap(action);
        TKWaitingRoomActivity room = Screens.open(TKWaitingRoomActivity.class, tab.requireActivity());
        TextView physician = shownView(room, ViewIds.txt_name);
        assertEquals("Dr. Dana Kim", physician.getText().toString());
        // Tomorrow's visit is far off: no countdown, nor its placeholders.
        assertFalse(Screens.texts(shown(room).requireView()).contains("Countdown"));
        View join = await(() -> {
            for (Fragment f : shown(room).getChildFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null) {
                    return f.getView().findViewById(com.evdabex.telecommunication.ViewIds.idSubscriberContainer);
                }
            }
            return null;
        });
        join.performClick();

        Intent call = startedScreen(TCVideoCallActivity.class);
        assertEquals("Dr. Dana Kim", call.getStringExtra("arg_tele_connect_session_display_name"));
        assertEquals("Ann Lee", call.getStringExtra("arg_tele_connect_session_my_display_name"));
        // The visit in progress: its details show no scheduled visit's "Scheduled for".
        Screens.tap(row.findViewById(ViewIds.viewDetailsButton));
        TKViewAppointmentDetailsActivity details = Screens.open(TKViewAppointmentDetailsActivity.class, tab.requireActivity());
        TextView status = shownView(details, ViewIds.status_text);
        await(() -> status.getText().length() > 0);
        assertFalse(TeleHealthPatient.texts(shown(details).requireView()).contains("Scheduled for"));
    }

    @Test
    public void intakeFormKeepsTheHealthHistoryAnswered() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        patient.grantCredits(1);
        String id = patient.bookOnServer(inDaysAt(patient, 4, 10), true);
        AppointmentsTabFragment tab = patient.openCareTab();

        // As the confirmation of a rebooked appointment opens it, for a patient without health details.
        Intent intake = new Intent(tab.requireActivity(), AppointmentIntakeFormActivity.class).putExtra("arg_appointment_id", id);
        AppointmentIntakeFormActivity form = Robolectric.buildActivity(AppointmentIntakeFormActivity.class, intake).setup().get();
        Screens.tap(shownView(form, ViewIds.startButton));
        // Medical history: high blood pressure; then no social history, heart disease in the family and no surgical history.
        for (String answer : new String[]{"High blood pressure", "None", "Heart disease", "None"}) {
            Fragment step = await(() -> shown(form) instanceof AppointmentSummaryFragment && shown(form).getView() != null ? shown(form) : null);
            RecyclerView list = await(() -> {
                RecyclerView rows = (RecyclerView) Screens.first(step.requireView(), RecyclerView.class::isInstance);
                return rows != null && rows.getChildCount() > 0 ? rows : null;
            });
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TeleHealthPatient.texts(list.getChildAt(i)).contains(answer)) {
                    Screens.tap(Screens.first(list.getChildAt(i), View::hasOnClickListeners));
                }
            }
            if (answer.equals("Heart disease")) {
                // The condition's family member field opens the member picker: mother and father.
                TextView members = list.getChildAt(0).findViewById(ViewIds.member_dropdown);
                Screens.tap(members);
                RecyclerView picks = await(() -> {
                    for (Fragment f : host(form).getChildFragmentManager().getFragments()) {
                        if (f instanceof DialogFragment && f.getView() != null) {
                            return f.getView().<RecyclerView>findViewById(ViewIds.multi_select_list);
                        }
                    }
                    return null;
                });
                await(() -> picks.getChildCount() == 2);
                Screens.tap(picks.getChildAt(0));
                Screens.tap(picks.getChildAt(1));
                Screens.tap(picks.getRootView().findViewById(ViewIds.done_button));
                await(() -> members.getText().toString().equals("Mother, Father"));
            }
            View next = step.requireView().findViewById(ViewIds.nextButton);
            await(next::isEnabled);
            Screens.tap(next);
        }
        Fragment review = await(() -> shown(form) instanceof HealthDetailsReviewFragment && shown(form).getView() != null ? shown(form) : null);
        Screens.tap(review.requireView().findViewById(ViewIds.nextButton));

        await(form::isFinishing);
        JsonObject kept = patient.clinic.healthDetailsOf(patient.publicId);
        assertTrue(kept.getAsJsonArray("medicalHistory").get(0).getAsJsonObject().get("selected").getAsBoolean());
        JsonObject family = kept.getAsJsonArray("familyHistory").get(0).getAsJsonObject();
        assertTrue(family.get("selected").getAsBoolean());
        assertEquals("[1,2]", family.get("selectedMembers").toString());
    }

    /** The intent of the next screen of that class that the app starts. */
    private static Intent startedScreen(Class<?> screen) throws InterruptedException {
        return await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next;
        });
    }

    /** An appointment's start as a time slot shows it. */
    private static String timeOf(JsonObject appointment) {
        return Instant.ofEpochMilli(appointment.get("start").getAsLong()).atZone(ZoneId.systemDefault())
                .format(java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.ENGLISH));
    }

    /** A day of the clinician's availability (9 to 12), the given number of days on, and its hour. */
    private static Instant inDaysAt(TeleHealthPatient patient, int days, int hour) {
        LocalDate day = LocalDate.now().plusDays(days);
        patient.clinic.addAvailability("kim", day.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant(),
                day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant();
    }

    /** A screen's navigation host (the intake form has its own). */
    private static NavHostFragment host(FragmentActivity screen) {
        Fragment host = screen.getSupportFragmentManager().findFragmentById(ViewIds.navHostFragment);
        return (NavHostFragment) (host != null ? host : screen.getSupportFragmentManager().findFragmentById(R.id.intakeFormNavHost));
    }

    /** The fragment that a screen's navigation host shows now. */
    private static Fragment shown(FragmentActivity screen) {
        return host(screen).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A view of the fragment shown now, once it shows it. */
    private static <V extends View> V shownView(FragmentActivity screen, int id) throws InterruptedException {
        return await(() -> shown(screen) == null || shown(screen).getView() == null ? null : shown(screen).getView().<V>findViewById(id));
    }

    /** A view of the dialog that the screen's navigation shows now. */
    private static <V extends View> V dialogView(FragmentActivity screen, int id) throws InterruptedException {
        return await(() -> {
            for (Fragment f : host(screen).getChildFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null) {
                    return f.getView().<V>findViewById(id);
                }
            }
            return null;
        });
    }
}
