package com.evdabex.telekardia;

import static com.evdabex.telekardia.TeleHealthPatient.await;
import static com.evdabex.telekardia.TeleHealthPatient.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;
import app.res.Ids;

import com.evdabex.sync.OfflineRecording;
import com.evdabex.sync.Screens;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.ui.reasonforvisit.ReasonForVisitAdapter;
import com.evdabex.telekardia.utils.AppUtils;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.TimeZone;

import consultations.AppointmentsTabFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import standin.web.WebAppStandIn;

/** The telehealth appointments of a patient, against the telehealth service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TeleHealthAppointmentsTest {

    // One server for the class, as for one run of the app: the app keeps its service clients.
    private static WebAppStandIn web;

    @BeforeClass
    public static void startServer() throws Exception {
        web = new WebAppStandIn();
        System.setProperty("app_server", web.getUrl());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("app_server");
        web.close();
    }

    /** The app keeps the health details that a booking step loads for the process; the next test's patient starts without them. */
    @After
    public void forgetHealthDetails() {
        WelnoNiaAppointment.endAddHealthDetails();
    }

    @Test
    public void careTabListsTheBookedAppointmentWithItsClinician() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web);
        // The first hour: the class's bookings in the app take the third free slot.
        patient.bookOnServer(TeleHealthPatient.tomorrowAt(9));

        AppointmentsTabFragment tab = patient.openCareTab();

        RecyclerView upcoming = tab.requireView().findViewById(ViewIds.upcomingList);
        await(() -> upcoming.getChildCount() == 1);
        String row = String.join(" ", texts(upcoming.getChildAt(0)));
        assertTrue(row, row.contains("Kim") && row.contains("See appointment details"));
        assertEquals("", Screens.placeholders(upcoming.getChildAt(0)));
        // Views of other states stay hidden: the row's payment-failed text, the tab's summary card.
        assertFalse(upcoming.getChildAt(0).findViewById(ViewIds.paymentFailedText).isShown() || tab.requireView().findViewById(ViewIds.action_card).isShown());
    }

    @Test
    public void bookingStepsKeepAnAppointmentPaidWithACredit() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web);
        patient.grantCredits(2);
        TKBookAppointmentActivity book = toPaymentOptions(patient);
        // The payment options alone: none of the EKG notice's buttons.
        String options = String.join(" ", texts(shown(book).requireView()));
        assertFalse(options, options.contains("Record an EKG") || options.contains("Not now"));
        ((CompoundButton) step(book, R.id.creditsToggle)).setChecked(true);
        tapOn(book, R.id.progress_action_button, null);
        readable(book, R.id.payableValue);
        // The order summary, that the credit pays ($0.00), charges no card.
        String order = String.join(" ", texts(shown(book).requireView()));
        assertTrue(order, order.contains(book.getString(R.string.creditsPaidText)) && !order.contains("Your card is charged"));
        // With the app's notifications off, the confirmation opens their settings two seconds on.
        NotificationManager notifications = book.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        tapOn(book, R.id.progress_action_button, R.id.physicianTextId);

        List<JsonObject> kept = patient.clinic.appointmentsOf(patient.publicId);
        assertEquals(1, kept.size());
        assertEquals("kim", kept.get(0).getAsJsonObject("physician").get("memberId").getAsString());
        assertEquals("Palpitations or an irregular heartbeat", kept.get(0).get("visitReason").getAsString());
        assertTrue(kept.get(0).get("paymentPaidStatus").getAsBoolean());
        assertEquals("Dr. Dana Kim", ((TextView) step(book, R.id.physicianTextId)).getText().toString());
        // The mode step's default, the catalog's first mode, is the one booked and the one the confirmation names.
        assertEquals(2, kept.get(0).get("appointmentChannelTypeId").getAsInt());
        assertEquals("Audio call", ((TextView) step(book, R.id.communicationTextId)).getText().toString());
        // Added to the phone's calendar, the event names the phone's time zone by its id.
        shadowOf(book.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Screens.tap(step(book, ViewIds.calendarButtonId));
        List<ShadowContentResolver.InsertStatement> events = shadowOf(book.getContentResolver()).getInsertStatements();
        assertEquals(TimeZone.getDefault().getID(), events.get(events.size() - 1).getContentValues().getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        // The screen turned before then, the new one opens them.
        book.recreate();
        Settle.briefly();
        shadowOf(notifications).setNotificationsEnabled(true);
        // Its details, from the care tab's row, name the reason chosen.
        TKViewAppointmentDetailsActivity details = patient.openDetails();
        await(() -> texts(details.getWindow().getDecorView()).contains("Palpitations or an irregular heartbeat"));
    }

    @Test
    public void ekgVisitIsBookedWithTheRecordingChosen() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web);
        patient.grantCredits(1);
        // Two recordings made on the phone a second apart, so that their order by time is sure, which the app
        // uploads when it starts.
        String recording = OfflineRecording.save().uuid;
        Thread.sleep(1100);
        String newer = OfflineRecording.save().uuid;
        patient.openCareTab();
        await(() -> AppUtils.findEcgRecord(recording).serverId != null && AppUtils.findEcgRecord(newer).serverId != null);
        TKBookAppointmentActivity book = toPaymentOptions(patient, 0);
        ((CompoundButton) step(book, R.id.creditsToggle)).setChecked(true);
        tapOn(book, R.id.progress_action_button, null);
        tapOn(book, R.id.progress_action_button, R.id.physicianTextId);

        List<JsonObject> kept = patient.clinic.appointmentsOf(patient.publicId);
        assertEquals(1, kept.size());
        assertEquals("Review my EKG recording", kept.get(0).get("visitReason").getAsString());
        assertEquals(AppUtils.findEcgRecord(recording).serverId,
                kept.get(0).getAsJsonArray("ekgResults").get(0).getAsJsonObject().get("ekgRecordId").getAsString());
        // Once the clinician closes the visit, its summary report labels the recording's heart rate.
        patient.clinic.completeConsultation(kept.get(0).get("appointmentId").getAsString(), "Sinus rhythm throughout", "No change to medication", "Normal");
        AppointmentsTabFragment tab = patient.openCareTab();
        Screens.tap(TeleHealthPatient.card(tab, ViewIds.pastList).findViewById(R.id.payButton));
        ActivityController<TKViewAppointmentDetailsActivity> shown = Robolectric.buildActivity(TKViewAppointmentDetailsActivity.class,
                TeleHealthPatient.started(tab.requireActivity())).setup();
        TKViewAppointmentDetailsActivity details = shown.get();
        await(() -> details.<TextView>findViewById(ViewIds.ecg_date_text).getText().length() > 0);
        details.findViewById(ViewIds.ecg_review_button).performClick();
        await(() -> details.findViewById(ViewIds.tv_heart_rate_label) != null);
        assertEquals(List.of(details.getString(R.string.heart_rate_label)), texts(details.findViewById(ViewIds.tv_heart_rate_label)));
        // Its recording's graph; left and come back to, the screen still shows the one graph.
        details.findViewById(ViewIds.layout_ecg_detail).performClick();
        ViewGroup graph = await(() -> details.findViewById(ViewIds.ecgGraphContainer));
        await(() -> graph.getChildCount() == 1);
        shown.pause().stop().restart().start().resume();
        Settle.briefly();
        assertEquals(1, graph.getChildCount());
    }

    @Test
    public void confirmAndPayWithNoCreditTakesACardWhoseDeclinedPaymentLeavesTheAppointmentUnpaid() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web);
        TKBookAppointmentActivity book = toPaymentOptions(patient);
        // No credit left: the card is the one way to pay, and confirm and pay asks for one.
        tapOn(book, R.id.control_button, ViewIds.btnAction);
        tapOn(book, ViewIds.btnAction, R.id.cardNumberEdit);
        ((EditText) step(book, R.id.cardNumberEdit)).setText("4111111111111111");
        ((EditText) step(book, R.id.expiryEdit)).setText("12/39");
        ((EditText) step(book, R.id.cvvEdit)).setText("123");
        ((EditText) step(book, R.id.postalCodeEdit)).setText("94107");
        tapOn(book, R.id.payButton, ViewIds.btnAction);
        assertTrue(((TextView) step(book, R.id.txvInfo15)).getText().toString().contains("1111"));
        readable(book, R.id.txvInfo15, R.id.txvInfo16, R.id.payableValue);
        // With no plan price, the order's confirm step shows no bare "Price: " label.
        assertFalse(String.join(" ", texts(shown(book).requireView())).contains("Price:"));
        tapOn(book, ViewIds.btnAction, R.id.physicianTextId);

        // The payment stand-in declines the card: the appointment stays unpaid, and the care tab shows the failed payment.
        List<JsonObject> kept = patient.clinic.appointmentsOf(patient.publicId);
        assertEquals(1, kept.size());
        assertFalse(kept.get(0).get("paymentPaidStatus").getAsBoolean());
        String failed = book.getString(R.string.paymentFailedTitle);
        AppointmentsTabFragment tab = patient.openCareTab();
        await(() -> texts(tab.requireView()).contains(failed));
    }

    @Test
    public void bloodPressureVisitAsksForTheMedicalHistory() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web);
        OfflineRecording.save();
        TKBookAppointmentActivity book = toReasons(patient);
        RecyclerView reasons = step(book, ViewIds.reasonList);
        await(() -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() == 3);
        reasons.scrollToPosition(2);
        Screens.tap(await(() -> reasons.findViewHolderForAdapterPosition(2)).itemView.findViewById(R.id.item_root));
        // A second tap on the chosen reason unchooses it; a third chooses it again.
        Screens.tap(await(() -> reasons.findViewHolderForAdapterPosition(2)).itemView.findViewById(R.id.item_root));
        assertFalse(((ReasonForVisitAdapter) reasons.getAdapter()).getVisits().get(2).isSelected());
        Screens.tap(await(() -> reasons.findViewHolderForAdapterPosition(2)).itemView.findViewById(R.id.item_root));
        Screens.tap(step(book, ViewIds.nextButton));
        // With no blood pressure reading on the phone (an EKG is none) the app asks first, and goes on when the patient does.
        ((AlertDialog) Screens.shownDialog(book.getString(R.string.no_bp_records_title))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView header = step(book, ViewIds.txvInfo);
        assertEquals(book.getString(R.string.medicalHistoryHeader), header.getText().toString());
        // Two conditions ticked, the step's Next goes on to the medication question; with No, on to the symptoms.
        RecyclerView conditions = step(book, ViewIds.recyclerView);
        await(() -> conditions.getChildCount() > 1);
        Screens.tap(conditions.getChildAt(0).findViewById(ViewIds.itemBackground));
        Screens.tap(conditions.getChildAt(1).findViewById(ViewIds.itemBackground));
        tapOn(book, ViewIds.doneButton, R.id.optionGroup);
        Screens.tap(step(book, ViewIds.radio_no));
        tapOn(book, ViewIds.next_button, ViewIds.tv_symptoms_title);
    }

    /** The booking's steps for a visit about palpitations. */
    private static TKBookAppointmentActivity toPaymentOptions(TeleHealthPatient patient) throws Exception {
        return toPaymentOptions(patient, 1);
    }

    /** The booking's steps for the catalog's reason of that index, from the care tab's book button to the payment options. */
    private static TKBookAppointmentActivity toPaymentOptions(TeleHealthPatient patient, int reason) throws Exception {
        TKBookAppointmentActivity book = toReasons(patient);
        RecyclerView reasons = step(book, ViewIds.reasonList);
        await(() -> reasons.getChildCount() > reason);
        // The rows show their reasons alone: a reason's free-text box, with its counter, opens only when it is chosen.
        assertFalse(Screens.texts(reasons).contains("/160"));
        View row = reasons.getChildAt(reason).findViewById(R.id.item_root);
        String chosen = ((TextView) reasons.getChildAt(reason).findViewById(R.id.title)).getText().toString();
        // The EKG visit is offered once the patient's recordings are found.
        await(() -> reason != 0 || row.isClickable());
        Screens.tap(row);
        tapOn(book, ViewIds.nextButton, null);
        if (reason == 0) {
            // The recording to review, newest first: a tap chooses the older, and its row alone shows it chosen.
            RecyclerView recordings = step(book, R.id.reportsList);
            await(() -> recordings.getChildCount() == 2);
            Screens.tap(recordings.getChildAt(1).findViewById(R.id.selectButton));
            await(() -> recordings.getChildAt(1).findViewById(R.id.selectedView).isShown()
                    && !recordings.getChildAt(0).findViewById(R.id.selectedView).isShown());
            tapOn(book, ViewIds.nextButton, null);
        }
        // Symptoms: none; then the time slots, on the clinician's day.
        assertTrue(((TextView) step(book, ViewIds.tv_symptoms_title)).getText().toString().contains("Ann Lee"));
        tapOn(book, ViewIds.nextButton, null);
        tapOn(book, ViewIds.next_arrow, null);
        RecyclerView slots = step(book, ViewIds.scheduled_recycler);
        Screens.touchRow(slots, slots.getChildAt(2));
        tapOn(book, ViewIds.nextButton, null);
        // Health details: each field, the last scrolled into view, says what it takes and is tapped and typed into.
        String[] details = {"Asthma", "Penicillin", "Knee surgery"};
        int[] fields = {ViewIds.medicalDetailsInput, ViewIds.allergiesInput, ViewIds.surgeriesInput};
        for (int i = 0; i < fields.length; i++) {
            Screens.type(step(book, fields[i]), details[i]);
        }
        tapOn(book, ViewIds.saveHealthDetailsButton, null);
        // Lifestyle: the last box, below the others, scrolls into view.
        Screens.tap(step(book, Ids.checkbox_drugs));
        tapOn(book, Ids.button_positive, null);
        ((CheckBox) step(book, ViewIds.consentCheckBoxId)).setChecked(true);
        tapOn(book, ViewIds.nextButton, null);
        ((EditText) step(book, R.id.etContactNumber)).setText("4155550123");
        tapOn(book, ViewIds.nextButton, null);
        privacyLinkOpensTheNotice(book, ViewIds.consentText, R.string.privacyConsent);
        ((CheckBox) step(book, R.id.consentCheckBox)).setChecked(true);
        // The review names the reason chosen alone.
        assertEquals(chosen, ((TextView) step(book, R.id.summaryTitleText)).getText().toString());
        tapOn(book, ViewIds.nextButton, R.id.creditsToggle);
        return book;
    }

    /** The booking's steps from the care tab's book button to the reasons for the visit. */
    private static TKBookAppointmentActivity toReasons(TeleHealthPatient patient) throws Exception {
        AppointmentsTabFragment tab = patient.openCareTab();
        // Once the appointments are loaded: the book card is enabled, and the loading dialog gone.
        await(() -> tab.requireView().findViewById(ViewIds.bookConsultationCard).isEnabled() && Screens.shownDialog() == null);
        Screens.tap(tab.requireView().findViewById(ViewIds.bookConsultationCard));
        TKBookAppointmentActivity book = Robolectric.buildActivity(TKBookAppointmentActivity.class,
                TeleHealthPatient.started(tab.requireActivity())).setup().get();

        tapOn(book, ViewIds.bookButtonId, null);
        // Location: its consent's privacy link, then the consent to the service's terms.
        privacyLinkOpensTheNotice(book, ViewIds.txvFilterInfo4, R.string.noticeOfPrivacyPractices);
        ((CheckBox) step(book, ViewIds.checkboxHideElements)).setChecked(true);
        tapOn(book, ViewIds.nextButton, null);
        return book;
    }

    /** A tap on the privacy link of the step's consent sentence (the link's span, as the text's links hand it a tap) opens the
     *  notice of privacy practices; its back button leads to the step. */
    private static void privacyLinkOpensTheNotice(TKBookAppointmentActivity book, int sentenceId, int linkId) throws InterruptedException {
        TextView sentence = step(book, sentenceId);
        int at = sentence.getText().toString().indexOf(book.getString(linkId));
        ((Spanned) sentence.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(sentence);
        WebView page = step(book, ViewIds.wvWebSource);
        assertEquals("https://www.vendor.example/privacy-notice", shadowOf(page).getLastLoadedUrl());
        // The page loads (its site is not reached here), and the wait for it ends.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        tapOn(book, ViewIds.imgBack, sentenceId);
    }

    /** The booking step shown now. */
    private static Fragment shown(TKBookAppointmentActivity book) {
        NavHostFragment host = (NavHostFragment) book.getSupportFragmentManager().findFragmentById(ViewIds.navHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A view of the step shown now, once the step shows it. */
    private static <V extends View> V step(TKBookAppointmentActivity book, int id) throws InterruptedException {
        return await(() -> shown(book) == null || shown(book).getView() == null ? null : shown(book).getView().<V>findViewById(id));
    }

    /** Texts of the order step that a user can read: each, scrolled into view, shows whole, and no other shown text (nor Confirm and pay) lies on it. */
    private static void readable(TKBookAppointmentActivity book, int... ids) throws InterruptedException {
        for (int id : ids) {
            View text = step(book, id);
            Screens.scrollTo(text);
            Rect whole = new Rect(), other = new Rect();
            assertTrue(Screens.texts(text), text.getGlobalVisibleRect(whole) && whole.height() == text.getHeight());
            View on = Screens.first(shown(book).requireView(), v -> v != text && v instanceof TextView && ((TextView) v).length() > 0
                    && v.isShown() && v.getGlobalVisibleRect(other) && Rect.intersects(whole, other));
            assertEquals(Screens.texts(text), null, on == null ? null : Screens.texts(on));
        }
    }

    /** Taps a view of the step, then waits for the next step (the one that shows a view of the given id, or any other step). */
    private static void tapOn(TKBookAppointmentActivity book, int id, Integer nextId) throws InterruptedException {
        Fragment before = shown(book);
        View view = step(book, id);
        await(() -> Screens.shownDialog() == null); // a step's loading dialog is gone
        Screens.tap(view);
        if (nextId != null) {
            step(book, nextId);
        } else if (id != ViewIds.next_arrow) {
            await(() -> shown(book) != before && shown(book) != null && shown(book).getView() != null);
        } else {
            RecyclerView slots = step(book, ViewIds.scheduled_recycler);
            await(() -> slots.getChildCount() > 2);
        }
    }
}
