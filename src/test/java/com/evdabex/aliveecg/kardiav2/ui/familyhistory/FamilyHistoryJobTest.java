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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.attrs.ViewIds;

/** Family history from the health details: the server's conditions listed, one ticked with the relatives, saved to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class FamilyHistoryJobTest {

    private static String history(JsonObject account, String method, String body) throws Exception {
        Request.Builder call = new Request.Builder().header("Authorization", account.get("auth_token").getAsString())
                .url(ServedAliveECGApp.web().getUrl() + "/i/v1/users/" + account.get("public_id").getAsString() + "/family_disease_history");
        if (body != null) {
            call.method(method, RequestBody.create(body, MediaType.get("application/json")));
        }
        try (Response answer = new OkHttpClient().newCall(call.build()).execute()) {
            return answer.body().string();
        }
    }

    @Test
    public void aTickedConditionIsSavedWithTheRelativesAndTheSectionMarkedViewed() throws Exception {
        Application app = DiaryJob.signIn();
        JsonObject account = DiaryJob.account();
        history(account, "POST", "{\"diseases\":[{\"name\":\"heart_disease\",\"displayName\":\"Heart disease\",\"toggle\":false},"
                + "{\"name\":\"stroke\",\"displayName\":\"Stroke\",\"toggle\":false}]}");

        ProfileHealthDetailActivity details = Robolectric.buildActivity(ProfileHealthDetailActivity.class, new Intent(app, ProfileHealthDetailActivity.class)).setup().get();
        DiaryJob.settle();
        details.findViewById(ResourceIds.familyHistoryRow).performClick();
        FamilyHistoryActivity family = Robolectric.buildActivity(FamilyHistoryActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        DiaryJob.settle();
        RecyclerView conditions = family.findViewById(ResourceIds.recyclerView);
        assertEquals(2, conditions.getAdapter().getItemCount());
        View heart = DiaryJob.row(conditions, 0);
        assertEquals("Heart disease", ((TextView) heart.findViewById(ViewIds.medicalConditionTitle)).getText().toString());

        heart.findViewById(ViewIds.medicalConditionContainer).performClick();
        ((EditText) DiaryJob.row(conditions, 0).findViewById(ViewIds.subItemInputField)).setText("Father");
        family.findViewById(ResourceIds.saveButton).performClick();
        DiaryJob.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(family).getResultCode());
        HealthDetailsProgressEntity progress = (HealthDetailsProgressEntity) shadowOf(family).getResultIntent().getSerializableExtra("health_data");
        assertTrue(progress.getFamilyHistory().getLastUpdated() != null);
        JsonObject saved = JsonParser.parseString(history(account, "GET", null)).getAsJsonObject().getAsJsonArray("diseases").get(0).getAsJsonObject();
        assertTrue(saved.get("toggle").getAsBoolean());
        assertEquals("Father", saved.get("familyMembers").getAsString());
    }
}
