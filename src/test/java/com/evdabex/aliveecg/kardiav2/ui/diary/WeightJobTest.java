package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem;
import com.evdabex.aliveecg.presenter.weight.WeightDetailActivity;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A weight with a note, as the form starts it, from the add-entry sheet to the diary; its row opens that weight's detail, which shows the note. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class WeightJobTest {

    @Test
    public void weightIsAddedAndShownAndItsRowOpensIt() throws Exception {
        DiaryJob.signIn();
        ActivityController<MainActivity> main = DiaryJob.startMain();

        WeightActivity add = Robolectric.buildActivity(WeightActivity.class, DiaryJob.add(main.get(), DiaryEntryType.WEIGHT)).setup().get();
        DiaryJob.settle();
        // The form starts from the profile's weight, shown in its field; Save stores what the field shows.
        String start = ((EditText) add.findViewById(IdResources.wd_et)).getText().toString();
        String form = Screens.texts(add.findViewById(IdResources.wd_et).getRootView());
        assertTrue(start.matches("\\d+\\.\\d") && form.contains("Cancel\n"));
        assertFalse(form.matches("(?s).*(Status|Bmi).*"));
        // The BMI beside it is the start weight's, at the profile's height (170 cm).
        assertEquals(String.format("%.1f", Float.parseFloat(start) * 0.453592f / (1.7f * 1.7f)), ((TextView) add.findViewById(IdResources.bmi_value_tv)).getText().toString());
        ((EditText) add.findViewById(IdResources.notes_et)).setText("After a run");
        Screens.tap(add.findViewById(IdResources.save_button));
        DiaryJob.settle();
        WeightDiaryItem weight = (WeightDiaryItem) DiaryJob.diary(main).get(0);
        assertEquals(Float.parseFloat(start), weight.getWeightItem().getWeightLb(), 0.01f);
        assertTrue(DiaryJob.firstRow(main.get()).startsWith("Weight\n" + start + " lb\n"));

        Intent detail = DiaryJob.tap(main.get(), 0);
        assertEquals(WeightDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(weight.getWeightItem().getClientUuid(), detail.getStringExtra("client uuid"));
        // The screen is laid out before its lookup (started in onStart) answers, as on a device.
        ActivityController<WeightDetailActivity> opened = Robolectric.buildActivity(WeightDetailActivity.class, detail).create().visible();
        DiaryJob.settle();
        WeightDetailActivity shown = opened.start().postCreate(null).resume().get();
        TextView bmi = shown.findViewById(R.id.bmiValue);
        assertTrue(Screens.await(() -> bmi.length() > 0) && bmi.getText().toString().matches("BMI \\d+\\.\\d"));
        TextView note = shown.findViewById(R.id.notesText);
        assertTrue(note.isShown() && note.getText().toString().equals("After a run"));
    }
}
