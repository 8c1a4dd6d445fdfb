package com.evdabex.aliveecg.presenter.onboard;

import static com.evdabex.sync.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.presenter.WebViewActivity;
import com.evdabex.sync.AliveAccountAuthenticatorActivity;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;
import com.evdabex.util.FragmentUrlSpan;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Onboarding's terms: each link opens its page in the app's web view, titled with the link. A
 * completed profile leads to the choice of experience, whose standard choice ends onboarding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class OnboardActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    private static Fragment shown(OnboardActivity onboard) {
        return onboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void termsLinkOpensItsPageInTheApp() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Settle.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        AliveAccountAuthenticatorActivity welcome = Robolectric.buildActivity(AliveAccountAuthenticatorActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        welcome.findViewById(ResourceIds.signupButton).performClick();
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        Settle.until(() -> shown(onboard) instanceof OnboardActivity.TermsFragment && shown(onboard).getView().getVisibility() == View.VISIBLE);
        TextView privacy = shown(onboard).getView().findViewById(R.id.textview_hipaa_terms);
        FragmentUrlSpan link = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), FragmentUrlSpan.class)[0];
        link.onClick(privacy);

        Intent page = shadowOf(onboard).getNextStartedActivity();
        WebViewActivity view = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(link.getURL(), shadowOf((WebView) view.findViewById(ResourceIds.webView)).getLastLoadedUrl());
        assertEquals(privacy.getText().subSequence(((Spanned) privacy.getText()).getSpanStart(link), ((Spanned) privacy.getText()).getSpanEnd(link)).toString(),
                page.getStringExtra("override-title"));
    }

    /**
     * A signed-in user whose profile lacks a name is sent to complete it, with the intent that
     * SplashActivity makes for such a user (on this host the start can't tell: the account's
     * stored password, encrypted with a cipher whose names the code hides, reads back empty).
     */
    @Test
    public void aCompletedProfileLeadsToTheChosenExperience() throws Exception {
        WebAppUser user = web.signIn("dee@example.com");
        user.call("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"choose_your_experience_upsell_enabled\",\"value\":true}]}");
        UserProfile profile = new UserProfile().load2();
        profile.firstName = "";
        profile.save();
        Intent toProfile = new Intent(RuntimeEnvironment.getApplication(), AliveAccountAuthenticatorActivity.class)
                .putExtra("appCaller", true).putExtra("complete user profile", true);
        AliveAccountAuthenticatorActivity welcome = Robolectric.buildActivity(AliveAccountAuthenticatorActivity.class, toProfile).setup().get();
        OnboardActivity onboard = Screens.open(OnboardActivity.class, welcome);
        Fragment details = await(() -> shown(onboard) instanceof OnboardActivity.ProfileDetailsFragment ? shown(onboard) : null);
        ((EditText) details.getView().findViewById(R.id.fieldFirstName)).setText("Dee");
        details.getView().findViewById(R.id.continue_button).performClick();
        await(() -> shown(onboard) != details);
        Fragment choice = await(() -> shown(onboard) instanceof OnboardActivity.ChooseExperienceFragment ? shown(onboard) : null);
        ((RadioButton) choice.getView().findViewById(R.id.rb_normal)).setChecked(true);
        choice.getView().findViewById(R.id.btn_cont).performClick();
        await(onboard::isFinishing);
        shadowOf(welcome).receiveResult(onboard.getIntent(), shadowOf(onboard).getResultCode(), shadowOf(onboard).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
