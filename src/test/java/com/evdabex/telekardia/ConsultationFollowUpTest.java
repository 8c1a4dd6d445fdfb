package com.evdabex.telekardia;

import static com.evdabex.telekardia.TeleHealthPatient.await;
import static com.evdabex.telekardia.TeleHealthPatient.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.StringResIds;
import app.attrs.ViewIds;

import com.evdabex.aliveecg.AppLaunch;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.sharing.PdfPageReader;
import com.evdabex.fcm.FCMService;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.telekardia.ui.download.PreviewDownloadReportActivity;
import com.evdabex.telekardia.ui.feedback.CollectFeedbackFragment;
import com.evdabex.telekardia.ui.feedback.CollectFeedbackViewModel;
import com.evdabex.telekardia.ui.payment.retry.RetryPaymentActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import consultations.AppointmentsTabFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What follows a consultation: its report, the patient's feedback, a failed payment, and the appointment's notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class, shadows = PdfPageReader.class)
public class ConsultationFollowUpTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    /** A video consultation with the cardiologist at the given hour tomorrow, booked with a plan credit or by card (never charged here), and closed by the clinician. */
    private static String completed(TeleHealthPatient patient, int hour, boolean withCredit) throws Exception {
        String id = patient.bookOnServer(TeleHealthPatient.tomorrowAt(hour), withCredit);
        patient.clinic.completeConsultation(id, "Sinus rhythm throughout", "No change to medication", "Normal");
        return id;
    }

    /** Taps a view of the card of the one past consultation on the care tab, and brings up the screen that it opens. */
    private static <T extends Activity> T fromPastCard(TeleHealthPatient patient, int view, Class<T> screen) throws InterruptedException {
        AppointmentsTabFragment tab = patient.openCareTab();
        Screens.tap(TeleHealthPatient.card(tab, ViewIds.pastList).findViewById(view));
        return Screens.open(screen, tab.requireActivity());
    }

    /** Waits until the feedback screen of a nav host activity has its survey's questions from the service. */
    private static void awaitSurvey(TKNavHostActivity screen) throws InterruptedException {
        await(() -> {
            NavHostFragment host = (NavHostFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.navHostFragment);
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            return shown instanceof CollectFeedbackFragment
                    && new ViewModelProvider(shown).get(CollectFeedbackViewModel.class).getSurvey().getValue() != null;
        });
    }

    @Test
    public void reportOfACompletedConsultationIsDownloadedAndPreviewed() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        patient.grantCredits(1);
        String id = completed(patient, 9, true);
        PreviewDownloadReportActivity preview = fromPastCard(patient, ResourceIds.container, PreviewDownloadReportActivity.class);

        LinearLayout pages = await(() -> preview.findViewById(ViewIds.infoLayout));
        await(() -> pages.getChildCount() == 1);
        String report = new String(Files.readAllBytes(new File(preview.getCacheDir(), "Welnonia-report-preview-" + id + ".pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(report, report.contains("Summary: Sinus rhythm throughout"));
    }

    @Test
    public void feedbackAfterAConsultationIsKeptWithIt() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        completed(patient, 10, false);
        TKViewAppointmentDetailsActivity details = fromPastCard(patient, ResourceIds.payButton, TKViewAppointmentDetailsActivity.class);
        View feedbackButton = await(() -> details.findViewById(ViewIds.view_feedback_button));
        assertEquals("", Screens.placeholders(details.getWindow().getDecorView()));
        // None of the scheduled state's controls.
        assertFalse(details.findViewById(ViewIds.cancel_button).isShown() || details.findViewById(ViewIds.reschedule_button).isShown());
        Screens.tap(feedbackButton);
        TKCollectFeedbackActivity feedback = Screens.open(TKCollectFeedbackActivity.class, details);

        awaitSurvey(feedback);
        ((Spinner) feedback.findViewById(ViewIds.ratingSpinner)).setSelection(7);
        ((EditText) feedback.findViewById(ViewIds.firstAnswerInput)).setText("A clear explanation");
        ((EditText) feedback.findViewById(ViewIds.secondAnswerInput)).setText("Nothing");
        ((EditText) feedback.findViewById(ViewIds.thirdAnswerInput)).setText("Thanks");
        Screens.tap(feedback.findViewById(ViewIds.submitButton));
        await(() -> feedback.findViewById(ViewIds.done_button));

        JsonObject kept = patient.clinic.appointmentsOf(patient.publicId).get(0);
        assertTrue(kept.get("isFeedbackSubmitted").getAsBoolean());
        assertEquals("[{\"answer\":\"8\",\"questionId\":\"q-recommend\"},{\"answer\":\"A clear explanation\",\"questionId\":\"q-liked\"},"
                + "{\"answer\":\"Nothing\",\"questionId\":\"q-better\"},{\"answer\":\"Thanks\",\"questionId\":\"q-other\"}]",
                kept.getAsJsonObject("feedback").get("userResponse").toString());
    }

    @Test
    public void retriedCardPaymentStaysUnpaid() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        completed(patient, 11, false);
        RetryPaymentActivity retry = fromPastCard(patient, ResourceIds.headerButton, RetryPaymentActivity.class);
        // No credits: the card is the one way to pay.
        await(() -> retry.<View>findViewById(ViewIds.control_button)).performClick();
        await(() -> retry.<View>findViewById(ViewIds.btnAction)).performClick();

        String failed = retry.getString(StringResIds.paymentFailedMessage);
        await(() -> texts(retry.getWindow().getDecorView()).contains(failed));
        assertFalse(patient.clinic.appointmentsOf(patient.publicId).get(0).get("paymentPaidStatus").getAsBoolean());
    }

    @Test
    public void paymentRetriedWithACreditIsPaidAndItsScreenTurnedWhileClosingStaysUp() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        patient.grantCredits(1);
        completed(patient, 11, false);
        RetryPaymentActivity retry = fromPastCard(patient, ResourceIds.headerButton, RetryPaymentActivity.class);
        await(() -> retry.<CompoundButton>findViewById(R.id.creditsToggle)).setChecked(true);
        retry.findViewById(R.id.progress_action_button).performClick();
        await(() -> retry.findViewById(R.id.payableValue) != null && retry.findViewById(R.id.progress_action_button) != null);
        retry.findViewById(R.id.progress_action_button).performClick();
        // Done: the appointments reload before the screen closes; the screen turns meanwhile.
        await(() -> retry.<View>findViewById(ViewIds.appointmentButton)).performClick();
        retry.recreate();
        Settle.briefly();
        assertTrue(patient.clinic.appointmentsOf(patient.publicId).get(0).get("paymentPaidStatus").getAsBoolean());
    }

    /** The service's push message asking for the consultation's feedback, as the app receives it; the notification that it posts. */
    private static Notification feedbackPush(String appointmentId) {
        Bundle data = new Bundle();
        data.putString("category", "WelnoniaAppointmentNotification");
        data.putString("click_action", "FEEDBACK");
        data.putString("appointmentId", appointmentId);
        data.putString("title", "Your consultation");
        data.putString("body", "Tell us how it went");
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void feedbackNotificationOpensTheConsultationsFeedback() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        Notification shown = feedbackPush(completed(patient, 9, false));

        TKPushNotificationManagerActivity screen = Robolectric.buildActivity(TKPushNotificationManagerActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        awaitSurvey(screen);
        assertEquals("Dr. Dana Kim", ((TextView) screen.findViewById(ViewIds.physicianDetails)).getText().toString());
        Screens.tap(screen.findViewById(ViewIds.submitButton));
        Screens.tap(await(() -> screen.<View>findViewById(ViewIds.done_button)));
        // From a notification, done only closes the screen.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void feedbackNotificationWhileTheAppIsClosedOpensTheFeedbackThroughTheAppsStart() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web.get());
        String id = completed(patient, 10, false);
        // The app's process runs in the background.
        ActivityManager.RunningAppProcessInfo process = AppLaunch.inBackground();
        Notification shown = feedbackPush(id);
        // A tap brings the app to the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        MainActivity main = AppLaunch.toMain(shadowOf(shown.contentIntent).getSavedIntent());
        TKPushNotificationManagerActivity screen = Screens.open(TKPushNotificationManagerActivity.class, main);
        awaitSurvey(screen);
        assertEquals("Dr. Dana Kim", ((TextView) screen.findViewById(ViewIds.physicianDetails)).getText().toString());
    }
}
