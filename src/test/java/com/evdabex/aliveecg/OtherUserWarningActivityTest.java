package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.evdabex.aliveecg.presenter.WebViewActivity;
import com.evdabex.sync.Screens;
import com.evdabex.util.FragmentUrlSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The warning about recording someone else links to the user manual, which opens in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class OtherUserWarningActivityTest {

    @Test
    public void manualLinkOpensTheManual() throws Exception {
        CoreUser.signIn();
        OtherUserWarningActivity warning = Robolectric.buildActivity(OtherUserWarningActivity.class).setup().get();
        TextView text = warning.findViewById(R.id.warningText);
        FragmentUrlSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), FragmentUrlSpan.class);
        assertEquals(1, links.length);

        links[0].onClick(text);
        Intent manual = shadowOf(warning).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(OtherUserWarningActivity.getUserManualUrl(), manual.getData().toString());
        // The page shows the wheel it drives alone, and its X closes it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, manual).setup().get();
        assertFalse(page.findViewById(R.id.progressBar).isShown());
        Screens.tap(page.findViewById(R.id.closeButton));
        assertTrue(page.isFinishing());
    }
}
