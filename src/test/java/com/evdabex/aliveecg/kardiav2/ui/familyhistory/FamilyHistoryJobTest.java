package com.evdabex.aliveecg.kardiav2.ui.familyhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileHealthDetailActivity;
import com.evdabex.data.local.model.HealthDetailsProgressEntity;
import com.evdabex.sync.Screens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.attrs.ViewIds;

/** Family history from the health details: the server's conditions listed, one ticked with the relatives, saved to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class FamilyHistoryJobTest {

    @Test
    public void aTickedConditionIsSavedWithTheRelativesAndTheSectionMarkedViewed() throws Exception {
        Application app = DiaryJob.signIn();
        String history = "/i/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/family_disease_history";
        DiaryJob.server("POST", history, "{\"diseases\":[{\"name\":\"heart_disease\",\"displayName\":\"Heart disease\",\"toggle\":false},"
                + "{\"name\":\"stroke\",\"displayName\":\"Stroke\",\"toggle\":false}]}");

        ProfileHealthDetailActivity details = Robolectric.buildActivity(ProfileHealthDetailActivity.class, new Intent(app, ProfileHealthDetailActivity.class)).setup().get();
        DiaryJob.settle();
        // Opened and left with Cancel: the section's row tells when it was viewed.
        details.findViewById(ResourceIds.familyHistoryRow).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(details).getNextStartedActivityForResult();
        FamilyHistoryActivity left = Robolectric.buildActivity(FamilyHistoryActivity.class, opened.intent).setup().get();
        DiaryJob.settle();
        Screens.tap(left.findViewById(ResourceIds.cancelButton));
        shadowOf(details).receiveResult(opened.intent, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        String viewed = ((TextView) details.findViewById(ResourceIds.familyHistoryLastUpdated)).getText().toString();
        assertTrue(viewed, viewed.startsWith("Viewed "));
        details.findViewById(ResourceIds.familyHistoryRow).performClick();
        FamilyHistoryActivity family = Robolectric.buildActivity(FamilyHistoryActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        DiaryJob.settle();
        RecyclerView conditions = family.findViewById(ResourceIds.recyclerView);
        assertEquals(2, conditions.getAdapter().getItemCount());
        View heart = DiaryJob.row(conditions, 0);
        assertEquals("Heart disease", ((TextView) heart.findViewById(ViewIds.medicalConditionTitle)).getText().toString());

        Screens.tap(heart.findViewById(ViewIds.medicalConditionContainer));
        ((EditText) DiaryJob.row(conditions, 0).findViewById(ViewIds.subItemInputField)).setText("Father");
        family.findViewById(ResourceIds.saveButton).performClick();
        DiaryJob.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(family).getResultCode());
        HealthDetailsProgressEntity progress = (HealthDetailsProgressEntity) shadowOf(family).getResultIntent().getSerializableExtra("health_data");
        assertTrue(progress.getFamilyHistory().getLastUpdated() != null);
        JsonObject saved = JsonParser.parseString(DiaryJob.server("GET", history, null)).getAsJsonObject().getAsJsonArray("diseases").get(0).getAsJsonObject();
        assertTrue(saved.get("toggle").getAsBoolean());
        assertEquals("Father", saved.get("familyMembers").getAsString());
    }
}
