package com.evdabex.sync;

import static com.evdabex.sync.Screens.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.dialog2.NumberPickerDialog;
import app.ui.viewholders.EkgDiaryViewHolder;
import app.repository.BpRepository;
import app.webapp.WebAppService;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.kardiav2.ui.profile.MedicationAllergiesActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileHealthDetailActivity;
import com.evdabex.aliveecg.presenter.onboard.OnboardActivity;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.ecg.record.RecordedEkgs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.web.WebAppStandIn;
import storage.FileStorage;

/** A new user reaches the welcome screen, signs up (past the e-mail check and the KardiaCare offer) or signs in against the web API stand-in, and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class AccountFlowTest {

    private static WebAppStandIn web;

    @BeforeClass
    public static void startWebApp() throws Exception {
        web = new WebAppStandIn();
        System.setProperty("app_server", web.getUrl());
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        System.clearProperty("app_server");
        web.close();
    }

    private static Intent next(Activity a) throws InterruptedException {
        return await(() -> shadowOf(a).getNextStartedActivity());
    }

    /** The app's start for a new user: the splash screen opens the welcome screen. */
    public static AliveAccountAuthenticatorActivity welcome() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toWelcome = next(splash);
        assertEquals(AliveAccountAuthenticatorActivity.class.getName(), toWelcome.getComponent().getClassName());
        return Robolectric.buildActivity(AliveAccountAuthenticatorActivity.class, toWelcome).setup().get();
    }

    /** The terms step of signing up: both boxes ticked with a tap, as a user does, then agreed to. */
    public static void agreeToTerms(View terms) {
        Screens.tap(terms.findViewById(R.id.checkbox_eula_terms));
        Screens.tap(terms.findViewById(R.id.checkbox_hipaa_terms));
        Screens.tap(terms.findViewById(R.id.agree_layout));
    }

    /** Chooses the named country in the create-account form's list. */
    public static void chooseCountry(View form, String name) {
        Spinner country = form.findViewById(R.id.country_spinner);
        for (int i = 0; i < country.getCount(); i++) {
            if (name.equals(country.getItemAtPosition(i))) {
                country.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The profile step of signing up filled in (the names, the gender, born 1 January 1970, the height the picker offers) and continued. */
    public static void fillProfile(OnboardActivity onboard, String firstName, String lastName, String gender) {
        View profile = shown(onboard).requireView();
        Screens.type(profile.findViewById(R.id.fieldFirstName), firstName);
        Screens.type(profile.findViewById(R.id.fieldLastName), lastName);
        ((Spinner) profile.findViewById(R.id.spinnerGender))
                .setSelection(Arrays.asList(profile.getResources().getStringArray(R.array.gender)).indexOf(gender));
        Screens.pickDate(profile.findViewById(R.id.fieldDateOfBirth), new LocalDate(1970, 1, 1));
        Screens.tap(profile.findViewById(R.id.fieldHeight));
        ShadowLooper.idleMainLooper();
        ((NumberPickerDialog) onboard.getSupportFragmentManager().findFragmentByTag("Height dialog")).getDialog().findViewById(ResourceIds.okButton).performClick();
        ShadowLooper.idleMainLooper();
        Screens.tap(profile.findViewById(R.id.continue_button));
    }

    private static Fragment shown(OnboardActivity onboard) {
        return onboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void signUpOpensTheMainScreen() throws Exception {
        AliveAccountAuthenticatorActivity welcome = welcome();
        Screens.tap(welcome.findViewById(ResourceIds.signupButton));
        Intent toSignUp = next(welcome);
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, toSignUp).setup().get();
        OnboardActivity.TermsFragment terms = await(() -> shown(onboard) instanceof OnboardActivity.TermsFragment
                && shown(onboard).getView().getVisibility() == View.VISIBLE ? (OnboardActivity.TermsFragment) shown(onboard) : null);
        agreeToTerms(terms.getView());
        Fragment create = await(() -> shown(onboard) instanceof OnboardActivity.CreateAccountFragment ? shown(onboard) : null);
        Screens.type(create.getView().findViewById(R.id.password_editText), "Secret123");
        Screens.type(create.getView().findViewById(R.id.password_confirm_editText), "Secret123");
        chooseCountry(create.getView(), "United States");
        Screens.tap(create.getView().findViewById(R.id.create_account_continue_button));
        TextView emailError = create.getView().findViewById(R.id.password_error_textView);
        assertEquals(View.VISIBLE, emailError.getVisibility());
        assertEquals(onboard.getString(R.string.invalid_email_format), emailError.getText().toString());
        Screens.type(create.getView().findViewById(R.id.email_editText), "bob@example.com");
        Screens.type(create.getView().findViewById(R.id.password_confirm_editText), "Secret124");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Screens.tap(create.getView().findViewById(R.id.create_account_continue_button));
        assertEquals(View.VISIBLE, create.getView().findViewById(R.id.password_confirm_error_textView).getVisibility());
        assertEquals("", Screens.placeholders(create.getView()));
        Screens.type(create.getView().findViewById(R.id.password_confirm_editText), "Secret123");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Screens.tap(create.getView().findViewById(R.id.create_account_continue_button));
        Fragment profile = await(() -> shown(onboard) instanceof OnboardActivity.ProfileDetailsFragment ? shown(onboard) : null);
        fillProfile(onboard, "Bob", "Stone", "Male");
        await(() -> shown(onboard) != profile);
        Fragment offer = await(() -> shown(onboard) instanceof OnboardActivity.KardiaCarePurchaseFragment ? shown(onboard) : null);
        Screens.tap(offer.getView().findViewById(R.id.close_button));
        await(onboard::isFinishing);
        shadowOf(welcome).receiveResult(toSignUp, shadowOf(onboard).getResultCode(), shadowOf(onboard).getResultIntent());
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertEquals("Bob", new UserProfile().load().firstName);
        assertEquals(1, new UserProfile().load().gender); // male
    }

    private static void register(String email, String password) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/api/v1/users").post(new FormBody.Builder()
                .add("email", email).add("password", password).add("first_name", "Ann").add("last_name", "Lee")
                .add("patient_dob", "1970-01-01").add("height", "170").add("male", "false").build()).build()).execute().close();
    }

    /** The welcome screen's log-in button, then the log-in form filled in and sent. */
    private static OnboardActivity logIn(AliveAccountAuthenticatorActivity welcome, String email, String password) throws Exception {
        Screens.tap(welcome.findViewById(ResourceIds.loginButton));
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, next(welcome)).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment login = shown(onboard);
        Screens.type(login.getView().findViewById(R.id.fieldEmail), email);
        Screens.type(login.getView().findViewById(R.id.fieldPassword), password);
        Screens.tap(login.getView().findViewById(R.id.sign_in_layout));
        return onboard;
    }

    @Test
    public void signInWithAnAccountOpensTheMainScreen() throws Exception {
        register("ann@example.com", "Secret123");
        AliveAccountAuthenticatorActivity welcome = welcome();
        OnboardActivity onboard = logIn(welcome, "ann@example.com", "Secret123");
        await(onboard::isFinishing);
        shadowOf(welcome).receiveResult(onboard.getIntent(), shadowOf(onboard).getResultCode(), shadowOf(onboard).getResultIntent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(welcome)).setup().get();
        ShadowLooper.idleMainLooper();
        NavHostFragment tabs = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        assertTrue(tabs.getChildFragmentManager().getPrimaryNavigationFragment() instanceof DiaryFragment);
        assertEquals("Ann", new UserProfile().load2().firstName);
        // The settings keep their defaults through the sign-in: the medication home's Morning is 8:00 AM.
        assertEquals(8 * 3600000, AppPreferencesActivity.getDefaultPrefs().getInt("medication_period_morning", 0));
    }

    /**
     * A recording and a blood-pressure reading kept offline on one device reach the server by its background sync;
     * the account signed in afresh from the welcome screen (the device signed out, its data gone) gets them back:
     * the recording with its event and its file, the reading, and the health details' progress.
     */
    @Test
    public void signInAgainBringsBackTheRecordingsAndTheReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcgRecord record = OfflineRecording.save();
        BpDatabaseItem reading = new BpDatabaseItem(131, 82, 71, "", DateTime.now(), "Manual");
        reading.setDirty(true);
        BpRepository.getInstance(app).writeDb(reading);
        BackgroundSyncTest.chargingAndOnline(app);
        StandInUser.signIn(app, web, "dee@example.com");
        String[] synced = BackgroundSyncTest.awaitSynced(app, record);
        assertNotNull(synced);
        SupportSQLiteDatabase first = AliveRoomDatabase.Companion.getInstance(app).getOpenHelper().getReadableDatabase();
        await(() -> {
            try (Cursor kept = first.query("SELECT json_data FROM bp_records")) {
                return kept.moveToFirst() && !BpDatabaseItem.from(kept).isDirty();
            }
        });
        byte[] file = Files.readAllBytes(FileStorage.getRawAtcFile(record.uuid).toPath());
        // The user opens Profile › Health details and looks at the medication allergies, which counts towards the progress.
        Callable<ProfileHealthDetailActivity> healthDetails = () -> {
            MainActivity main = DiaryJob.startMain().get();
            main.selectNavItem(ResourceIds.fz);
            DiaryJob.settle();
            Screens.tap(main.findViewById(R.id.profileHealthDetailsRow));
            ProfileHealthDetailActivity details = Screens.open(ProfileHealthDetailActivity.class, main);
            DiaryJob.settle();
            return details;
        };
        ProfileHealthDetailActivity details = healthDetails.call();
        Screens.tap(details.findViewById(ResourceIds.medicationAllergiesRow));
        Intent toAllergies = next(details);
        MedicationAllergiesActivity allergies = Robolectric.buildActivity(MedicationAllergiesActivity.class, toAllergies).setup().get();
        allergies.onBackPressed();
        shadowOf(details).receiveResult(toAllergies, shadowOf(allergies).getResultCode(), shadowOf(allergies).getResultIntent());
        DiaryJob.settle();
        String progress = Screens.texts(details.findViewById(android.R.id.content));
        assertTrue(progress, progress.contains(app.getString(R.string.defaultStatusLabel)));
        SyncManager.getInstance().scheduleLogout().blockingAwait();
        // Signed out, the device holds none of the account's data, as another device would not.
        try (Cursor left = first.query("SELECT (SELECT count(*) FROM ecg) + (SELECT count(*) FROM bp_records)")) {
            left.moveToFirst();
            assertEquals(0, left.getInt(0));
        }

        AliveAccountAuthenticatorActivity welcome = welcome();
        OnboardActivity onboard = logIn(welcome, "dee@example.com", "Secret123");
        await(onboard::isFinishing);
        SupportSQLiteDatabase db = AliveRoomDatabase.Companion.getInstance(app).getOpenHelper().getReadableDatabase();
        try (Cursor ecg = db.query("SELECT server_id, uuid, ev_public_id FROM ecg JOIN events ON events._id = ecg.event_row_id");
             Cursor bp = db.query("SELECT client_uuid, json_data FROM bp_records")) {
            assertEquals(1, ecg.getCount());
            ecg.moveToFirst();
            assertEquals(Arrays.asList(synced[1], record.uuid, synced[0]), Arrays.asList(ecg.getString(0), ecg.getString(1), ecg.getString(2)));
            assertEquals(1, bp.getCount());
            bp.moveToFirst();
            assertEquals(reading.getClientUuid(), bp.getString(0));
            JsonObject back = JsonParser.parseString(bp.getString(1)).getAsJsonObject();
            assertEquals(Arrays.asList(131f, 82f, 71f), Arrays.asList(back.get("systolic").getAsFloat(), back.get("diastolic").getAsFloat(), back.get("pulse").getAsFloat()));
        }
        // The recording's file, as the app fetches it to draw the trace.
        File trace = new File(FileStorage.getTempDir(), "trace.atc");
        assertTrue(WebAppService.getInstance().downloadEcgFile(AccountHelper.findAccount(app).getAuthToken(), synced[1], false, trace));
        assertArrayEquals(file, Files.readAllBytes(trace.toPath()));
        // Health details show the progress left on the other sign-in, once the metrics, read in the background, are counted.
        View again = healthDetails.call().findViewById(android.R.id.content);
        await(() -> progress.equals(Screens.texts(again)));
    }

    /** The account's EKGs that a device holds and shows (not deleted). */
    private static int shownEkgs(Application app) {
        try (Cursor shown = AliveRoomDatabase.Companion.getInstance(app).getOpenHelper().getReadableDatabase()
                .query("SELECT count(*) FROM events WHERE ev_deleted = 0")) {
            shown.moveToFirst();
            return shown.getInt(0);
        }
    }

    /**
     * An EKG deleted from its detail (History, the EKG, Delete EKG, Delete) is deleted at the server by the next sync:
     * the account signed in on another device shows it no more, and the device's own next sync doesn't bring it back.
     */
    @Test
    public void anEkgDeletedFromItsDetailStaysDeletedEverywhere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcgRecord record = OfflineRecording.save();
        BackgroundSyncTest.chargingAndOnline(app);
        String token = StandInUser.signIn(app, web, "eve@example.com").get("auth_token").getAsString();
        assertNotNull(BackgroundSyncTest.awaitSynced(app, record));
        MainActivity main = DiaryJob.startMain().get();
        main.selectNavItem(ResourceIds.dz);
        DiaryJob.settle();
        View row = main.findViewById(ResourceIds.historyDateText);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Screens.tap(row);
        EcgHistoryDetailActivity detail = Screens.open(EcgHistoryDetailActivity.class, main);
        DiaryJob.settle();
        RecordedEkgs.tapOption(detail, StringResources.deleteEkg);
        AlertDialog confirm = (AlertDialog) Screens.shownDialog(detail.getString(StringResources.deleteDialogTitle));
        Screens.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        await(detail::isFinishing);
        // The app's next start syncs.
        DiaryJob.startMain();
        await(() -> {
            try (Response events = new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/api/v1/events")
                    .header("Authorization", token).build()).execute()) {
                return JsonParser.parseString(events.body().string()).getAsJsonArray().get(0).getAsJsonObject().get("deleted").getAsBoolean();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        await(() -> !SyncManager.getInstance().isSyncing());
        ActivityController<MainActivity> home = DiaryJob.startMain();
        await(() -> !SyncManager.getInstance().isSyncing());
        assertEquals(0, shownEkgs(app));
        assertEquals(0, homeEkgRows(home));
        SyncManager.getInstance().scheduleLogout().blockingAwait();
        AliveAccountAuthenticatorActivity welcome = welcome();
        await(logIn(welcome, "eve@example.com", "Secret123")::isFinishing);
        await(() -> !SyncManager.getInstance().isSyncing());
        assertEquals(0, shownEkgs(app));
        assertEquals(0, homeEkgRows(DiaryJob.startMain()));
    }

    /** The EKG rows that the Home tab lists once the main screen comes back to the front after the sync. */
    private static int homeEkgRows(ActivityController<MainActivity> main) throws InterruptedException {
        await(() -> !SyncManager.getInstance().isSyncing());
        main.pause().resume();
        DiaryJob.settle();
        RecyclerView list = DiaryJob.list(main.get());
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows += list.getChildViewHolder(DiaryJob.row(list, i)) instanceof EkgDiaryViewHolder ? 1 : 0;
        }
        return rows;
    }

    /**
     * Asked for the password again (the server refused the stored token), the user signs in and leaves the app while the
     * first sync runs; back in the app, the sign-in finishes and opens the main screen.
     */
    @Test
    public void leavingDuringTheFirstSyncAfterSigningInAgainStillOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInUser.signIn(app, web, "fay@example.com");
        AccountHelper.findAccount(app).saveAuthToken("refused");
        Intent prompt = new Intent(app, AliveAccountAuthenticatorActivity.class).putExtra("email", "fay@example.com").putExtra("confirmCredentials", true);
        ActivityController<AliveAccountActivity> login = Robolectric.buildActivity(AliveAccountActivity.class,
                next(Robolectric.buildActivity(AliveAccountAuthenticatorActivity.class, prompt).setup().get())).setup();
        Screens.type(login.get().findViewById(ResourceIds.passwordInput), "Secret123");
        Screens.tap(login.get().findViewById(ResourceIds.signInButton));
        for (int i = 0; i < 400 && "refused".equals(AccountHelper.findAccount(app).getAuthToken()); i++) {
            Thread.sleep(25);
        }
        // The stand-in answers nothing while the test holds it: the first sync starts, and the user leaves before it ends.
        synchronized (web) {
            await(() -> shadowOf(login.get()).getResultCode() == Activity.RESULT_OK);
            login.pause().stop();
        }
        login.restart().resume();
        await(login.get()::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login.get()).getComponent().getClassName());
        // The sign-in's sync ends here, so it doesn't run on into the next test.
        await(() -> !SyncManager.getInstance().isSyncing());
    }

    /** A start in e-mail login mode (as a redirected sign-in restarts the app) with a deep link opens the log-in form once. */
    @Test
    public void emailLoginWithADeepLinkOpensTheLoginOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent start = new Intent(app, SplashActivity.class).setData(Uri.parse("https://link.example/?useCase=kcPurchase&userID=u1"))
                .putExtra("email_enable_login", true).putExtra("email", "ann@example.com").putExtra("password", "Secret123");
        Intent toWelcome = next(Robolectric.buildActivity(SplashActivity.class, start).setup().get());
        AliveAccountAuthenticatorActivity welcome = Robolectric.buildActivity(AliveAccountAuthenticatorActivity.class, toWelcome).setup().get();
        assertEquals(OnboardActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void anEmptyEmailOrAWrongPasswordShowsTheLoginError() throws Exception {
        register("cal@example.com", "Secret123");
        AliveAccountAuthenticatorActivity welcome = welcome();
        OnboardActivity onboard = logIn(welcome, "", "Secret123");
        TextView failure = shown(onboard).getView().findViewById(R.id.login_failure);
        assertEquals(onboard.getString(R.string.invalid_email_empty), failure.getText().toString());
        ((EditText) shown(onboard).getView().findViewById(R.id.fieldEmail)).setText("cal@example.com");
        ((EditText) shown(onboard).getView().findViewById(R.id.fieldPassword)).setText("Wrong1234");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shown(onboard).getView().findViewById(R.id.sign_in_layout).performClick();
        await(() -> onboard.getString(R.string.invalid_unauthorized).equals(failure.getText().toString()));
        assertTrue(!AccountHelper.hasAccount(welcome));
    }
}
