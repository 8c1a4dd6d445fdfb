package com.evdabex.aliveecg.deeplink;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.AppLaunch;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.HtmlContentSummaryActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.CareFragment;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity;
import com.evdabex.sync.SignedInUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each kind of link the app is opened with (a campaign link, a push's link, an app URI) opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class DeeplinkRouterTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signInWithProfile(app, "ann@example.com");
    }

    @Test
    public void eachLinkKindOpensItsScreen() throws InterruptedException {
        MainActivity main = AppLaunch.toMain(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.example/open?useCase=kcPurchase&userID=user-1"), app, SplashActivity.class));
        NavHostFragment tabs = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        assertTrue(tabs.getChildFragmentManager().getPrimaryNavigationFragment() instanceof CareFragment);

        main = AppLaunch.toMain(new Intent(app, SplashActivity.class).putExtra("deep_link", "kardia://recordbp"));
        assertTrue(AppLaunch.opened(main).contains(RecordBloodPressureActivity.class.getName()));

        main = AppLaunch.toMain(new Intent(Intent.ACTION_VIEW, Uri.parse("kardia://summary?url=https%3A%2F%2Fexample.com%2Fs&title=Summary"),
                app, SplashActivity.class));
        assertTrue(AppLaunch.opened(main).contains(HtmlContentSummaryActivity.class.getName()));
    }
}
