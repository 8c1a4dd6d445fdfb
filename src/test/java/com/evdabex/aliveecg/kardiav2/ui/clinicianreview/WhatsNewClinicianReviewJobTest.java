package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.telekardia.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What's new in clinician review, as the home tab's card opens it: a basic user reads the offer and goes on to the upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class WhatsNewClinicianReviewJobTest {

    @Test
    public void aBasicUserReadsTheOfferAndGoesOnToTheUpgrade() throws Exception {
        Application app = DiaryJob.signIn();
        WhatsNewClinicianReviewActivity news = Robolectric.buildActivity(WhatsNewClinicianReviewActivity.class,
                new Intent(app, WhatsNewClinicianReviewActivity.class)).setup().get();
        DiaryJob.settle();
        assertEquals(app.getString(StringResources.whatsNewTitle), ((TextView) news.findViewById(ResourceIds.headerText)).getText().toString());
        assertEquals(app.getString(StringResources.whatsNewBodyPrice, AppUtils.getSupportPhone()),
                ((TextView) news.findViewById(ResourceIds.fourthLabel)).getText().toString());

        news.findViewById(ResourceIds.profileActionButton).performClick();
        assertEquals(UpSellActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isFinishing());
    }
}
