package com.evdabex.telekardia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.aliveecg.kardiav2.ui.care.CareFragment;
import com.evdabex.sync.Screens;
import com.evdabex.sync.StandInUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import consultations.AppointmentsTabFragment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.web.TeleHealthStandIn;
import standin.web.WebAppStandIn;

/**
 * A patient of the telehealth service: an account of the web API stand-in, signed in on the app,
 * whose plan includes teleconsultations, in California; and the clinic on the service's side with
 * its catalogs and a cardiologist who sees patients there tomorrow from 9 to 12.
 */
final class TeleHealthPatient {

    final WebAppStandIn web;
    final TeleHealthStandIn clinic;
    final String publicId;
    private final String authToken;

    TeleHealthPatient(WebAppStandIn web) throws Exception {
        this.web = web;
        this.clinic = web.teleHealth;
        JsonObject catalogs = JsonParser.parseReader(new InputStreamReader(
                TeleHealthPatient.class.getResourceAsStream("/telehealth/catalogs.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> catalog : catalogs.entrySet()) {
            clinic.stock(catalog.getKey(), catalog.getValue());
        }
        clinic.addClinician("team-1", "kim", "Dana", "Kim", "CA");
        clinic.addAvailability("kim", tomorrowAt(9), tomorrowAt(12));

        Application app = RuntimeEnvironment.getApplication();
        JsonObject account = StandInUser.signIn(app, web, "pat" + System.nanoTime() + "@example.com");
        publicId = account.get("public_id").getAsString();
        authToken = account.get("auth_token").getAsString();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The user allowed the app's alarms and reminders (appointment reminders need exact alarms).
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        JsonObject features = new JsonObject();
        features.addProperty("teleconsultations", true);
        JsonObject fromServer = new JsonObject();
        fromServer.add("app_features", features);
        UserProfile profile = new UserProfile().load2().updateFromJson(fromServer);
        profile.country = "US";
        profile.save();
        change("user_ip_state", new com.google.gson.JsonPrimitive("CA"));
        AppPreferencesActivity.setUserIpState("CA");
    }

    static Instant tomorrowAt(int hour) {
        return LocalDate.now().plusDays(1).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant();
    }

    /** A plan with teleconsultation credits, given to the account on the server (a paid plan: tests alone give one). */
    void grantCredits(int count) throws Exception {
        change("plan", creditPlan(count));
    }

    private static JsonObject creditPlan(int credits) {
        JsonObject plan = new JsonObject();
        plan.addProperty("welnoniaCredits", credits);
        plan.addProperty("maxAnnualTKAwardedCredits", credits);
        return plan;
    }

    /** A KardiaCare+ membership (a partner's plan, which the telehealth service counts as subscribed) with teleconsultation credits. */
    void joinKardiaCarePlus(int credits) throws Exception {
        JsonObject plan = creditPlan(credits);
        plan.addProperty("lastProductType", "kardia-care-plus");
        plan.addProperty("currentProductID", "niterra-kardia-care-plus");
        plan.addProperty("subscriptionEndsAt", LocalDate.now().plusYears(1).toString());
        change("plan", plan);
    }

    /** Changes a field of the account on the server, as the account's own sync does. */
    private void change(String field, com.google.gson.JsonElement value) throws Exception {
        JsonObject change = new JsonObject();
        change.addProperty("field", field);
        change.add("value", value);
        JsonObject changes = new JsonObject();
        changes.add("user_changes", new com.google.gson.JsonArray());
        changes.getAsJsonArray("user_changes").add(change);
        new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/api/v1/sync").header("Authorization", authToken)
                .post(okhttp3.RequestBody.create(changes.toString(), okhttp3.MediaType.get("application/json"))).build()).execute().close();
    }

    String bookOnServer(Instant start) throws Exception {
        return bookOnServer(start, false);
    }

    /** Books a slot of the cardiologist on the service, as the booking's last steps do: lock it, then book it (paid with a plan credit, or its payment due). */
    String bookOnServer(Instant start, boolean withCredit) throws Exception {
        String zone = ZoneId.systemDefault().getId();
        JsonObject slot = new JsonObject();
        slot.addProperty("scheduled_startDateTime", start.atZone(ZoneId.systemDefault()).toLocalDateTime() + ":00.000");
        slot.addProperty("timeZone", zone);
        JsonObject lock = call("patients/" + publicId + "/appointment/slots/block?teamId=team-1&memberId=kim", slot);
        JsonObject booking = new JsonObject();
        booking.add("lockId", lock.getAsJsonObject("result").get("lockId"));
        booking.addProperty("location", "CA");
        booking.addProperty("appointmentChannelType", 3);
        booking.addProperty("paymentType", withCredit ? 2 : 1);
        return call("patients/" + publicId + "/appointments", booking).getAsJsonObject("result").get("appointmentId").getAsString();
    }

    private JsonObject call(String path, JsonObject body) throws Exception {
        try (okhttp3.Response answer = new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/api/v1/" + path)
                .header("Authorization", authToken)
                .post(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.get("application/json"))).build()).execute()) {
            return JsonParser.parseString(answer.body().string()).getAsJsonObject();
        }
    }

    /** The app started as the host starts it, on the care tab's consultation page. */
    AppointmentsTabFragment openCareTab() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        MainActivityTest.answerPlayServicesNotice();
        main.selectNavItem(ResourceIds.Uy);
        ShadowLooper.idleMainLooper();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        CareFragment care = (CareFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The consultation page is the care tab's first tab.
        ((com.google.android.material.tabs.TabLayout) care.getView().findViewById(ResourceIds.careTabLayout)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        return await(() -> {
            for (Fragment page : care.getChildFragmentManager().getFragments()) {
                if (page instanceof AppointmentsTabFragment && page.getView() != null) {
                    return (AppointmentsTabFragment) page;
                }
            }
            return null;
        });
    }

    /** The details of the patient's one upcoming appointment, opened from its row on the care tab. */
    TKViewAppointmentDetailsActivity openDetails() throws InterruptedException {
        return openDetails(ViewIds.upcomingList, ViewIds.viewDetailsButton);
    }

    /** The details of the patient's one appointment in a list of the care tab, opened with a button of its row. */
    TKViewAppointmentDetailsActivity openDetails(int list, int button) throws InterruptedException {
        AppointmentsTabFragment tab = openCareTab();
        Screens.tap(card(tab, list).findViewById(button));
        return Screens.open(TKViewAppointmentDetailsActivity.class, tab.requireActivity());
    }

    /** The card of the patient's one appointment in a list of the care tab, once loaded; an appointment whose payment is due has the tab ask for it first: not now. */
    static View card(AppointmentsTabFragment tab, int list) throws InterruptedException {
        RecyclerView rows = tab.requireView().findViewById(list);
        View card = await(() -> rows.getChildCount() == 1 ? rows.getChildAt(0) : null);
        await(() -> tab.getChildFragmentManager().findFragmentByTag("PROGRESS_DIALOG_TAB") == null);
        if (Screens.shownDialog() != null) {
            Screens.tap(Screens.row(Screens.shownDialog().getWindow().getDecorView(), "Not now"));
        }
        return card;
    }

    /** The activity that an activity or fragment started next. */
    static Intent started(Activity from) throws InterruptedException {
        return await(() -> shadowOf(from).getNextStartedActivity());
    }

    /** Waits for a value as the account tests do, three times as long (a step's answers go through several requests). */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return Screens.await(what);
            } catch (AssertionError timedOut) {
                if (i == 2) {
                    throw timedOut;
                }
            }
        }
    }

    /** The texts that a view shows, itself and all below it. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
