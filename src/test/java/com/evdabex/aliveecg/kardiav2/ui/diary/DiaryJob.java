package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryItem;
import com.evdabex.sync.Screens;
import com.evdabex.sync.StandInUser;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.prompt.AddEntryTypeSheet;

import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app's start for a signed-in user, and the diary's rows as the home tab shows them. */
public final class DiaryJob {
    private DiaryJob() {}

    private static JsonObject account;

    /** A new user signed up on the stand-in and signed in on the device, the app not yet started. */
    public static Application signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        account = StandInUser.signIn(app, ServedAliveECGApp.web(), "ann" + System.nanoTime() + "@example.com");
        return app;
    }

    /** The signed-in user's account as the stand-in answered it (public_id, auth_token ...). */
    public static JsonObject account() {
        return account;
    }

    /** Sends a request to the web API stand-in as the signed-in user, and answers the reply's body. */
    public static String server(String method, String path, String json) throws IOException {
        Request.Builder call = new Request.Builder().url(ServedAliveECGApp.web().getUrl() + path)
                .header("Authorization", account.get("auth_token").getAsString());
        if (json != null) {
            call.method(method, RequestBody.create(json, MediaType.get("application/json")));
        }
        try (Response answer = new OkHttpClient().newCall(call.build()).execute()) {
            return answer.body().string();
        }
    }

    /** Makes the signed-in user a KardiaCare member on the server, as a purchase would (done here by the test alone). */
    public static void member() throws IOException {
        member("");
    }

    /** The same, with more fields of the plan (",\"name\":value"). */
    public static void member(String more) throws IOException {
        String plan = "{\"status\":\"basic\",\"kardiaCareStatus\":\"kardia_care_active\",\"subscriptionEndsAt\":\"" + LocalDate.now().plusYears(1) + "\"" + more + "}";
        server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"plan\",\"value\":" + plan + "}]}");
        UserProfile profile = new UserProfile().load2();
        profile.setConnectionJson(plan);
        profile.save();
    }

    /** Lets the main looper and the app's background work run until both are quiet. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
    }

    /** The splash screen's own start of the main screen. */
    public static ActivityController<MainActivity> startMain() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        for (int wait = 0; next == null && wait < 20; wait++) {
            settle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        MainActivityTest.answerPlayServicesNotice();
        return main;
    }

    /** The main screen at the app's next start after the sync turned the campaigns on: the profile holds that feature only then. */
    public static ActivityController<MainActivity> startMainWithCampaigns() throws InterruptedException {
        startMain();
        Screens.await(() -> Boolean.TRUE.equals(new UserProfile().load2().emberCampaignEnabled));
        return startMain();
    }

    public static DiaryFragment home(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        return (DiaryFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The diary's entries after the main screen comes back to the front, as it does when an entry screen closes. */
    public static List<DiaryItem> diary(ActivityController<MainActivity> main) throws InterruptedException {
        main.pause().resume();
        settle();
        return new ViewModelProvider(main.get()).get(MainActivityViewModel.class).getDiaryItems();
    }

    /** A list's row at the position, once the list has scrolled it into its window as a user does. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts that the home tab's row of the diary's first entry shows, one a line. */
    public static String firstRow(MainActivity main) {
        return Screens.texts(row(list(main), 13));
    }

    /** The home tab's list: 13 rows above the entries, the join card below them. */
    public static RecyclerView list(MainActivity main) {
        return home(main).requireView().findViewById(app.attrs.ViewIds.diary_list);
    }

    /** Taps the diary's row of the given entry and returns the screen it starts. */
    public static Intent tap(MainActivity main, int position) {
        View row = row(list(main), 13 + position);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen started on its own before the tap.
        }
        Screens.tap(row);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the home tab's add button and returns the list of entry kinds of the sheet it opens. */
    public static RecyclerView addSheet(MainActivity main) throws InterruptedException {
        Screens.tap(row(list(main), 12));
        settle();
        Fragment sheet = home(main).getChildFragmentManager().getFragments().stream()
                .filter(shown -> shown instanceof AddEntryTypeSheet).findFirst().get();
        return sheet.requireView().findViewById(ResourceIds.entryList);
    }

    /** Taps the home tab's add button, then the sheet's entry of that kind, and returns the screen it starts. */
    public static Intent add(MainActivity main, DiaryEntryType kind) throws InterruptedException {
        RecyclerView entries = addSheet(main);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            View entry = row(entries, i);
            if (kind.toString().contentEquals(((TextView) entry.findViewById(ResourceIds.selectEntryTitle)).getText())) {
                while (shadowOf(main).getNextStartedActivity() != null) {
                    // Screens that the main screen started on its own before the tap.
                }
                Screens.tap(entry);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError(kind + " is not offered");
    }

    /** A view of the fragment that a screen's nav host shows, once the screen has settled. */
    public static <T extends View> T find(FragmentActivity screen, int navHost, int view) throws InterruptedException {
        settle();
        NavHostFragment host = (NavHostFragment) screen.getSupportFragmentManager().findFragmentById(navHost);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(view);
    }

    /** Opens a number field's picker, sets its first wheel and confirms. */
    public static void pick(FragmentActivity screen, int field, int value) throws InterruptedException {
        Screens.tap(screen.findViewById(field));
        settle();
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        DialogFragment picker = (DialogFragment) shown.get(shown.size() - 1);
        ((NumberPicker) picker.requireView().findViewById(ResourceIds.firstPicker)).setValue(value);
        Screens.tap(picker.requireView().findViewById(ResourceIds.okButton));
        settle();
    }

    /** Confirms the alert that the screen shows last (its positive button). */
    public static void confirm() throws InterruptedException {
        settle();
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
    }
}
