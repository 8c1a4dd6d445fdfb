/*
 * Edits a set of medical conditions and a few measurements, taking them from the starting intent's
 * extras and returning them as the activity result. onCreate reads the conditions bit mask, blood
 * pressure, cholesterol values and two free-text descriptions, and fills the fields with them. It
 * then walks the conditions list to label each checkbox, tick it from its bit, and attach
 * listeners that show or hide the matching input area. saveFormToBundle walks the same list in the
 * same order to rebuild the bit mask, so bit n refers to the same checkbox on the way in and on
 * the way out. The save menu item returns the form with RESULT_OK, while the home button returns
 * RESULT_CANCELED with no values.
 */
package com.evdabex.aliveecg;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class MedicalConditionActivity extends BaseActivity {
    /**
     * Bit mask of ticked conditions, where bit n is the n-th checkbox found while walking the
     * conditions list.
     */
    private int conditions;
    /**
     * Measurement values; a negative number means no value and is shown as an empty field.
     */
    private int systolic;
    private int diastolic;
    private int cholesterolTotal;
    private int cholesterolHdl;
    /**
     * Free-text descriptions, trimmed when they are read from the extras.
     */
    private String otherCardiacDesc;
    private String otherArrhythmiaDesc;

    /**
     * Writes the form into b under the same keys that onCreate reads, so a caller can pass the
     * result back in unchanged.
     */
    private void saveFormToBundle(Bundle b)
    {
        // Each row of the conditions list is either the row's checkbox or a ViewGroup
        // containing that checkbox. Each checkbox stands for one bit of the stored integer.
        ViewGroup vgConditions = findViewById(R.id.medical_conditions);
        int nChildCount = vgConditions.getChildCount();
        // nBit counts only checkboxes, so rows without one take no bit; for example, ticking the
        // first and third checkboxes gives 1 + 4 = 5.
        int nBit = 0, nMedicalConditions = 0;
        for (int i = 0; i < nChildCount; i++)
        {
            View v = vgConditions.getChildAt(i);
            if (v instanceof ViewGroup)
            {
                ViewGroup vgRow = (ViewGroup)v;
                int nRowChildren = vgRow.getChildCount();
                // Only the first checkbox in a row is used, so any later checkbox in the same row
                // gets no bit.
                for (int j = 0; j < nRowChildren; j++)
                {
                    View vChild = vgRow.getChildAt(j);
                    if (vChild instanceof CheckBox)  // use the row's first checkbox
                    {
                        v = vChild;
                        break;
                    }
                }
            }
            if (v instanceof CheckBox)
            {
                if (((CheckBox)v).isChecked())
                {
                    // Java masks shift counts to five bits, so only the first 32 checkboxes get
                    // distinct bits; a 33rd checkbox would land on bit 0 again.
                    nMedicalConditions |= 1 << nBit;
                }
                nBit++;
            }
        }
        b.putInt("medical_conditions", nMedicalConditions);

        String szBlood = ((EditText)findViewById(R.id.blood_pressure_systolic)).getText().toString().trim();
        // An empty field is stored as -1, the marker that onCreate turns back into an empty field;
        // non-empty text must be a plain integer, or parseInt throws NumberFormatException.
        b.putInt("blood_pressure_sys", szBlood.length() < 1 ? -1 : Integer.parseInt(szBlood));

        szBlood = ((EditText)findViewById(R.id.blood_pressure_diastolic)).getText().toString().trim();
        b.putInt("blood_pressure_dia", szBlood.length() < 1 ? -1 : Integer.parseInt(szBlood));

        szBlood = ((EditText)findViewById(R.id.cholesterol_total)).getText().toString().trim();
        b.putInt("cholesterol_total", szBlood.length() < 1 ? -1 : Integer.parseInt(szBlood));

        szBlood = ((EditText)findViewById(R.id.cholesterol_hdl)).getText().toString().trim();
        b.putInt("cholesterol_hdl", szBlood.length() < 1 ? -1 : Integer.parseInt(szBlood));

        // Descriptions are stored even when their checkbox is unticked and their field is hidden.
        String szDesc = ((EditText) findViewById(R.id.other_cardiac_condition_desc)).getText().toString().trim();
        b.putString("other_cardiac_desc", szDesc);

        szDesc = ((EditText) findViewById(R.id.other_arrhythmia_desc)).getText().toString().trim();
        b.putString("other_arrhythmia_desc", szDesc);
    }
    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller gets none of the edited values.
     */
    private void cancelAndFinish()
    {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);

        hideKeyboard();

        finish();
    }

    /**
     * Packs the whole form into the result intent and returns it with RESULT_OK.
     */
    private void saveAndFinish()
    {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        saveFormToBundle(bundle);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        hideKeyboard();

        finish();
    }

    // Hide the keyboard and move focus to the conditions list
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus; in that case only the focus move below
        // happens.
        View view = getCurrentFocus();
        if (null != view && null != imm)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Moving focus to the list takes it off any text field, including a field that a checkbox
        // listener is about to hide.
        findViewById(R.id.medical_conditions).requestFocus();
    }

    /**
     * Asks for the soft keyboard on focusView; every caller requests focus on that view first.
     */
    private void showKeyboard(View focusView)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm)
        {
            imm.showSoftInput(focusView, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medical_condition);
        handleEdgeToEdgeContent(findViewById(R.id.root));

        // Precondition: the starting intent must carry non-null extras with all seven keys. The
        // two description strings must be present, because trim is called on them directly. A
        // missing int key reads as 0.
        Intent startingIntent = getIntent();
        Bundle b = startingIntent.getExtras();
        // These values also fill the fields below, where any negative number, such as the -1 that
        // saveFormToBundle writes for an empty field, is shown as an empty field.
        conditions = b.getInt("medical_conditions");
        systolic = b.getInt("blood_pressure_sys");
        diastolic = b.getInt("blood_pressure_dia");
        cholesterolTotal = b.getInt("cholesterol_total");
        cholesterolHdl = b.getInt("cholesterol_hdl");
        otherCardiacDesc = b.getString("other_cardiac_desc").trim();
        otherArrhythmiaDesc = b.getString("other_arrhythmia_desc").trim();

        ((TextView) findViewById(R.id.blood_pressure_systolic)).setText(systolic < 0 ? "" : String.valueOf(systolic));
        ((TextView) findViewById(R.id.blood_pressure_diastolic)).setText(diastolic < 0 ? "" : String.valueOf(diastolic));
        ((TextView) findViewById(R.id.cholesterol_total)).setText(cholesterolTotal < 0 ? "" : String.valueOf(cholesterolTotal));
        ((TextView) findViewById(R.id.cholesterol_hdl)).setText(cholesterolHdl < 0 ? "" : String.valueOf(cholesterolHdl));
        ((TextView) findViewById(R.id.other_cardiac_condition_desc)).setText(otherCardiacDesc);
        ((TextView) findViewById(R.id.other_arrhythmia_desc)).setText(otherArrhythmiaDesc);

        getSupportActionBar().setDisplayOptions(22);

        // Parse the medical condition bitwise stored integer into individual checkboxes
        final String[] cardiacStringArray = getResources().getStringArray(R.array.medical_condition_titles);
        // This walk must visit checkboxes in the same order as the one in saveFormToBundle, so
        // that each bit maps back to the same checkbox.
        ViewGroup vgConditions = findViewById(R.id.medical_conditions);
        int nChildCount = vgConditions.getChildCount();
        int nBit = 0;
        for (int i = 0; i < nChildCount; i++)
        {
            View v = vgConditions.getChildAt(i);
            if (v instanceof ViewGroup)
            {
                ViewGroup vgRow = (ViewGroup)v;
                int nRowChildren = vgRow.getChildCount();
                for (int j = 0; j < nRowChildren; j++)
                {
                    View vChild = vgRow.getChildAt(j);
                    if (vChild instanceof CheckBox)  // use the row's first checkbox
                    {
                        v = vChild;
                        break;
                    }
                }
            }
            if (v instanceof CheckBox)
            {
                CheckBox cb = (CheckBox) v;
                // The titles array needs at least one entry per checkbox, or this index throws
                // ArrayIndexOutOfBoundsException.
                cb.setText(cardiacStringArray[nBit]);
                // << binds tighter than &, so this tests bit nBit alone; with conditions equal to
                // 5, the first and third checkboxes come out ticked.
                cb.setChecked((conditions & 1 << nBit) != 0);

                // If the "Blood pressure" checkbox is clicked, show or hide the blood pressure area and optionally focus
                if (cb.getId() == R.id.cardiac_bp)
                {
                    // Initial visibility follows the restored tick state. The listener is attached
                    // only after setChecked, so restoring that state does not move focus or raise
                    // the keyboard.
                    findViewById(R.id.blood_pressure_group).setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            View focusView = findViewById(R.id.blood_pressure_systolic);
                            // On untick, the keyboard is dismissed and focus moves to the list
                            // before the group is hidden.
                            if (!isChecked)
                            {
                                hideKeyboard();
                            }
                            findViewById(R.id.blood_pressure_group).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            // On tick, the group's first field takes focus and the keyboard is
                            // raised for it.
                            if (isChecked)
                            {
                                focusView.requestFocus();
                                showKeyboard(focusView);
                            }
                        }
                    });
                }
                else if (cb.getId() == R.id.cardiac_cholesterol)
                {
                    // Same pattern as blood pressure: the cholesterol group follows the tick, and
                    // the total field takes focus.
                    findViewById(R.id.cholesterol_group).setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            View focusView = findViewById(R.id.cholesterol_total);
                            if (!isChecked)
                            {
                                hideKeyboard();
                            }
                            findViewById(R.id.cholesterol_group).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            if (isChecked)
                            {
                                focusView.requestFocus();
                                showKeyboard(focusView);
                            }
                        }
                    });
                }
                else if (cb.getId() == R.id.cardiac_other)
                {
                    // Here the description field itself is shown or hidden, and it takes focus
                    // when shown.
                    findViewById(R.id.other_cardiac_condition_desc).setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            View focusView = findViewById(R.id.other_cardiac_condition_desc);
                            if (!isChecked)
                            {
                                hideKeyboard();
                            }
                            focusView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            if (isChecked)
                            {
                                focusView.requestFocus();
                                showKeyboard(focusView);
                            }
                        }
                    });
                }
                else if (cb.getId() == R.id.other_arrhythmia)
                {
                    // Same pattern as the cardiac description, applied to the arrhythmia
                    // description field.
                    findViewById(R.id.other_arrhythmia_desc).setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            View focusView = findViewById(R.id.other_arrhythmia_desc);
                            if (!isChecked)
                            {
                                hideKeyboard();
                            }
                            focusView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            if (isChecked)
                            {
                                focusView.requestFocus();
                                showKeyboard(focusView);
                            }
                        }
                    });
                }
                else if (cb.getId() == R.id.cholesterol_group)
                {
                    findViewById(R.id.cholesterol_group).setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            View focusView = findViewById(R.id.cholesterol_total);
                            if (!isChecked)
                            {
                                hideKeyboard();
                            }
                            findViewById(R.id.cholesterol_group).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            if (isChecked)
                            {
                                focusView.requestFocus();
                                showKeyboard(focusView);
                            }
                        }
                    });
                }
                else
                {
                    // Any other checkbox only dismisses the keyboard and moves focus to the list
                    // when it is toggled.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            hideKeyboard();
                        }
                    });
                }
                // nBit advances only on checkboxes, matching the count in saveFormToBundle.
                nBit++;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Up/home discards all edits.
            cancelAndFinish();
            return true;
        }
        else if (id == R.id.save)
        {
            // Save returns the current form values to the caller.
            saveAndFinish();
            return true;
        }
        // Any other item is left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
