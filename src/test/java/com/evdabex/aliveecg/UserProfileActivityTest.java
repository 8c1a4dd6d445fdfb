package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The profile takes a condition from the medical-condition screen and a new name, and saves both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class UserProfileActivityTest {

    @Test
    public void savesMedicalConditionAndName() throws Exception {
        CoreUser.signIn();
        UserProfileActivity profileScreen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        profileScreen.findViewById(R.id.medical_summary).performClick();
        ShadowActivity.IntentForResult request = shadowOf(profileScreen).getNextStartedActivityForResult();
        MedicalConditionActivity conditions = Robolectric.buildActivity(MedicalConditionActivity.class, request.intent).setup().get();
        ((CheckBox) conditions.findViewById(R.id.cardiac_bp)).setChecked(true);
        ((EditText) conditions.findViewById(R.id.blood_pressure_systolic)).setText("130");
        ((EditText) conditions.findViewById(R.id.blood_pressure_diastolic)).setText("85");
        shadowOf(conditions).clickMenuItem(R.id.save);
        shadowOf(profileScreen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(conditions).getResultIntent());
        String summary = ((TextView) profileScreen.findViewById(R.id.medical_summary)).getText().toString();
        assertTrue(summary, summary.contains("High blood pressure (130/85)"));

        ((EditText) profileScreen.findViewById(R.id.first_name)).setText("Anna");
        shadowOf(profileScreen).clickMenuItem(R.id.action_save);
        UserProfile saved = new UserProfile().load2();
        assertEquals("Anna", saved.firstName);
        assertEquals(1 << 11, saved.medicalConditions);
        assertEquals(130, saved.bloodPressureSys);
        assertTrue(profileScreen.isFinishing());
    }
}
