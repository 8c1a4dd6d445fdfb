package com.evdabex.aliveecg.questionnaire.ui;

import static com.evdabex.sync.Screens.await;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.questionnaire.model.QuestionnaireViewModel;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A basic user answers the heart-health questions that the web API holds; the answers go back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class QuestionnaireParentActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void heartHealthAnswersAreSent() throws Exception {
        WebAppUser user = web.signIn("ann@example.com");
        user.call("PUT", "/api/v1/users/" + user.id + "/questionnaire", "{\"userId\":\"" + user.id + "\",\"data\":{"
                + "\"personalGoals\":{\"data\":[{\"id\":\"g1\",\"selected\":false,\"text\":\"Walk more\"}]},"
                + "\"heartHealth\":{\"data\":[{\"categoryLabel\":\"Conditions\",\"categoryId\":\"c1\",\"entries\":["
                + "{\"id\":\"afib\",\"isResetEntry\":false,\"selected\":false,\"text\":\"Atrial fibrillation\"},"
                + "{\"id\":\"hbp\",\"isResetEntry\":false,\"selected\":false,\"text\":\"High blood pressure\"}]},"
                + "{\"categoryLabel\":\"None\",\"categoryId\":\"c2\",\"entries\":["
                + "{\"id\":\"none\",\"isResetEntry\":true,\"selected\":false,\"text\":\"None of these\"}]}]}}}");
        QuestionnaireParentActivity questionnaire = Robolectric.buildActivity(QuestionnaireParentActivity.class).setup().get();
        Screens.<android.view.View>await(() -> questionnaire.findViewById(R.id.questionnaire_action)).performClick();
        ViewGroup items = await(() -> {
            ViewGroup shown = questionnaire.findViewById(R.id.questionnaire_items);
            return shown != null && shown.getChildCount() == 4 ? shown : null;
        });
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof CheckBox && ((CheckBox) items.getChildAt(i)).getText().toString().equals("Atrial fibrillation")) {
                items.getChildAt(i).performClick();
            }
        }
        questionnaire.findViewById(R.id.questionnaire_action).performClick();
        await(questionnaire::isFinishing);
        String sent = user.call("GET", "/api/v1/users/" + user.id + "/questionnaire/heart_health", null);
        assertTrue(sent, sent.contains("\"id\":\"afib\",\"value\":true"));
        assertTrue(sent, sent.contains("\"id\":\"none\",\"value\":false"));
    }

    @Test
    public void questionsShowWhenTheUserComesBackAfterLeavingDuringTheirLoad() throws Exception {
        WebAppUser user = web.signIn("bob@example.com");
        user.call("PUT", "/api/v1/users/" + user.id + "/questionnaire", "{\"userId\":\"" + user.id + "\",\"data\":{"
                + "\"personalGoals\":{\"data\":[]},\"heartHealth\":{\"data\":[{\"categoryLabel\":\"Conditions\",\"categoryId\":\"c1\",\"entries\":["
                + "{\"id\":\"afib\",\"isResetEntry\":false,\"selected\":false,\"text\":\"Atrial fibrillation\"}]}]}}}");
        ActivityController<QuestionnaireParentActivity> controller = Robolectric.buildActivity(QuestionnaireParentActivity.class).setup();
        QuestionnaireParentActivity questionnaire = controller.get();
        QuestionnaireViewModel model = new ViewModelProvider(questionnaire).get(QuestionnaireViewModel.class);
        Screens.<android.view.View>await(() -> questionnaire.findViewById(R.id.questionnaire_action)).performClick();
        // The user leaves the app while the questions load.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Settle.until(() -> model.getQuestionnaireData().getValue() != null);
        Settle.briefly();
        controller.start().resume();
        await(() -> {
            ViewGroup shown = questionnaire.findViewById(R.id.questionnaire_items);
            return shown != null && shown.getChildCount() == 2 ? shown : null;
        });
    }
}
