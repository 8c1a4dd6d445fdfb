package com.evdabex.aliveecg.kardiav2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.ui.WebViewFragment;
import com.evdabex.aliveecg.kardiav2.ui.care.CareFragment;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment;
import com.evdabex.aliveecg.kardiav2.ui.history.HistoryHostFragment;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileFragment;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import app.alrirex.BasicTourNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A signed-in user's start opens the main screen on its home tab; a tap on each bottom tab, shown with its word, opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signInWithProfile(app, "ann@example.com");
    }

    /** The intent that the splash screen starts the main screen with. */
    public static Intent splashLaunch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        return next;
    }

    /** The notice that the main screen shows on the app's first start on a device without Google Play services (the test device
     *  has none), answered OK as a user does. */
    public static void answerPlayServicesNotice() {
        Dialog notice = Screens.shownDialog();
        if (notice instanceof AlertDialog && Screens.texts(notice.getWindow().getDecorView()).contains("Google Play services")) {
            Screens.tap(((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE));
            ShadowLooper.idleMainLooper();
        }
    }

    private MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, splashLaunch()).setup().get();
        ShadowLooper.idleMainLooper();
        answerPlayServicesNotice();
        return main;
    }

    private Fragment shownTab(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the tab in the bottom bar, as a user does, once it shows its word. */
    private Fragment select(MainActivity main, int tab) {
        BottomNavigationView bar = main.findViewById(ResourceIds.Ry);
        assertTrue(Screens.texts(bar.findViewById(tab)).contains(bar.getMenu().findItem(tab).getTitle()));
        Screens.tap(bar.findViewById(tab));
        ShadowLooper.idleMainLooper();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        assertEquals(tab, host.getNavController().getCurrentDestination().getId());
        return shownTab(main);
    }

    @Test
    public void signedInStartOpensHomeTab() throws InterruptedException {
        Intent next = splashLaunch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shownTab(main) instanceof DiaryFragment);
    }

    @Test
    public void eachTabOpens() throws InterruptedException {
        MainActivity main = openMain();
        assertTrue(select(main, ResourceIds.dz) instanceof HistoryHostFragment);
        assertTrue(select(main, ResourceIds.Uy) instanceof CareFragment);
        assertTrue(select(main, ResourceIds.fz) instanceof ProfileFragment);
    }

    /** Gives the signed-in user teleconsultations, in a state that has them. */
    private static void teleconsultationUser() throws Exception {
        JsonObject features = new JsonObject();
        features.addProperty("teleconsultations", true);
        JsonObject fromServer = new JsonObject();
        fromServer.add("app_features", features);
        new UserProfile().load2().updateFromJson(fromServer).save();
        AppPreferencesActivity.setUserIpState("CA");
    }

    @Test
    public void careTabOpensOnTheConsultationPageForTeleconsultationUsers() throws Exception {
        teleconsultationUser();
        Fragment care = select(openMain(), ResourceIds.Uy);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewPager2) care.requireView().findViewById(ResourceIds.careViewPager)).getCurrentItem());
    }

    @Test
    public void welnoniaTourStepLeftAtOnceGoesBackHome() throws Exception {
        teleconsultationUser();
        MainActivity main = openMain();
        KardiaDeeplink step = new KardiaDeeplink.BasicTour(BasicTourNavigation.Positive.BasicTourStep.WELNONIA, null);
        main.handleDeeplink(step, DeeplinkRouter.INSTANCE.withDeeplinkExtra(new Bundle(), step));
        ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py)).getChildFragmentManager().executePendingTransactions();
        assertTrue(shownTab(main) instanceof CareFragment);
        // The user goes back within the step's 300 ms scroll delay.
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(shownTab(main) instanceof DiaryFragment);
    }

    @Test
    public void purchaseDeeplinkOpensTheCareTab() throws InterruptedException {
        MainActivity main = openMain();
        main.handleDeeplink(new KardiaDeeplink.KCPurchase("user-1"), new Bundle());
        ShadowLooper.idleMainLooper();
        assertTrue(shownTab(main) instanceof CareFragment);
    }

    @Test
    public void shopTabOpensForShopUsers() throws InterruptedException {
        UserProfile profile = new UserProfile().load2();
        profile.shopifyEnabled = true;
        profile.save();
        MainActivity main = openMain();
        Fragment tab = select(main, ResourceIds.hz);
        assertTrue(tab instanceof WebViewFragment);
        // The store page's back image goes back to the home tab.
        Screens.tap(tab.getView().findViewById(ResourceIds.webProgressImage));
        ShadowLooper.idleMainLooper();
        assertTrue(shownTab(main) instanceof DiaryFragment);
    }
}
