/*
 * Shows and edits the user's profile on one screen, as a physician form or as a patient form
 * depending on profileType (1 means patient). Values come from UserProfile in onCreate, or from
 * the saved instance state, and are held in the activity's fields while editing. updateFormViews
 * pushes those fields into views on every resume, and readFormFields pulls typed values back
 * before validation, saving and state saving. Height, birth date, address and medical conditions
 * are edited in dialogs, a fragment and a second activity, whose results return through the
 * listener callbacks and onActivityResult. saveProfile copies only changed values into the
 * profile, marks it dirty and may start a sync, while the delete-account button starts background
 * checks that lead into a logout flow.
 */
package com.evdabex.aliveecg;

import attrs.ArrayIds;
import support.ids.MenuIds;
import app.attrs.DrawableIds;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.data.models.TranscriptionStatus;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SyncManager;
import com.evdabex.util.ClearableAutoCompleteEditText;

import app.data.EcgCursorFactory;

import app.database.wrapper.AliveDaoFacade;

import styles.AlertIconStyle;
import resources.TextStyles;

import app.dialog2.AppDialogs;
import app.dialog2.MessageDialog2;
import app.dialog2.NumberPickerDialog;

import logging.Logger2;

import app.dialog.AlertDialogFragment;

import app.util2.ClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the listener for the date picker, the number picker used for height and the address
 * fragment. Each callback writes into the fields below and refreshes the matching view.
 */
public class UserProfileActivity extends HiltUserProfileActivity implements DatePickerDialog.OnDateSetListener, NumberPickerDialog.NumberPickerListener, AddressFragment.AddressListener {

    /**
     * Compile-time switch: while it is false, every Logger2.info call guarded by it is skipped.
     */
    private static final boolean DEBUG = false;

    private TextView dobView;
    /**
     * Assigned only in updateFormViews for profiles whose country is "us", and showMailingAddress
     * uses it, so that assignment must come first.
     */
    TextView addressLabel;
    /**
     * Read by LogoutCheckTask on its worker thread, to look for uploads and events still pending.
     */
    public AliveDaoFacade localDb;
    /**
     * Read on worker threads by LogoutCheckTask and DeleteCheckTask.
     */
    public EcgCursorFactory ecgStore;

    /**
     * 1 selects the patient form and any other value selects the physician form; saveProfile
     * treats -1 as unset and does not copy it.
     */
    int profileType;
    boolean useImperial;
    private String physicianName;
    private String physicianInstitution;
    private String firstName;
    private String lastName;
    /**
     * Long.MIN_VALUE marks "no birth date", and the picker, updateFormViews and
     * showDatePickerDialog each test for it.
     */
    private long dobMillis = Long.MIN_VALUE;
    /**
     * Whole centimetres; zero or less counts as no height and leaves the height view empty.
     */
    private int heightCm;
    /**
     * 1 is male, 0 is female and 2 means neither radio button is checked, which validateForm
     * rejects.
     */
    private int gender;
    /**
     * 1 is yes, 0 is no and 2 means unanswered, matching the encoding that readFormFields uses.
     */
    private int smoker;
    /**
     * Bitmask in which bit i set means the condition at index i of
     * UserProfile.medicalConditionKeys and medical_condition_titles; only indices below 32 fit in
     * the int.
     */
    private int medicalConditions;
    /**
     * Blood pressure and cholesterol values below zero are treated as not entered when the summary
     * is built.
     */
    private int bpSystolic;
    private int bpDiastolic;
    private int cholesterolTotal;
    private int cholesterolHdl;
    private String otherCardiacDesc;
    private String otherArrhythmiaDesc;
    /**
     * True when the screen is opened with the "appstart" extra; it removes the up arrow and makes
     * saving continue on to MainActivity.
     */
    private boolean appStart;
    /**
     * The one profile instance that saveProfile compares against the edited fields and writes
     * changes into.
     */
    private final UserProfile userProfile = new UserProfile();

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Closes the "Profile Area" timed event started in onResume and records a cancel result;
        // the null check skips this when no event is returned.
        AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Profile Area");
        if (event != null) {
            event.setStringProperty("Result", "Back Button (Cancel)");
            AnalyticsTracker.endTimedEvent(event.getEventName());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_user_profile);

        handleEdgeToEdgeContent(findViewById(ResourceIds.root_layout));

        // Defaults to false, so the screen opens as a normal editor unless the caller sets the
        // extra.
        appStart = getIntent().getBooleanExtra("appstart", false);
        userProfile.load2();

        if (DEBUG) Logger2.info("onCreate() loaded: " + userProfile);

        useImperial = AppPreferencesActivity.isMetricUnits();

        // A saved state takes priority over the stored profile, so unsaved edits survive
        // recreation; these keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            profileType = savedInstanceState.getInt("mUserProfileType");
            physicianName = savedInstanceState.getString("mPhysicianName");
            physicianInstitution = savedInstanceState.getString("mPhysicianIntitution");
            firstName = savedInstanceState.getString("mFirstname");
            lastName = savedInstanceState.getString("mLastname");
            dobMillis = savedInstanceState.getLong("mDOB");
            heightCm = savedInstanceState.getInt("mHeightCm");
            gender = savedInstanceState.getInt("mGender");
            smoker = savedInstanceState.getInt("mSmoker");
            medicalConditions = savedInstanceState.getInt("mMedicalConditions");
            bpSystolic = savedInstanceState.getInt("mBPSys");
            bpDiastolic = savedInstanceState.getInt("mBPDia");
            cholesterolTotal = savedInstanceState.getInt("mCholesterolTotal");
            cholesterolHdl = savedInstanceState.getInt("mCholesterolHDL");
            otherCardiacDesc = savedInstanceState.getString("mOtherCardiacDesc");
            otherArrhythmiaDesc = savedInstanceState.getString("mOtherArrhythDesc");

        } else {
            profileType = userProfile.userType;
            physicianName = userProfile.physicianName;
            physicianInstitution = userProfile.physicianInstitution;
            firstName = userProfile.firstName;
            lastName = userProfile.lastName;
            dobMillis = userProfile.dob;
            gender = userProfile.gender;
            // The cast drops any fraction of the stored height, for example 177.8 becomes 177.
            heightCm = (int) userProfile.height;
            smoker = userProfile.smoker;
            medicalConditions = userProfile.medicalConditions;
            bpDiastolic = userProfile.bloodPressureDia;
            bpSystolic = userProfile.bloodPressureSys;
            cholesterolTotal = userProfile.cholesterolTotal;
            cholesterolHdl = userProfile.cholesterolHdl;
            otherArrhythmiaDesc = userProfile.otherArrhythmiaDescription;
            // Null descriptions become empty strings because the medical-summary click handler
            // calls trim on both.
            if (otherArrhythmiaDesc == null) {
                otherArrhythmiaDesc = "";
            }
            otherCardiacDesc = userProfile.otherCardiacDescription;
            if (otherCardiacDesc == null) {
                otherCardiacDesc = "";
            }
        }

        ActionBar actionBar = getSupportActionBar();

        // At app start the display options leave out DISPLAY_HOME_AS_UP, so no up arrow is shown.
        if (appStart) {
            if (DEBUG) Logger2.info("onCreate() disabling back: " + appStart);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        if (DEBUG) Logger2.info("onCreate() appStart: " + appStart);

        // hide the keyboard when the content area is tapped
        ViewGroup contentArea = findViewById(ResourceIds.content_area);
        // Tapping empty space in the content area closes the soft keyboard.
        contentArea.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                hideKeyboard(v);
            }
        });
    }

    private void hideKeyboard(View v) {
        // Flags 0 asks for a plain hide, using the window token of the view that was tapped.
        InputMethodManager systemService = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        systemService.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * With no account, the user goes straight to MainActivity and the activities above it are
     * cleared. With an account, the database checks run on a new thread in LogoutCheckTask, and
     * suppressBackup becomes its checkEcgs flag, so only true lets stored ECG events count as
     * unsynced.
     */
    private void logoutWithChecks(boolean suppressBackup) {
        if (!AccountHelper.hasAccount(this)) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent, AppUtils.getTransitionOptions(this));
            finish();
        } else {
            Thread logoutCheckThread = new Thread(new LogoutCheckTask(this, suppressBackup, this));
            logoutCheckThread.start();
        }
    }

    /**
     * Converts picker text to centimetres. Metric text is parsed as an integer. Imperial text with
     * a dot is read as feet.inches: "5.10" gives 5*12+10 = 70 inches, 70*2.54 = 177.8, truncated
     * to 177 cm, and "5.5" means 5 feet 5 inches rather than 5.5 feet. Imperial text without a dot
     * is read as decimal feet, so "6" gives 72 inches, then 182.88, then 182 cm.
     */
    private void parseHeight(String heightVal) {
        try {
            int height = 0;
            if (AppPreferencesActivity.isMetricUnits()) {
                height = Integer.parseInt(heightVal);
            } else {
                String[] parts = heightVal.split("\\.");
                float inches;
                // is this in feet and inches?
                if (parts.length > 1) {
                    int feet = Integer.parseInt(parts[0]);
                    inches = feet * 12 + Integer.parseInt(parts[1]);
                } else // otherwise, is this just a decimal value?
                {
                    inches = Float.parseFloat(heightVal) * 12.0f;
                }
                height = (int) (inches * 2.54f);
            }
            // A zero or negative result leaves both heightCm and the height view unchanged.
            if (height > 0) {
                ((TextView) findViewById(ResourceIds.height_value)).setText(AppUtils.formatHeight(this, height));
                heightCm = height;
            }
            // otherwise, we didn't actually get a value.
            readFormFields();
        } catch (Exception e) {
            // Any parse failure, such as non-numeric text, is only logged; the old height stays
            // and readFormFields is skipped.
            Logger2.error(e, "Exception in parsing height");
        }
    }

    private void showHeightDialog() {
        NumberPickerDialog dlg;
        Bundle args = new Bundle();
        // The imperial label is the default and is replaced only when metric units are on.
        String units = getString(StringResources.height_unit_imperial);
        // units: 1 = metric, 2 = feet and inches
        if (AppPreferencesActivity.isMetricUnits()) {
            // Mode 1 is metric and mode 2 is feet and inches. The result comes back through
            // onValueSelected, since this activity is the listener.
            dlg = new NumberPickerDialog(NumberPickerDialog.ItemType.HEIGHT, 1);
            units = getString(StringResources.height_unit_metric);
        } else {
            dlg = new NumberPickerDialog(NumberPickerDialog.ItemType.HEIGHT, 2);
        }
        args.putString("title", getString(StringResources.height_title));
        args.putString("unit", units);
        dlg.setArguments(args);
        dlg.setSpinnerDataListener(this);
        dlg.show(getSupportFragmentManager(), "Height dialog");
    }

    /**
     * Copies the visible section's inputs into fields: the physician name and institution, or the
     * patient's names, gender and smoker answer. Height, birth date and medical values are not
     * read here, because their dialogs write the fields directly. It must run before validateForm
     * and before state is saved, since both read the fields.
     */
    private void readFormFields() {
        if (profileType != 1) {
            physicianName = ((TextView) findViewById(ResourceIds.physician_name)).getText().toString().trim();
            physicianInstitution = ((TextView) findViewById(ResourceIds.physician_institution)).getText().toString().trim();
        } else {
            firstName = ((ClearableAutoCompleteEditText) findViewById(ResourceIds.first_name)).getText().toString().trim();
            lastName = ((ClearableAutoCompleteEditText) findViewById(ResourceIds.last_name)).getText().toString().trim();

            boolean male = ((RadioButton) findViewById(ResourceIds.radio_male)).isChecked();
            boolean female = ((RadioButton) findViewById(ResourceIds.radio_female)).isChecked();
            // Male takes priority if both buttons somehow report checked; neither checked gives 2.
            gender = male ? 1 : (female ? 0 : 2);

            boolean smoker_yes = ((RadioButton) findViewById(ResourceIds.radio_smoker_yes)).isChecked();
            boolean smoker_no = ((RadioButton) findViewById(ResourceIds.radio_smoker_no)).isChecked();
            smoker = smoker_yes ? 1 : (smoker_no ? 0 : 2);
        }
    }

    /**
     * The address text comes from a newly loaded UserProfile. A null or empty formatted address
     * shows the add-address label and any other value shows the edit-address label.
     */
    private void showMailingAddress(UserProfile.MailingAddress mailingAddress) {
        UserProfile userProfile = new UserProfile();
        userProfile = userProfile.load2();
        String formattedAddress = null;
        if (userProfile.mailingAddress != null) {
            formattedAddress = userProfile.mailingAddress.getFormattedAddress();
        }

        if (AppUtils.isNullOrEmpty(formattedAddress)) {
            addressLabel.setText(StringResources.add_address);
        } else {
            addressLabel.setText(StringResources.edit_address);
        }
        ((TextView) findViewById(ResourceIds.mailing_address)).setText(formattedAddress);

        // Each call replaces the previous listener; the fragment reports a saved address back
        // through onAddressSaved.
        addressLabel.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                AddressFragment fragment = new AddressFragment();
                fragment.show(getSupportFragmentManager(), "address");
            }
        });
    }

    /**
     * Builds an HTML snippet: a heading, then on one small-text line the title of each selected
     * condition, separated by commas, with details added for blood pressure, cholesterol and the
     * two "other" conditions. With no conditions selected only the heading is shown.
     */
    private void showMedicalSummary() {
        Resources res = getResources();
        StringBuilder infoString = new StringBuilder();

        infoString.append("<medium>").append(res.getString(StringResources.medical_conditions_heading)).append("</medium>");
        String[] medicalConditionTitles = res.getStringArray(ArrayIds.medical_condition_titles);
        int numberOfConditionsShown = 0;
        for (int item = 0; item < UserProfile.medicalConditionKeys.length; item++) {
            // For example, medicalConditions = 5 (binary 101) lists the titles at index 0 and
            // index 2. The item < 32 guard stops the shift from going past the int's bits.
            if (item < 32 && ((medicalConditions & (1 << item)) != 0)) {
                // The small-text tag is opened only before the first listed condition, and later
                // ones get a comma instead.
                if (numberOfConditionsShown == 0) {
                    infoString.append("<br /><small>");
                } else {
                    infoString.append(", ");
                }
                numberOfConditionsShown++;
                infoString.append( medicalConditionTitles[item]);

                switch (UserProfile.medicalConditionKeys[item]) {
                    case "blood_pressure":
                        // For example, 120 and 80 append " (120/80)", while 120 with -1 appends "
                        // (Sys:120)" and both negative appends nothing.
                        if (bpSystolic >= 0 && (bpDiastolic >= 0)) {
                            infoString.append(String.format(" (%s/%s)", bpSystolic, bpDiastolic));
                        } else {
                            if (bpSystolic >= 0) {
                                infoString.append(String.format(" (Sys:%s)", bpSystolic));
                            } else if (bpDiastolic >= 0) {
                                infoString.append(String.format(" (Dia:%s)", bpDiastolic));
                            }
                        }
                        break;
                    case "cholesterol":
                        // The same rule as blood pressure, with mg/dL labels, for example " (Total
                        // (mg/dL):200, HDL (mg/dL):50)".
                        if (cholesterolTotal >= 0 && (cholesterolHdl >= 0)) {
                            infoString.append(String.format(" (Total (mg/dL):%s, HDL (mg/dL):%s)", cholesterolTotal, cholesterolHdl));
                        } else
                        {
                            if (cholesterolTotal >= 0) {
                                infoString.append(String.format(" (Total (mg/dL):%s)", cholesterolTotal));
                            } else if (cholesterolHdl >= 0) {
                                infoString.append(String.format(" (HDL (mg/dL):%s)", cholesterolHdl));
                            }
                        }
                        break;
                    case "other_cardiac":
                        if (otherCardiacDesc != null && otherCardiacDesc.length() > 0) {
                            infoString.append(String.format(" (%s)", otherCardiacDesc));
                        }
                        break;
                    case "other_arrhythmia":
                        if (otherArrhythmiaDesc != null && otherArrhythmiaDesc.length() > 0) {
                            infoString.append(String.format(" (%s)", otherArrhythmiaDesc));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Closes the small-text tag only if it was opened, so the markup stays balanced.
        if (numberOfConditionsShown > 0) {
            infoString.append("</small>");
        }

        TextView v = findViewById(ResourceIds.medical_summary);
        // The markup is turned into styled text here, so the condition titles and descriptions are
        // read as HTML.
        v.setText(android.text.Html.fromHtml(infoString.toString()));
    }


    /**
     * Pushes the fields into the views of the section that profileType selects and wires that
     * section's click handlers. It runs on every resume and after a date is picked, so it must not
     * reset the fields themselves.
     */
    private void updateFormViews() {
        if (profileType != 1) {
            // The physician form never shows the validation error, since validateForm checks
            // nothing for non-patient types.
            findViewById(ResourceIds.validation_error).setVisibility(View.GONE);
            findViewById(ResourceIds.physician_section).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.patient_section).setVisibility(View.GONE);
            findViewById(ResourceIds.medical_summary).setVisibility(View.GONE);

            ((EditText) findViewById(ResourceIds.physician_name)).setText(physicianName);
            ((EditText) findViewById(ResourceIds.physician_institution)).setText(physicianInstitution);
        } else {
            findViewById(ResourceIds.physician_section).setVisibility(View.GONE);
            findViewById(ResourceIds.patient_section).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.medical_summary).setVisibility(View.VISIBLE);

            ((ClearableAutoCompleteEditText) findViewById(ResourceIds.first_name)).setText(firstName);
            ((ClearableAutoCompleteEditText) findViewById(ResourceIds.last_name)).setText(lastName);

            // The height view is cleared when no height is set, so an old value is not left
            // showing.
            if (heightCm > 0) {
                ((TextView) findViewById(ResourceIds.height_value)).setText(AppUtils.formatHeight(this, heightCm));
            } else {
                ((TextView) findViewById(ResourceIds.height_value)).setText(null);
            }

            ((RadioButton) findViewById(ResourceIds.radio_male)).setChecked(gender == 1);
            ((RadioButton) findViewById(ResourceIds.radio_female)).setChecked(gender == 0);

            ((RadioButton) findViewById(ResourceIds.radio_smoker_yes)).setChecked(smoker == 1);
            ((RadioButton) findViewById(ResourceIds.radio_smoker_no)).setChecked(smoker == 0);

            dobView = findViewById(ResourceIds.dob_value);
            // When formatDob returns null, the view keeps whatever text it had; the age, when it
            // can be formatted, is added in brackets after the date.
            if (dobMillis != Long.MIN_VALUE) {
                String dateStr = AppUtils.formatDob(dobMillis);
                String ageStr = AppUtils.formatAge(System.currentTimeMillis(), dobMillis);
                if (dateStr != null) {
                    if (ageStr != null) {
                        dateStr = dateStr + " (" + ageStr + ")";
                    }

                    dobView.setText(dateStr);
                }
            }

            // Opens a themed date picker that starts at the stored birth date, or at today minus
            // 60 years when none is set.
            dobView.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    Calendar calendarStart = Calendar.getInstance();
                    // Long.MIN_VALUE is the smallest long, so this > test is the same as the !=
                    // test used elsewhere.
                    if (dobMillis > Long.MIN_VALUE) {
                        calendarStart.setTimeInMillis(dobMillis);
                    } else {
                        // if no date set, start with date ~ now -60 yrs
                        calendarStart.setTimeInMillis(System.currentTimeMillis());
                        calendarStart.set(Calendar.YEAR, calendarStart.get(Calendar.YEAR) - 60);
                    }
                    // The date-set listener is null because OK is handled by the custom positive
                    // button below, which reads the picker itself.
                    DatePickerDialog pickerDialog = new DatePickerDialog(UserProfileActivity.this,
                            ThemeStyleIds.date_picker_theme,
                            null,
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DAY_OF_MONTH)) {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            super.onDateChanged(view, year, month, day);

                            // update title with the chosen date.
                            setTitle(AppUtils.formatDate(this.getContext(), year, month, day));
                        }
                    };
                    pickerDialog.setCancelable(true);
                    pickerDialog.setCanceledOnTouchOutside(true);

                    final DatePicker picker = pickerDialog.getDatePicker();

                    pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(android.R.string.ok), (dialog, which) -> onDateSelected(picker, dialog, which));
                    pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(android.R.string.cancel), (dialog, which) -> logDateCancelled(dialog, which));

                    // Today is the latest date the picker allows, so a birth date cannot be in the
                    // future.
                    picker.setMaxDate(System.currentTimeMillis());

                    pickerDialog.setTitle(AppUtils.formatDate(UserProfileActivity.this, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH)));


                    pickerDialog.show();
                }

                private void onDateSelected(DatePicker picker, DialogInterface dialog, int which) {
                    // Stores the chosen date, warns if it is less than 18 years ago, then
                    // refreshes the form.
                    long choosenMillis = AppUtils.toMillis(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());

                    Calendar calendarLimit = Calendar.getInstance();
                    // Moves the current moment back 18 years; any birth date after that moment
                    // belongs to someone under 18.
                    calendarLimit.set(Calendar.YEAR, calendarLimit.get(Calendar.YEAR) - 18);
                    long minimumRequiredMillis = calendarLimit.getTimeInMillis();

                    // what day did user choose?
                    if (DEBUG) Logger2.info("Date choosen: " + new Date(choosenMillis));

                    // The date is kept before the warning appears, so it stays set whichever
                    // warning button is pressed; the cancel button only shows the underage
                    // message.
                    dobMillis = choosenMillis;
                    if (dobMillis > minimumRequiredMillis) {
                        new AlertDialog.Builder(UserProfileActivity.this)
                                .setTitle(StringResources.age_warning_title)
                                .setMessage(StringResources.age_warning_message)
                                .setPositiveButton(StringResources.age_warning_confirm, null)
                                .setNegativeButton(StringResources.age_warning_cancel, (dialogInterface, whichButton) -> showCancelMessage(dialogInterface, whichButton))
                                .create()
                                .show();
                    }
                    // Reading the form first saves typed names and radio choices into fields, so
                    // updateFormViews does not overwrite them with older values.
                    readFormFields();
                    updateFormViews();
                }

                private void showCancelMessage(DialogInterface dialog, int which) {
                    AppUtils.showAlert(UserProfileActivity.this, getResources().getString(StringResources.underage_message), null);
                }

                private static void logDateCancelled(DialogInterface dialog, int which) {
                    Logger2.debug("Picker", "Cancel!");
                }

            });

            findViewById(ResourceIds.height_value).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    showHeightDialog();
                }
            });

            showMedicalSummary();

            ((TextView)findViewById(ResourceIds.medical_summary)).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    // Passes the current medical values to the conditions screen; its result
                    // returns to onActivityResult under request code 1.
                    Intent intent = new Intent(getBaseContext(), MedicalConditionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("medical_conditions", medicalConditions);
                    bundle.putInt("blood_pressure_sys", bpSystolic);
                    bundle.putInt("blood_pressure_dia", bpDiastolic);
                    bundle.putInt("cholesterol_total", cholesterolTotal);
                    bundle.putInt("cholesterol_hdl", cholesterolHdl);
                    bundle.putString("other_cardiac_desc", otherCardiacDesc.trim());
                    bundle.putString("other_arrhythmia_desc", otherArrhythmiaDesc.trim());
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 1);

                }
            });

            // The mailing address section is shown only when the profile country is exactly "us";
            // any other value, including null, hides all three views.
            if (!"us".equals(userProfile.country)) {
                findViewById(ResourceIds.mailing_address).setVisibility(View.GONE);
                findViewById(ResourceIds.mailing_address_label).setVisibility(View.GONE);
                findViewById(ResourceIds.mailing_address_section).setVisibility(View.GONE);
            } else {
                addressLabel = findViewById(ResourceIds.mailing_address_label);
                showMailingAddress(userProfile.mailingAddress);
            }
            ((TextView) findViewById(ResourceIds.email_value)).setText(userProfile.email);

            // Deleting an account starts with a background count of local recordings before any
            // dialog appears.
            findViewById(ResourceIds.delete_account).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    // start building the dialogs.
                    startDeleteCheck();
                }
            });
        }
    }

    /**
     * Runs the recording count on a new thread; DeleteCheckTask then posts its dialog back to the
     * UI thread.
     */
    private void startDeleteCheck() {
        Thread deleteCheckThread = new Thread(new DeleteCheckTask(this));
        deleteCheckThread.start();
    }

    /**
     * Only patient profiles are checked: empty first or last names get an error marker and a
     * missing gender turns the label to the warning style with an asterisk. It reads the fields,
     * so readFormFields must run first.
     */
    private boolean validateForm() {
        int normal = TextStyles.normal;
        int warning = TextStyles.warning;

        boolean patientType = (profileType == 1);

        boolean okToSave = true;

        if (patientType) {
            if (firstName.length() == 0) {
                okToSave = false;
                ((TextView) findViewById(ResourceIds.first_name)).setError("*");
            } else {
                ((TextView) findViewById(ResourceIds.first_name)).setError(null);
            }
            if (lastName.length() == 0) {
                okToSave = false;
                ((TextView) findViewById(ResourceIds.last_name)).setError("*");

            } else {
                ((TextView) findViewById(ResourceIds.last_name)).setError(null);
            }
            if (gender == 2) {
                okToSave = false;
                ((TextView) findViewById(ResourceIds.gender_label)).setText(Html.fromHtml(getResources().getText(StringResources.gender) + " *"));
                ((TextView) findViewById(ResourceIds.gender_label)).setTextAppearance(this, warning);
            } else {
                ((TextView) findViewById(ResourceIds.gender_label)).setText(Html.fromHtml(getResources().getText(StringResources.gender).toString()));
                ((TextView) findViewById(ResourceIds.gender_label)).setTextAppearance(this, normal);
            }
        }

        // The shared error view is shown whenever any check failed and hidden otherwise.
        findViewById(ResourceIds.validation_error).setVisibility(okToSave ? View.GONE : View.VISIBLE);

        return okToSave;
    }

    /**
     * Reads and validates the form, then copies into userProfile only the values that differ,
     * tracking whether anything changed. A changed profile is marked dirty, may broadcast
     * "type_changed" and syncs when an account exists. The screen then closes, or goes on to
     * MainActivity at app start, and the timed event ends with a "Save" result.
     */
    private void saveProfile() {

        Boolean dirtyProfile = false;

        boolean typeChanged = false;
        readFormFields();

        // When validation fails the screen stays open with its error markers and nothing is saved.
        if (!validateForm()) return;

        // A profileType of -1 never overwrites the stored type.
        if (userProfile.userType != profileType && profileType != -1) {
            userProfile.userType = profileType;
            dirtyProfile = true;
            typeChanged = true;
        }

        // A type that is still unset defaults to 1, the patient type.
        if (userProfile.userType == -1) {
            userProfile.userType = 1;
            dirtyProfile = true;
        }

        // Type 0 saves the physician fields; any other type saves the patient fields.
        if (userProfile.userType == 0) {
            if (!AppUtils.isSameString(physicianName, userProfile.physicianName)) {
                userProfile.physicianName = physicianName;
                dirtyProfile = true;
            }
            if (!AppUtils.isSameString(physicianInstitution, userProfile.physicianInstitution)) {
                userProfile.physicianInstitution = physicianInstitution;
                dirtyProfile = true;
            }
        } else {

            if (userProfile.dob != dobMillis) {
                userProfile.dob = dobMillis;
                dirtyProfile = true;
                AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Profile Area");
                if (event != null) {
                    event.setBooleanProperty("Edited DOB", true);
                }
            }

            if (!AppUtils.isSameString(firstName, userProfile.firstName)) {
                userProfile.firstName = firstName;
                dirtyProfile = true;
                // A first-name change also sets typeChanged, so the "type_changed" broadcast is
                // sent as well.
                typeChanged = true;
            }

            if (!AppUtils.isSameString(lastName, userProfile.lastName)) {
                userProfile.lastName = lastName;
                dirtyProfile = true;
            }
            Logger2.debug("Height CM " + heightCm + " userProfile.height " + userProfile.height);
            // Heights are compared after truncating the stored value, so 177.8 stored against 177
            // edited counts as unchanged.
            if (heightCm != (int) userProfile.height) {
                userProfile.height = heightCm;
                dirtyProfile = true;
                AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Profile Area");
                if (event != null) {
                    event.setBooleanProperty("Edited Height", true);
                }
            }

            if (userProfile.gender != gender) {
                userProfile.gender = gender;
                dirtyProfile = true;
            }

            if (userProfile.smoker != smoker) {
                userProfile.smoker = smoker;
                dirtyProfile = true;
            }

            if (userProfile.medicalConditions != medicalConditions) {
                userProfile.medicalConditions = medicalConditions;
                dirtyProfile = true;
            }

            if (userProfile.bloodPressureSys != bpSystolic) {
                userProfile.bloodPressureSys = bpSystolic;
                dirtyProfile = true;
            }
            if (userProfile.bloodPressureDia != bpDiastolic) {
                userProfile.bloodPressureDia = bpDiastolic;
                dirtyProfile = true;
            }

            if (userProfile.cholesterolTotal != cholesterolTotal) {
                userProfile.cholesterolTotal = cholesterolTotal;
                dirtyProfile = true;
            }
            if (userProfile.cholesterolHdl != cholesterolHdl) {
                userProfile.cholesterolHdl = cholesterolHdl;
                dirtyProfile = true;
            }

            if (!AppUtils.isSameString(otherArrhythmiaDesc, userProfile.otherArrhythmiaDescription)) {
                userProfile.otherArrhythmiaDescription = otherArrhythmiaDesc;
                dirtyProfile = true;
            }

            if (!AppUtils.isSameString(otherCardiacDesc, userProfile.otherCardiacDescription)) {
                userProfile.otherCardiacDescription = otherCardiacDesc;
                dirtyProfile = true;
            }
        }

        // Nothing is marked dirty, broadcast or synced when no value differed.
        if (dirtyProfile) {
            AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Profile Area");
            if (event != null) {
                event.setBooleanProperty("Edited Profile", true);
            }

            // mark the profile dirty for sync
            userProfile.markDirty();

            if (typeChanged) {
                // notify the app our user profile type changed
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("type_changed"));
            }

            // Sync starts only when an account exists for the app context.
            if (AccountHelper.findAccount(AliveECGApp.getAppContext()) != null) {
                SyncManager.getInstance().startSync();
            }
        }

        // At app start, MainActivity is brought to the front with the activities above it cleared,
        // instead of returning to a previous screen.
        if (appStart) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
        } else {
            finish();
        }

        // The timed event ends with "Save" even when no value changed.
        AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Profile Area");
        if (event != null) {
            event.setStringProperty("Result", "Save");
            AnalyticsTracker.endTimedEvent(event.getEventName());
        }
    }

    /**
     * Worker-thread check for unsynced data before logout. Each flag is set from a database query,
     * and the result goes to LogoutDecisionTask on the UI thread, which reads these fields after
     * the thread has set them.
     */
    private static class LogoutCheckTask implements Runnable {

        boolean dirtyEcgs;
        boolean dirtyEvents;
        boolean dirtyProfile;
        boolean dirtyAudio;
        boolean dirtyRecords;
        final boolean checkEcgs;

        final UserProfileActivity activity;
        Cursor cursor;
        final Activity context;

        LogoutCheckTask(UserProfileActivity activity, boolean checkEcgs, Activity context) {
            this.activity = activity;
            this.checkEcgs = checkEcgs;
            this.context = context;
            cursor = null;

            dirtyEcgs = false;
            dirtyEvents = false;
            // Profile dirtiness is read in the constructor, that is on the thread that creates the
            // task, before the worker starts.
            dirtyProfile = UserProfile.isDirty();
            dirtyAudio = false;
            dirtyRecords = false;
        }

        @Override
        public void run() {
            dirtyRecords = activity.ecgStore.hasPendingChanges();
            Logger2.debug("1UserProfileActiitylogoutWithChecks");
            // Any transcription row still waiting for upload counts as unsynced audio.
            cursor = activity.localDb.queryByTranscriptionStatus(TranscriptionStatus.NEED_UPLOAD.ordinal());
            if (cursor != null && cursor.getCount() > 0) dirtyAudio = true;
            AppUtils.closeQuietly(cursor);
            try {
                Logger2.debug("2UserProfileActiitylogoutWithChecks");
                cursor = activity.localDb.queryAllEventsCursor();
                // Stored events count as unsynced only when checkEcgs is true, so a false value
                // ignores them.
                if (cursor != null && cursor.getCount() > 0) dirtyEcgs = checkEcgs;
                AppUtils.closeQuietly(cursor);
                Logger2.debug("3UserProfileActiitylogoutWithChecks");
                cursor = activity.localDb.queryRowsCursor();
                // This cursor is closed by the finally block below.
                if (cursor != null && cursor.getCount() > 0) dirtyEvents = true;
            } catch (Exception e) {
                Logger2.error("Exception querying DB when logging out", e);
            } finally {
                // The finally closes whichever cursor was assigned last, including when a query
                // throws.
                AppUtils.closeQuietly(cursor);
            }

            Logger2.debug(String.format(Locale.US, "logout(): What's dirty?\ndirtyEcgs:%b\n" +
                    "dirtyEvents: %b\n" +
                    "dirtyProfile: %b\n" +
                    "dirtyAudio: %b", dirtyEcgs, dirtyEvents, dirtyProfile, dirtyAudio));

            // Dialogs must be shown on the UI thread, so the decision is posted there.
            activity.runOnUiThread(new LogoutDecisionTask(this));
        }
    }

    /**
     * Either logs out at once when nothing is unsynced, or shows a three-button warning dialog
     * whose choices LogoutDialogListener handles.
     */
    private static class LogoutDecisionTask implements Runnable {

        private final LogoutCheckTask checkTask;

        LogoutDecisionTask(LogoutCheckTask checkTask) {
            this.checkTask = checkTask;
        }

        @Override
        public void run() {
            if (checkTask.dirtyEcgs || checkTask.dirtyEvents || checkTask.dirtyProfile || checkTask.dirtyAudio || checkTask.dirtyRecords) {
                Logger2.debug("droid-669", "dirtyECGs || dirtyEvents || dirtyProfile");
                // The message is the same in every case; the branches below only log which flag
                // came first.
                int messageID = StringResources.unsynced_data_message;
                if (checkTask.dirtyAudio) {
                    Logger2.debug("droid-669", "dirtyAudio");
                } else if (checkTask.dirtyEcgs) {
                    Logger2.debug("droid-669", "dirtyECGs");
                } else if (checkTask.dirtyEvents) {
                    Logger2.debug("droid-669", "dirtyEvents");
                }
                AlertDialogFragment dialogFragment = new AlertDialogFragment(checkTask.activity,
                        AlertDialogFragment.ErrorDialogStyle.STANDARD,
                        AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                        checkTask.activity.getString(StringResources.unsynced_data_title),
                        checkTask.activity.getString(messageID),
                        3,
                        AlertIconStyle.warning,
                        DialogStyles.logout_warning,
                        checkTask.activity.getString(StringResources.log_out),
                        checkTask.activity.getString(StringResources.sync_first),
                        checkTask.activity.getString(StringResources.cancel),
                        new LogoutDialogListener(this));
                dialogFragment.show(checkTask.activity.getSupportFragmentManager(), "MODAL");
            } else {
                Logger2.debug("droid-669", "logout");
                // Nothing is unsynced, so logout runs straight away without a dialog.
                checkTask.activity.logout(false);
            }
        }
    }

    /**
     * Handles the unsynced-data dialog: positive logs out, negative starts a sync when an account
     * exists, and neutral and back do nothing.
     */
    private static class LogoutDialogListener extends AlertDialogFragment.AlertDialogListener {

        final LogoutDecisionTask decisionTask;

        LogoutDialogListener(LogoutDecisionTask decisionTask) {
            this.decisionTask = decisionTask;
        }

        /**
         * Back is ignored, so the dialog stays until a button is chosen.
         */
        @Override
        public void onBackPressed() {
            // do nothing.
        }

        @Override
        public void onPositive(View rootView) {
            // Logs out with false even though unsynced data was found.
            decisionTask.checkTask.activity.logout(false);
        }

        @Override
        public void onNeutral(View rootView) {
            // do nothing.

        }

        @Override
        public void onNegative(View rootView) {
            // start a sync if an account is present
            if (AccountHelper.findAccount(decisionTask.checkTask.context) != null) {
                SyncManager.getInstance().startSync();
            }
        }
    }

    /**
     * Counts local recordings on a worker thread, then on the UI thread picks which delete dialog
     * to show.
     */
    private static class DeleteCheckTask implements Runnable {

        int recordCount;
        final UserProfileActivity activity;

        DeleteCheckTask(UserProfileActivity activity) {
            this.activity = activity;
            recordCount = 0;
        }

        @Override
        public void run() {
            // The cursor is closed in the finally even if getCount throws.
            Cursor recordings = activity.ecgStore.getBasicLocalRecordings();
            try {
                recordCount = recordings.getCount();
            } finally {
                AppUtils.closeQuietly(recordings);
            }
            // recordCount is written on the worker thread before this post, so the UI-thread read
            // sees the count.
            activity.runOnUiThread(() -> showDeleteWarning());
        }

        private void showDeleteWarning() {
            // When AppUtils.isLocked is true and recordings exist, a two-button dialog offers
            // logout with checks instead of deletion; otherwise the delete confirmation alert is
            // shown.
            if (AppUtils.isLocked() && recordCount > 0) {
                MessageDialog2.createWithTwoButtons(activity, StringResources.delete_account_title,
                        StringResources.delete_account_pending_message, AlertIconStyle.danger,
                        DrawableIds.ic_delete_account, StringResources.log_out,
                        (dialog, which) -> onDeleteCancelled(dialog, which),
                        StringResources.cancel, null).show();
            } else {
                AppDialogs.showAlert(activity, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                        activity.getString(StringResources.delete_account_alert_title),
                        activity.getString(StringResources.delete_account_alert_message),
                        activity.getString(StringResources.delete_account_confirm),
                        activity.getString(StringResources.delete_account_cancel),
                        "",
                        new DeleteDialogListener(this));

            }
        }

        /**
         * Wired to the log-out button of the pending-recordings dialog; calls logoutWithChecks
         * with false, so stored events are not counted as unsynced.
         */
        private void onDeleteCancelled(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
            activity.logoutWithChecks(false);
        }
    }

    /**
     * Handles the delete confirmation: only positive acts, calling logoutWithChecks with true so
     * stored events count as unsynced.
     */
    private static class DeleteDialogListener extends AlertDialogFragment.AlertDialogListener {

        final DeleteCheckTask task;

        DeleteDialogListener(DeleteCheckTask task) {
            this.task = task;
        }

        @Override
        public void onBackPressed() {
            // do nothing.
        }

        @Override
        public void onPositive(View rootView) {
            task.activity.logoutWithChecks(true);
        }

        @Override
        public void onNeutral(View rootView) {
            // do nothing.
        }

        @Override
        public void onNegative(View rootView) {
            // do nothing.
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the menu whose save item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(MenuIds.menu_user_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (DEBUG) Logger2.info("onOptionsItemSelected() item: " + item);
        // The up arrow behaves like Back, so it also closes the timed event with a cancel result.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == ResourceIds.action_save) {
            saveProfile();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Each resume starts a new "Profile Area" timed event and reloads the profile before
     * redrawing. The edited fields are not reset here, so unsaved edits stay on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.startTimedEvent("Profile Area");

        userProfile.load2();
        updateFormViews();
    }

    /**
     * All-zero values clear the birth date back to the Long.MIN_VALUE sentinel. Any other date is
     * stored in millis and shown with the age in brackets when it can be formatted.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // are all values are zero? value was cleared.
        if (year == 0 && month == 0 && day == 0) {
            dobView.setText("");
            dobMillis = Long.MIN_VALUE;
        } else {
            Calendar calendar = AppUtils.newCalendar();
            // set changes only the year, month and day, so the time of day comes from whatever
            // AppUtils.newCalendar returned.
            calendar.set(year, month, day);

            dobMillis = calendar.getTimeInMillis();

            String dateStr = AppUtils.formatDob(dobMillis);
            String ageStr = AppUtils.formatAge(System.currentTimeMillis(), dobMillis);
            if (dateStr != null) {
                if (ageStr != null) {
                    dateStr = dateStr + " (" + ageStr + ")";
                }

                dobView.setText(dateStr);
            }
        }
    }

    /**
     * Only HEIGHT values are handled; any other item type is ignored.
     */
    @Override
    public void onValueSelected(String height, NumberPickerDialog.ItemType item) {
        // update views and internal values
        if (item == NumberPickerDialog.ItemType.HEIGHT) {
            parseHeight(height);
        }
    }

    /**
     * The form is read first, so typed text that has not yet been copied into the fields is saved
     * too; the keys must match those read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        readFormFields();

        outState.putInt("mUserProfileType", profileType);
        outState.putString("mPhysicianName", physicianName);
        outState.putString("mPhysicianIntitution", physicianInstitution);
        outState.putString("mFirstname", firstName);
        outState.putString("mLastname", lastName);

        outState.putLong("mDOB", dobMillis);
        outState.putInt("mHeightCm", heightCm);
        outState.putInt("mGender", gender);
        outState.putInt("mSmoker", smoker);

        outState.putInt("mMedicalConditions", medicalConditions);
        outState.putInt("mBPSys", bpSystolic);
        outState.putInt("mBPDia", bpDiastolic);
        outState.putInt("mCholesterolTotal", cholesterolTotal);
        outState.putInt("mCholesterolHDL", cholesterolHdl);
        outState.putString("mOtherCardiacDesc", otherCardiacDesc);
        outState.putString("mOtherArrhythDesc", otherArrhythmiaDesc);

        super.onSaveInstanceState(outState);
    }

    /**
     * Opens DatePickerFragment at the stored birth date, or at today when none is set.
     */
    public void showDatePickerDialog(View v) {
        Calendar calendar = AppUtils.newCalendar();
        if (dobMillis != Long.MIN_VALUE) {
            calendar.setTimeInMillis(dobMillis);
        } else {
            calendar.setTimeInMillis(AppUtils.nowMillis());
        }

        DatePickerFragment dateFragment = DatePickerFragment.newInstance(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),      // MONTH is zero-based
                calendar.get(Calendar.DAY_OF_MONTH));

        dateFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Keeps the new address on the held profile and redraws the address section.
     */
    @Override
    public void onAddressSaved(AddressFragment fragment, UserProfile.MailingAddress mailingAddress) {
        userProfile.mailingAddress = mailingAddress;
        showMailingAddress(mailingAddress);
    }

    /**
     * Applies the values returned by the conditions screen for request code 1 and redraws the
     * summary; any other result keeps the old values. The two descriptions are trimmed before they
     * are stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results of the medical conditions screen (if cancelled, keep the old values)
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            medicalConditions = bundle.getInt("medical_conditions");
            bpSystolic = bundle.getInt("blood_pressure_sys");
            bpDiastolic = bundle.getInt("blood_pressure_dia");
            cholesterolTotal = bundle.getInt("cholesterol_total");
            cholesterolHdl = bundle.getInt("cholesterol_hdl");
            otherCardiacDesc = bundle.getString("other_cardiac_desc").trim();
            otherArrhythmiaDesc = bundle.getString("other_arrhythmia_desc").trim();
            showMedicalSummary();
        }
    }
}
