package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity;
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCareNagActivity;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import analytics.CardTypeResolver;

/** The settings' debug menu opens the debug options; an option changes its setting, another opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class DebugOptionsActivityTest {

    @Test
    public void settingsDebugMenuOpensOptionsThatTakeEffect() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
        AppPreferencesActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        assertTrue(shadowOf(settings).clickMenuItem(999));
        Intent toDebug = shadowOf(settings).getNextStartedActivity();
        assertEquals(DebugOptionsActivity.class.getName(), toDebug.getComponent().getClassName());
        DebugOptionsActivity debug = Robolectric.buildActivity(DebugOptionsActivity.class, toDebug).setup().get();

        debug.binding.switchCompat1.performClick();
        assertTrue(AppPreferencesActivity.isEkgHistorData());
        debug.binding.textView31.performClick();
        Intent toNag = shadowOf(debug).getNextStartedActivity();
        assertEquals(KardiaCareNagActivity.class.getName(), toNag.getComponent().getClassName());
        assertEquals(CardTypeResolver.CardType.AIV2.ordinal(), toNag.getIntExtra("nag_selected_ordinal", -1));
        // What's new's Kardia card: See plans, below Upgrade and the card's photo, opens the plans.
        debug.binding.textView48.performClick();
        WhatsNewActivity card = Robolectric.buildActivity(WhatsNewActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
        View plans = card.findViewById(ResourceIds.readingDetailSecondaryButton);
        assertTrue(plans.getTop() >= card.findViewById(ResourceIds.readingDetailPrimaryButton).getBottom()
                && card.findViewById(ResourceIds.readingDetailPhotoView).getHeight() > 1);
        Screens.tap(plans);
        assertEquals(UpSellActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }
}
