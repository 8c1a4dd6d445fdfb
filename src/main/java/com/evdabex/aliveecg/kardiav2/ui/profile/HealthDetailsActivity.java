/*
 * Edits a set of health details: onCreate reads a bitmask of medical conditions, blood pressure,
 * cholesterol and two free-text descriptions from the launching intent's extras, fills the form,
 * and attaches checkbox listeners that show or hide each condition's detail section and move the
 * soft keyboard. Save rebuilds a bundle with the same keys through saveFormToBundle and returns it
 * as an OK result, while cancel returns a canceled result. Both onCreate and saveFormToBundle
 * derive a checkbox's bit from its position among the checkboxes in medical_conditions_list, so
 * the two walks must stay identical. Numeric fields use a negative value, -1 when saved, for
 * "empty".
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import app.util2.ClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.R;

public class HealthDetailsActivity extends BaseActivity {
  /**
   * Bit i set means the i-th checkbox in medical_conditions_list is checked; for example 5 (binary
   * 101) checks the first and third. These fields hold the incoming values and are only read in
   * onCreate.
   */
  private int medicalConditions;
  private int bloodPressureSys;
  private int bloodPressureDia;
  private int cholesterolTotal;
  private int cholesterolHdl;
  private String otherCardiacDesc;
  private String otherArrhythmiaDesc;

  /**
   * Writes the same keys onCreate reads, so the result can be passed back in as input. A numeric
   * field that is not a valid integer makes Integer.parseInt throw NumberFormatException, which
   * reaches save with the bundle only partly filled.
   */
  private void saveFormToBundle(Bundle bundle) {
    ViewGroup container = (ViewGroup) findViewById(R.id.medical_conditions_list);

    // Each checked condition sets the bit at its position among the checkboxes.
    int conditions = 0;

    int idx = 0;
    int countCbs = container.getChildCount();
    // A direct child counts if it is a CheckBox or a group containing one, in which case the
    // group's first CheckBox is used; children that are neither are skipped and do not advance
    // idx.
    for (int i = 0; i < countCbs; ++i) {
      View view = container.getChildAt(i);
      if (view instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) view;
        int countVgcs = vg.getChildCount();
        for (int j = 0; j < countVgcs; ++j) {
          view = vg.getChildAt(j);
          if (view instanceof CheckBox) {
            break;
          }
        }
      }

      if (view instanceof CheckBox) {
        if (((CheckBox) view).isChecked()) {
          // With the third checkbox checked, idx is 2 and 4 is OR-ed in. Java takes int shift
          // distances modulo 32, so only the first 32 checkboxes get distinct bits.
          conditions |= 1 << idx;
        }
        ++idx;
      }
    }

    bundle.putInt("medical_conditions", conditions);

    EditText et;
    et = (EditText) findViewById(R.id.blood_pressure_sys);
    String bps = et.getText().toString().trim();
    // A trimmed empty field is stored as -1, "120" as 120, and "12a" throws. A typed "-5" parses
    // to -5, which onCreate shows as an empty field.
    bundle.putInt("blood_pressure_sys", bps.length() < 1 ? -1 : Integer.parseInt(bps));

    et = (EditText) findViewById(R.id.blood_pressure_dia);
    String bpd = et.getText().toString().trim();
    bundle.putInt("blood_pressure_dia", bpd.length() < 1 ? -1 : Integer.parseInt(bpd));

    et = (EditText) findViewById(R.id.cholesterol_total);
    String ct = et.getText().toString().trim();
    bundle.putInt("cholesterol_total", ct.length() < 1 ? -1 : Integer.parseInt(ct));

    et = (EditText) findViewById(R.id.cholesterol_hdl);
    String ch = et.getText().toString().trim();
    bundle.putInt("cholesterol_hdl", ch.length() < 1 ? -1 : Integer.parseInt(ch));

    et = (EditText) findViewById(R.id.other_cardiac_desc);
    String ocd = et.getText().toString().trim();
    // Descriptions are stored trimmed and may be empty strings; they do not depend on whether
    // their checkbox is checked.
    bundle.putString("other_cardiac_desc", ocd);

    et = (EditText) findViewById(R.id.other_arrhythmia_desc);
    String oad = et.getText().toString().trim();
    bundle.putString("other_arrhythmia_desc", oad);
  }

  /**
   * Hides the keyboard from the focused view's window, then moves focus to the conditions list so
   * no text field keeps it.
   */
  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

    View currentView = getCurrentFocus();
    if (currentView != null && imm != null) {
      imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    findViewById(R.id.medical_conditions_list).requestFocus();
  }

  /**
   * Attached in onCreate to a checkbox whose id matches cholesterol_layout. Unchecking dismisses
   * the keyboard before the section collapses; checking shows the section, focuses the total
   * cholesterol field and asks for the keyboard.
   */
  private void onCholesterolToggled(CompoundButton compoundButton, boolean val) {
    View tv = findViewById(R.id.cholesterol_total);
    if (!val) {
      hideKeyboard();
    }

    findViewById(R.id.cholesterol_layout).setVisibility(val ? View.VISIBLE : View.GONE);

    if (val) {
      tv.requestFocus();
      showKeyboard(tv);
    }
  }

  /**
   * Checkboxes without a detail section only dismiss the keyboard.
   */
  private void onOtherToggled(CompoundButton compoundButton, boolean val) {
    hideKeyboard();
  }

  /**
   * Callers request focus on the view first, because the input method shows for the view passed
   * in.
   */
  private void showKeyboard(View tv) {
    InputMethodManager impm =
        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (impm != null) {
      impm.showSoftInput(tv, 0);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.health_details);
    handleEdgeToEdgeContent(findViewById(R.id.health_details_root));

    findViewById(R.id.save_button).setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        save();
      }
    });

    findViewById(R.id.cancel_button).setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        cancel();
      }
    });

    // The extras must carry both description strings, since trim on a missing one throws
    // NullPointerException. A missing int key reads as 0 through Bundle.getInt and displays as "0"
    // rather than blank.
    Bundle bundle = getIntent().getExtras();
    medicalConditions = bundle.getInt("medical_conditions");
    bloodPressureSys = bundle.getInt("blood_pressure_sys");
    bloodPressureDia = bundle.getInt("blood_pressure_dia");
    cholesterolTotal = bundle.getInt("cholesterol_total");
    cholesterolHdl = bundle.getInt("cholesterol_hdl");
    otherCardiacDesc = bundle.getString("other_cardiac_desc").trim();
    otherArrhythmiaDesc = bundle.getString("other_arrhythmia_desc").trim();

    EditText et;
    et = (EditText) findViewById(R.id.blood_pressure_sys);
    // Negative values, such as the -1 that saveFormToBundle writes for an empty field, display as
    // blank text.
    et.setText(bloodPressureSys < 0 ? "" : String.valueOf(bloodPressureSys));

    et = (EditText) findViewById(R.id.blood_pressure_dia);
    et.setText(bloodPressureDia < 0 ? "" : String.valueOf(bloodPressureDia));

    et = (EditText) findViewById(R.id.cholesterol_total);
    et.setText(cholesterolTotal < 0 ? "" : String.valueOf(cholesterolTotal));

    et = (EditText) findViewById(R.id.cholesterol_hdl);
    et.setText(cholesterolHdl < 0 ? "" : String.valueOf(cholesterolHdl));

    et = (EditText) findViewById(R.id.other_cardiac_desc);
    et.setText(otherCardiacDesc);

    et = (EditText) findViewById(R.id.other_arrhythmia_desc);
    et.setText(otherArrhythmiaDesc);

    // Labels are matched to checkboxes by position, so the array needs at least as many entries as
    // there are checkboxes, or labels[idx] throws ArrayIndexOutOfBoundsException.
    String[] labels = getResources().getStringArray(R.array.health_details);

    ViewGroup container = (ViewGroup) findViewById(R.id.medical_conditions_list);

    int idx = 0;
    int countCbs = container.getChildCount();
    // Same traversal as saveFormToBundle, so each label, initial checked state and saved bit refer
    // to the same checkbox.
    for (int i = 0; i < countCbs; ++i) {
      View view = container.getChildAt(i);
      if (view instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) view;
        int countVgcs = vg.getChildCount();
        for (int j = 0; j < countVgcs; ++j) {
          view = vg.getChildAt(j);
          if (view instanceof CheckBox) {
            break;
          }
        }
      }

      if (view instanceof CheckBox) {
        CheckBox cb = (CheckBox) view;
        cb.setText(labels[idx]);
        // << binds tighter than &, so this tests bit idx; for example medicalConditions 6 at idx 1
        // gives 6 & 2 = 2, so the box is checked.
        boolean val = (medicalConditions & 1 << idx) != 0;
        cb.setChecked(val);

        // The initial visibility comes from the stored bit because setChecked above ran before any
        // listener was attached and so triggered none.
        if (cb.getId() == R.id.blood_pressure_checkbox) {
          findViewById(R.id.blood_pressure_layout).setVisibility(val ? View.VISIBLE : View.GONE);
          cb.setOnCheckedChangeListener((b, v) -> {
            View tv = findViewById(R.id.blood_pressure_sys);
            if (!v) {
              hideKeyboard();
            }

            findViewById(R.id.blood_pressure_layout).setVisibility(v ? View.VISIBLE : View.GONE);

            if (v) {
              tv.requestFocus();
              showKeyboard(tv);
            }
          });
        } else if (cb.getId() == R.id.cholesterol_checkbox) {
          findViewById(R.id.cholesterol_layout).setVisibility(val ? View.VISIBLE : View.GONE);
          cb.setOnCheckedChangeListener((b, v) -> {
            View tv = findViewById(R.id.cholesterol_total);
            if (!v) {
              hideKeyboard();
            }

            findViewById(R.id.cholesterol_layout).setVisibility(v ? View.VISIBLE : View.GONE);

            if (v) {
              tv.requestFocus();
              showKeyboard(tv);
            }
          });
        } else if (cb.getId() == R.id.other_cardiac_checkbox) {
          findViewById(R.id.other_cardiac_layout).setVisibility(val ? View.VISIBLE : View.GONE);
          cb.setOnCheckedChangeListener((b, v) -> {
            // For the free-text sections, the layout itself, not a text field, receives focus and
            // the keyboard request.
            View tv = findViewById(R.id.other_cardiac_layout);
            if (!v) {
              hideKeyboard();
            }

            tv.setVisibility(v ? View.VISIBLE : View.GONE);

            if (v) {
              tv.requestFocus();
              showKeyboard(tv);
            }
          });
        } else if (cb.getId() == R.id.other_arrhythmia_checkbox) {
          findViewById(R.id.other_arrhythmia_layout).setVisibility(val ? View.VISIBLE : View.GONE);
          cb.setOnCheckedChangeListener((b, v) -> {
            View tv = findViewById(R.id.other_arrhythmia_layout);
            if (!v) {
              hideKeyboard();
            }

            tv.setVisibility(v ? View.VISIBLE : View.GONE);

            if (v) {
              tv.requestFocus();
              showKeyboard(tv);
            }
          });
        } else if (cb.getId() == R.id.cholesterol_layout) {
          findViewById(R.id.cholesterol_layout).setVisibility(val ? View.VISIBLE : View.GONE);
          cb.setOnCheckedChangeListener(this::onCholesterolToggled);
        } else {
          // All remaining checkboxes share the keyboard-dismissing listener.
          cb.setOnCheckedChangeListener(this::onOtherToggled);
        }

        ++idx;
      }
    }
  }

  public void cancel() {
    Intent intent = new Intent();
    // Returns an empty intent; the keyboard is hidden before finish so it does not stay over the
    // previous screen.
    setResult(Activity.RESULT_CANCELED, intent);
    hideKeyboard();
    finish();
  }

  /**
   * If a number fails to parse, save returns without setting a result or finishing, so the user
   * stays on the form with their entries.
   */
  public void save() {
    Intent intent = new Intent();
    Bundle b = new Bundle();
    try {
      saveFormToBundle(b);
    } catch (NumberFormatException e) {
      // A field that is not a valid number keeps the form open with the entered details.
      return;
    }
    intent.putExtras(b);
    setResult(Activity.RESULT_OK, intent);
    hideKeyboard();
    finish();
  }
}
