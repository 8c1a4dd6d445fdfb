package com.evdabex.aliveecg.presenter.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.presenter.WebViewActivity;
import com.evdabex.sync.AccountFlowTest;
import com.evdabex.sync.AliveAccountAuthenticatorActivity;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.util.FragmentUrlSpan;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Onboarding's terms: each link opens its page in the app's web view, titled with the link; agreed, they lead to
 * the account's form, which shows the password rules while the password is typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class OnboardActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    private static Fragment shown(OnboardActivity onboard) {
        return onboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The app's start, the welcome's sign-up button, and onboarding on its terms. */
    private static OnboardActivity openTerms() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Settle.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        AliveAccountAuthenticatorActivity welcome = Robolectric.buildActivity(AliveAccountAuthenticatorActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        Screens.tap(welcome.findViewById(ResourceIds.signupButton));
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        Settle.until(() -> shown(onboard) instanceof OnboardActivity.TermsFragment && shown(onboard).getView().getVisibility() == View.VISIBLE);
        return onboard;
    }

    @Test
    public void termsLinkOpensItsPageInTheApp() throws InterruptedException {
        OnboardActivity onboard = openTerms();
        TextView privacy = shown(onboard).getView().findViewById(R.id.textview_hipaa_terms);
        FragmentUrlSpan link = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), FragmentUrlSpan.class)[0];
        link.onClick(privacy);

        Intent page = shadowOf(onboard).getNextStartedActivity();
        WebViewActivity view = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(link.getURL(), shadowOf((WebView) view.findViewById(ResourceIds.webView)).getLastLoadedUrl());
        assertEquals(privacy.getText().subSequence(((Spanned) privacy.getText()).getSpanStart(link), ((Spanned) privacy.getText()).getSpanEnd(link)).toString(),
                page.getStringExtra("override-title"));
    }

    @Test
    public void createAccountShowsThePasswordRulesWhileThePasswordIsTyped() throws InterruptedException {
        OnboardActivity onboard = openTerms();
        AccountFlowTest.agreeToTerms(shown(onboard).getView());
        Settle.until(() -> shown(onboard) instanceof OnboardActivity.CreateAccountFragment);
        View form = shown(onboard).getView();
        String rule = onboard.getString(R.string.password_rule_length);
        // Outside Brazil, with the password not yet focused: neither the rules nor Brazil's consent box.
        String before = Screens.texts(form);
        assertFalse(before, before.contains(rule) || before.contains(onboard.getString(R.string.br_terms_consent)));
        form.findViewById(R.id.password_editText).requestFocus();
        assertTrue(Screens.texts(form).contains(rule));
    }
}
