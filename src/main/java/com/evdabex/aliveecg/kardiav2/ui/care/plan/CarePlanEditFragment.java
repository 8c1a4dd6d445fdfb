/*
 * Edits an existing care plan task, or fills in a new one, using the current task held by the
 * activity-scoped CarePlanTasksViewModel. onCreateView binds the views, loads edit mode, the task
 * and its reminder days from the view model, and fills the form through populateFields before the
 * spinners and the dose watcher are wired. onResume then sets the spinners from the saved task. On
 * Save or Create, the dates, the reminder times, the frequency and, for type 254, the medication
 * name, dose and unit are read back, checked and written into a task that goes back to the view
 * model. The Calendar field mCal is shared by every time and date picker, and medication
 * suggestions come from DrugRepository searches that run as the name is typed.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.plan;

import app.util2.CarePlanFormats;
import app.util2.ClickListener;

import app.adapters.CarePlanTimeEditAdapter;
import app.adapters.LocalizedStringAdapter;
import app.adapters.ModeSpinnerAdapter;

import styles.AlertIconStyle;

import app.dialog.AlertDialogFragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.data.models.CarePlanMedication;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;
import com.evdabex.data.models.Drug;
import com.google.android.material.textfield.TextInputEditText;

import app.careplan.ui.CarePlanTypeSheet;

import app.repository.DrugRepository;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.DecimalInputFilter;
import analytics.ViewUtils;

import logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Requires the activity's CarePlanTasksViewModel to hold a current task before onCreateView runs,
 * because the task is dereferenced there without a null check.
 */
public class CarePlanEditFragment extends Fragment {

    /**
     * Cap on reminder times. The add-time picker opens only while fewer than five times are
     * listed, so it can grow the list to five at most. onSelectedIndex applies the same size test
     * before it edits an entry.
     */
    private static final int AA_TIMES_LIST_SIZE_LIMIT = 5;
    Button backButton;
    Button saveButton;
    Button deleteButton;
    Button createButton;
    TextView titleText;
    TextView medicationLabel;
    AutoCompleteTextView medicationInput;
    TextView medicationErrorText;
    TextView medicationRowLabel;
    LinearLayout medicationContainer;
    TextView doseErrorText;
    TextInputEditText doseInput;
    ImageView closeIcon;
    TextView endDateText;
    TextView startDateText;
    RecyclerView timesList;
    RelativeLayout medicationRow;
    RelativeLayout quantityRow;
    TextView frequencyText;
    Spinner typeSpinner;
    Spinner ndaysSpinner;
    Spinner unitSpinner;
    TextView frequencyValueText;
    TextView frequencyErrorText;
    TextView titleDetailText;
    ImageView medicationErrorIcon;
    ImageView doseErrorIcon;
    Group createGroup;
    Button clearMedicationButton;
    /**
     * Shared by all pickers. Each time callback writes its hour and minute here, and each date
     * callback writes its date here, so the last pick becomes the start time of the next time
     * dialog.
     */
    private final Calendar mCal = Calendar.getInstance();
    /**
     * year, month and day are captured once, when the fragment is constructed, so every date
     * picker opens on that day even after mCal changes.
     */
    private final int year = mCal.get(Calendar.YEAR);
    private final int month = mCal.get(Calendar.MONTH);
    private final int day = mCal.get(Calendar.DAY_OF_MONTH);
    // Flags
    private boolean editMode;
    // Medications
    private List<String> medicationNames;
    /**
     * The view model's current task. updateCarePlan edits this same object in place, while
     * saveNewCarePlan only reads its type of data.
     */
    private CarePlanTask carePlanTask;
    /**
     * onCreateView replaces this list before timesAdapter is built from it. After that, only add
     * and set change it, and each change is followed by notifyDataSetChanged.
     */
    private List<CarePlanTime> times = new ArrayList<>();
    private CarePlanTimeEditAdapter timesAdapter;
    private CarePlanTasksViewModel viewModel;
    private Disposable refreshSubscription;
    /**
     * The latest drug search. afterTextChanged disposes it before it starts the next one, so
     * results only arrive for the newest query.
     */
    private Disposable searchSubscription;
    /**
     * The raw position picked in the interval spinner. applyFrequencyToTask copies it into the
     * task and treats 0 as "no interval chosen", which fails validation.
     */
    private int ndaysFrequency = 0;
    /**
     * Spinner labels loaded in onCreateView. typeNames and ndaysNames are also matched by text in
     * indexOfName and isNdaysType.
     */
    private String[] typeNames;
    private String[] ndaysNames;
    private String[] unitNames;
    /**
     * Set by setupUnitAdapter and used for findPosition lookups in populateFields and onResume.
     * The locals with the same name in the two spinner setups leave this field unchanged.
     */
    private ModeSpinnerAdapter unitAdapter;
    /**
     * Holds only the names from the last search result. A saved name that is missing from it sets
     * medicationChanged.
     */
    private List<String> originalMedicationNames = new ArrayList<>();
    /**
     * Reset to false on every onResume and passed to submitCurrentTask or updateCurrentTask. It
     * becomes true when the name being saved was not among the last search results.
     */
    private boolean medicationChanged = false;

    /**
     * These static forwarders let the anonymous listeners in this class reach private members.
     * Each one only calls the matching instance method or touches the matching field.
     */
    static void applyClearButtonVisible(CarePlanEditFragment fragment, boolean value) {
        fragment.setClearButtonVisible(value);
    }

    static void applyDoseError(CarePlanEditFragment fragment, boolean value) {
        fragment.setDoseError(value);
    }

    static void applyFrequencyError(CarePlanEditFragment fragment, boolean value) {
        fragment.setFrequencyError(value);
    }

    static CarePlanTasksViewModel getViewModel(CarePlanEditFragment fragment) {
        return fragment.viewModel;
    }

    static Disposable getSearchSubscription(CarePlanEditFragment fragment) {
        return fragment.searchSubscription;
    }

    static void applyMedicationError(CarePlanEditFragment fragment, boolean value) {
        fragment.setMedicationError(value);
    }

    /**
     * Stores the spinner position unchanged, so position 0 counts as no interval in
     * applyFrequencyToTask.
     */
    static void setNdaysFrequency(CarePlanEditFragment fragment, int position) {
        fragment.ndaysFrequency = position;
    }

    static void runMedicationSearch(CarePlanEditFragment fragment, String lowerCaseText) {
        fragment.searchMedications(lowerCaseText);
    }

    /**
     * Installs a DecimalInputFilter built with 2 as the only input filter; setFilters replaces any
     * filters declared on the view. The watcher then re-checks the dose on every edit.
     */
    private void setupDoseInput() {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new DecimalInputFilter(2);
        doseInput.setFilters(filterArray);

        doseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                boolean notValid = false;
                try {
                    // Empty text, a lone dot, or any text that parses to zero is invalid. For
                    // example, "0.00" parses to 0.0 and shows the error, while "0.5" clears it.
                    // The length and dot tests come first so those inputs never reach parseFloat,
                    // which would throw on ".".
                    if ((s.length() == 0) || (text.trim().equals(".")) || (Float.parseFloat(text) == 0.0f)) {
                        notValid = true;
                    } else {
                        notValid = false;
                    }
                } catch (NumberFormatException e) {
                    Logger2.warn(e, "Invalid dose: %s", s);
                }

                // Passing false goes through setDoseError(false), which also enables the create
                // button.
                applyDoseError(CarePlanEditFragment.this, notValid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts with an empty suggestion adapter. Each search result replaces it with a filled
     * adapter in updateMedicationSuggestions.
     */
    private void setupMedicationInput() {
        LocalizedStringAdapter medAdapter = new LocalizedStringAdapter(requireActivity(), (LayoutIds2.medication_dropdown_item), new ArrayList<>());
        // A threshold of 1 lets the suggestion dropdown open after a single typed character.
        medicationInput.setThreshold(1);
        medicationInput.setAdapter(medAdapter);
        medicationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke clears the medication error. Through setMedicationError(false),
                // this also shows the clear button and enables create.
                applyMedicationError(CarePlanEditFragment.this, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims, escapes with | as the escape character, then lowercases. For example,
                // "50%_a" becomes "50|%|_a". The pipe is doubled before the other replacements so
                // the escapes added afterwards are not doubled again.
                String input = s.toString();
                // Escape LIKE wildcards before searching
                String result = input.trim().replace("|", "||").replace("%", "|%").replace("_", "|_").toLowerCase(Locale.getDefault());

                // Input that is empty or only whitespace trims to "", so no search starts and the
                // previous subscription and suggestions stay as they are.
                if (!TextUtils.isEmpty(result)) {
                    if (searchSubscription != null)
                        searchSubscription.dispose();

                    runMedicationSearch(CarePlanEditFragment.this, ViewUtils.toLowerCaseLocale(result));
                }
            }
        });
        // Focus changes toggle the soft keyboard and the clear button; see
        // onMedicationFocusChanged.
        medicationInput.setOnFocusChangeListener((v, hasFocus) -> {
            onMedicationFocusChanged(v,hasFocus);
        });
    }

    private void setCreateButtonEnabled(boolean value){
        createButton.setEnabled(value);
    }

    /**
     * Despite its name, this fills the every-n-days interval spinner with ndaysNames. The
     * medication unit spinner is set up in setupUnitAdapter.
     */
    private void setupUnitSpinner() {
        if (ndaysSpinner != null) {
            ModeSpinnerAdapter unitAdapter = new ModeSpinnerAdapter(getContext(), ndaysNames);
            // Mode 102 is passed to ModeSpinnerAdapter unchanged.
            unitAdapter.setMode(102);
            ndaysSpinner.setAdapter(unitAdapter);
            ndaysSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View item, int i, long l) {
                            // Any interval pick, including the one onResume triggers through
                            // setSelection, clears the frequency error and records the position.
                            applyFrequencyError(CarePlanEditFragment.this, false);
                            setNdaysFrequency(CarePlanEditFragment.this, i);
                        }

                        public void onNothingSelected(AdapterView<?> arrayAdapter) {
                        }
                    }
            );
        }
    }

    private void setupTypeSpinner() {
        if (typeSpinner != null) {
            ModeSpinnerAdapter unitAdapter = new ModeSpinnerAdapter(getContext(), typeNames);
            typeSpinner.setAdapter(unitAdapter);
            typeSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View item, int i, long l) {
                            // Position 0 shows the daily frequency text and hides the interval
                            // spinner; any other position does the reverse. isNdaysType later
                            // decides by the selected label, not by this position.
                            applyFrequencyError(CarePlanEditFragment.this, false);

                            if (i == 0) {
                                frequencyValueText.setVisibility(View.VISIBLE);
                                ndaysSpinner.setVisibility(View.GONE);
                            } else {
                                ndaysSpinner.setVisibility(View.VISIBLE);
                                frequencyValueText.setVisibility(View.GONE);
                            }
                        }

                        public void onNothingSelected(AdapterView<?> arrayAdapter) {
                        }
                    }
            );
        }
    }

    /**
     * Linear search for an exact, case-sensitive match. It returns 0 when the value is absent, so
     * callers fall back to the first entry; for example, looking up "x" in {"a","b"} gives 0.
     */
    private int indexOfName(String value, String[] values) {
        int foundIndex = 0;
        for (int index = 0; index < values.length; index++) {
            if (value.equals(values[index])) {
                foundIndex = index;
                break;
            }
        }
        return foundIndex;
    }


    void finishActivity() {
        requireActivity().finish();
    }

    /**
     * Opens a 12-hour time picker that starts at mCal's hour and minute, which is the last picked
     * time or the time the fragment was constructed. Once five times are listed, nothing happens.
     */
    void showStartTimePicker() {
        if (times.size() < AA_TIMES_LIST_SIZE_LIMIT) {
            int hour = mCal.get(Calendar.HOUR_OF_DAY);
            int minute = mCal.get(Calendar.MINUTE);
            TimePickerDialog.OnTimeSetListener onTimeSetListener = (timePicker, hourOfDay, minuteOfHour) -> {
                onStartTimeSet(timePicker, hourOfDay, minuteOfHour);
            };
            new TimePickerDialog(getActivity(), ThemeStyleIds.TimePickerDialogTheme, onTimeSetListener, hour, minute, false).show();
        }
    }

    /**
     * Builds a fresh task of the current type from the views and flags each invalid field. The
     * task is always stored in the view model, but it is submitted, and the detail editor opened,
     * only when every check passes.
     */
    void saveNewCarePlan() {

        CarePlanTask newTask = CarePlanFormats.createTask(carePlanTask.getTypeOfData());

        newTask.setDirty(false);

        boolean notValid = false;

        // Both date labels hold display-locale text and are converted for storage. An end date
        // that converts to an empty string means no end and is stored as null.
        String startDate = CarePlanFormats.localeToKardiaDate(startDateText.getText().toString());
        String endDate = CarePlanFormats.localeToKardiaDate(endDateText.getText().toString());

        newTask.setStartAt(startDate);
        newTask.setEndAt(endDate);


        if (endDate.isEmpty()) {
            newTask.setEndAt(null);
        }
        switch (newTask.getTypeOfData()) {
            // Type 254, the only type with medication fields, needs a name, a non-zero dose and a
            // usable frequency.
            case 254:

                String name = medicationInput.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    setMedicationError(true);
                    notValid = true;
                }

                String doseString = doseInput.getText().toString();
                // Read before any check. setupUnitAdapter selects position 0, so a unit is
                // selected as long as unitNames is not empty.
                String selectedUnit = unitSpinner.getSelectedItem().toString();

                float doseFloat = 0.0f;

                // An empty or unparseable dose stays at 0.0 and is rejected below. For example,
                // "abc" is reported and then treated as 0.
                if (!TextUtils.isEmpty(doseString)) {
                    try {
                        doseFloat = Float.parseFloat(doseString);
                    } catch (NumberFormatException e) {
                        Logger2.report(e);
                        doseFloat = 0.0f;
                    }
                }

                if (doseFloat == 0.0f) {
                    setDoseError(true);
                    notValid = true;
                }

                if (doseFloat == 0.0f) {
                    setDoseError(true);
                    notValid = true;
                }
                // Besides validating, this writes the frequency type and value into newTask.
                if (!applyFrequencyToTask(newTask)) {
                    setFrequencyError(true);
                    notValid = true;
                }

                // Name, dose and unit are attached only when all checks pass, so an invalid task
                // stored in the view model has no medication set by this method.
                if (!notValid) {
                    try {
                        CarePlanMedication medication = new CarePlanMedication(// CP Edit Fragment Save new med call constructor
                                selectedUnit,
                                doseFloat,
                                name);
                        newTask.setMedication(medication);
                        // True when the name was not in the last search results, for example free
                        // text that matched no drug.
                        if (!originalMedicationNames.contains(name)) {
                            medicationChanged = true;
                        }
                    } catch (Exception e) {
                        Logger2.error(e, "Could not create CarePlanMedication");
                    }
                }
                break;

            // These types have no medication fields and only need a usable frequency.
            case 251:
            case 252:
            case 253:
                if (!applyFrequencyToTask(newTask)) {
                    setFrequencyError(true);
                    notValid = true;
                }
                break;
            default:
                break;
        }

        // Add times
        newTask.setTimes(new ArrayList<>(times));

        Logger2.debug("handleSave %s", newTask.toString());
        // Stored before the validity check, so the view model holds the entered values whether or
        // not they are valid.
        viewModel.setCurrentCarePlanTask(newTask);

        // The order is fixed here: the detail editor starts and this activity finishes inside
        // openDetailEditor, and only then is submitCurrentTask called.
        if (!notValid) {
            openDetailEditor(newTask);
            viewModel.submitCurrentTask(medicationChanged);
        }
    }

    /**
     * The picked time goes through the 12-hour formatter and is then converted to the 24-hour
     * string that is stored. mCal keeps this hour and minute for the next picker.
     */
    private void onStartTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        mCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCal.set(Calendar.MINUTE, minute);
        String formattedTime = CarePlanFormats.formatTime12(mCal.getTime());
        String formattedTime24 = CarePlanFormats.time12To24(formattedTime);
        addTime(formattedTime24);
    }

    /**
     * Appends the time and redraws the whole list. Nothing checks for duplicates, so picking the
     * same time twice lists it twice.
     */
    void addTime(String formattedTime24) {

        CarePlanTime newTime = new CarePlanTime(null, true, formattedTime24, null);
        times.add(newTime);
        timesAdapter.notifyDataSetChanged();
    }

    /**
     * Only the positive button deletes the current task. Every other way out of the dialog,
     * including the back key, finishes the activity without deleting anything.
     */
    public void confirmDiscard() {
        AlertDialogFragment alertFragment = new AlertDialogFragment(requireActivity(), AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                getResources().getString(StringResources.active_plan_delete_popup_title),
                getResources().getString(StringResources.active_plan_delete_popup_body),
                Gravity.CENTER, AlertIconStyle.INFO_ELEMENT_SIZING, StringIds.delete_popup_accent,
                getResources().getString(StringResources.active_plan_delete_popup_cancel_button_text),
                getResources().getString(StringResources.active_plan_delete_popup_delete_button_text), "", new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onPositive(View view) {
                getViewModel(CarePlanEditFragment.this).deleteCurrentTask();
                requireActivity().finish();
            }

            @Override
            public void onNegative(View view) {
                requireActivity().finish();
            }

            @Override
            public void onNeutral(View view) {
                requireActivity().finish();
            }

            @Override
            public void onBackPressed() {
                requireActivity().finish();
            }
        });
        alertFragment.show(getParentFragmentManager(), "MODAL");
    }

    /**
     * Writes the edits straight into carePlanTask, the object the view model handed out, so the
     * fields change even when validation fails. updateCurrentTask runs, and the activity finishes,
     * only when every check passes.
     */
    void updateCarePlan() {
        CarePlanTask newTask = carePlanTask;
        boolean notValid = false;

        String startDate = CarePlanFormats.localeToKardiaDate(startDateText.getText().toString());
        String endDate = CarePlanFormats.localeToKardiaDate(endDateText.getText().toString());

        newTask.setStartAt(startDate);
        newTask.setEndAt(endDate);

        if (endDate.isEmpty()) {
            newTask.setEndAt(null);
        }

        // Marked not dirty before any check runs, the same as a new task in saveNewCarePlan.
        newTask.setDirty(false);

        switch (newTask.getTypeOfData()) {
            case 254:
                String name = medicationInput.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    setMedicationError(true);
                    notValid = true;
                }

                // Dose parsing and the zero check match saveNewCarePlan: an empty or unparseable
                // dose becomes 0.0 and is flagged.
                String doseString = doseInput.getText().toString();

                float doseFloat = 0.0f;
                String selectedUnit = unitSpinner.getSelectedItem().toString();
                if (!TextUtils.isEmpty(doseString)) {
                    try {
                        doseFloat = Float.parseFloat(doseString);
                    } catch (NumberFormatException e) {
                        Logger2.report(e);
                        doseFloat = 0.0f;
                    }
                }


                if (doseFloat == 0.0f) {
                    setDoseError(true);
                    notValid = true;
                }

                // Editing a daily task also needs the frequency text to be non-empty before the
                // frequency is applied; an every-n-days task has no daily text.
                if (!isNdaysType() && frequencyValueText.getText().toString().isEmpty()) {
                    setFrequencyError(true);
                    notValid = true;
                } else if (!applyFrequencyToTask(newTask)) {
                    setFrequencyError(true);
                    notValid = true;
                }

                // In edit mode the name must appear in the latest suggestion list. That list also
                // holds the typed text when no result matched it; before the first search result
                // there is no list, and the name is not checked.
                if (!name.isEmpty() && medicationNames != null && medicationNames.indexOf(name) == -1) {
                    setMedicationError(true);
                    notValid = true;
                }

                // Changes the task's existing medication object in place rather than building a
                // new one, unlike saveNewCarePlan.
                if (!notValid) {
                    CarePlanMedication medication = newTask.getMedication();
                    medication.setName(name);
                    medication.setQuantity(doseFloat);
                    medication.setUnit(selectedUnit);
                    newTask.setMedication(medication);
                    // Same rule as for a new task: a name that is not among the last search
                    // results marks the medication as changed.
                    if (!originalMedicationNames.contains(name)) {
                        medicationChanged = true;
                    }
                }


                break;
            case 251:
            case 252:
            case 253:
                // Same frequency rule as the medication branch. Control then falls into default,
                // which only breaks.
                if (!isNdaysType() && frequencyValueText.getText().toString().isEmpty()) {
                    setFrequencyError(true);
                    notValid = true;
                } else if (!applyFrequencyToTask(newTask)) {
                    setFrequencyError(true);
                    notValid = true;
                }
            default:
                break;
        }

        // Add times
        newTask.setTimes(new ArrayList<>(times));

        // Stored before the validity check, as in saveNewCarePlan.
        viewModel.setCurrentCarePlanTask(newTask);
        Logger2.debug("handleUpdate %s", newTask.toString());

        if (!notValid) {
            viewModel.updateCurrentTask(medicationChanged);
            requireActivity().finish();
        }
    }

    /**
     * Compares the selected type label, ignoring case, with the every-n-days string, so the
     * entries in typeNames must use that exact text. The spinner must have a selected item.
     */
    private boolean isNdaysType() {
        return typeSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(StringResources.care_plan_type_per_n_days));
    }

    /**
     * Reads the saved task, not the spinner, and returns false when there is no task.
     */
    private boolean isNdaysFrequency() {
        return carePlanTask != null && carePlanTask.isFrequencyTypeNDays();
    }

    /**
     * Writes the frequency into task and reports whether it is usable. Every-n-days stores the
     * interval position and passes when it is above 0: position 3 passes, 0 fails. Daily stores
     * the view model's reminder days and passes only when that array is non-null and non-empty.
     */
    private boolean applyFrequencyToTask(CarePlanTask task) {
        if (isNdaysType()) {
            task.setFrequencyType("ndays");
            task.setNdaysFrequency(ndaysFrequency);
            return ndaysFrequency > 0;
        }
        task.setFrequencyType("daily");
        task.setFrequency(viewModel.getReminderTimes().getValue());
        return viewModel.getReminderTimes().getValue() != null && viewModel.getReminderTimes().getValue().length > 0;
    }

    /**
     * Sends the task as Gson JSON with the detail-mode flag set to true, then finishes this
     * activity so the back key does not return to this form.
     */
    private void openDetailEditor(CarePlanTask carePlanTask) {
        Intent i = new Intent(requireActivity(), CarePlanDetailEditActivity.class);
        i.putExtra("care_plan_details", AliveECGApp.getGson().toJson(carePlanTask));
        i.putExtra("care_plan_detail_mode", true);
        startActivity(i);
        requireActivity().finish();
    }

    public void navigateBack() {
        requireActivity().onBackPressed();
    }

    void showFrequencyPicker() {
        CarePlanTypeSheet modalBottomSheet = new CarePlanTypeSheet();
        modalBottomSheet.show(getParentFragmentManager(), modalBottomSheet.getTag());
    }

    /**
     * Opens the same sheet as showFrequencyPicker, but clears the frequency error first. It is
     * bound to the daily frequency text.
     */
    void resetFrequencyAndShowPicker() {
        setFrequencyError(false);
        CarePlanTypeSheet modalBottomSheet = new CarePlanTypeSheet();
        modalBottomSheet.show(getParentFragmentManager(), modalBottomSheet.getTag());
    }

    /**
     * Binds the views and click listeners, then loads state from the activity-scoped view model.
     * setupUnitAdapter must run before populateFields, because populateFields selects the saved
     * unit through unitAdapter. populateFields calls setupMedicationInput itself for type 254.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_care_plan_edit, container, false);

        backButton = view.findViewById(ResourceIds.backButton);
        saveButton = view.findViewById(ResourceIds.saveButton);
        deleteButton = view.findViewById(ResourceIds.deleteIcon);
        createButton = view.findViewById(ResourceIds.createButton);
        titleText = view.findViewById(ResourceIds.titleText);
        medicationLabel = view.findViewById(ResourceIds.medicationRowNameLabel);
        medicationInput = view.findViewById(ResourceIds.medInput);
        medicationErrorText = view.findViewById(ResourceIds.medErrorText);
        medicationRowLabel = view.findViewById(ResourceIds.quantityRowNameLabel);
        medicationContainer = view.findViewById(ResourceIds.medicationContainer);
        doseErrorText = view.findViewById(ResourceIds.quantityErrorText);
        doseInput = view.findViewById(ResourceIds.doseInput);
        closeIcon = view.findViewById(ResourceIds.closeIcon);
        endDateText = view.findViewById(ResourceIds.endDateText);
        startDateText = view.findViewById(ResourceIds.startDateText);
        timesList = view.findViewById(ResourceIds.timesRecyclerView);
        medicationRow = view.findViewById(ResourceIds.medicationRow);
        quantityRow = view.findViewById(ResourceIds.quantityRow);
        frequencyText = view.findViewById(ResourceIds.frequencyRowValue);
        typeSpinner = view.findViewById(ResourceIds.typeSpinner);
        ndaysSpinner = view.findViewById(ResourceIds.ndaysSpinner);
        unitSpinner = view.findViewById(ResourceIds.unitSpinner);
        frequencyValueText = view.findViewById(ResourceIds.frequencyRowValueText);
        frequencyErrorText = view.findViewById(ResourceIds.frequencyErrorText);
        titleDetailText = view.findViewById(ResourceIds.titleDetailText);
        medicationErrorIcon = view.findViewById(ResourceIds.medErrorIcon);
        doseErrorIcon = view.findViewById(ResourceIds.quantityErrorIcon);
        createGroup = view.findViewById(ResourceIds.createButtonGroup);
        clearMedicationButton = view.findViewById(ResourceIds.medInputClearButton);

        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                navigateBack();
            }
        });
        deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                confirmDiscard();
            }
        });
        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                updateCarePlan();
            }
        });
        createButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                saveNewCarePlan();
            }
        });
        view.findViewById(ResourceIds.addRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showStartTimePicker();
            }
        });
        view.findViewById(ResourceIds.frequencyRowValue).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showFrequencyPicker();
            }
        });
        view.findViewById(ResourceIds.startDateText).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showStartDatePicker();
            }
        });
        view.findViewById(ResourceIds.endDateText).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showEndDatePicker();
            }
        });
        view.findViewById(ResourceIds.frequencyRowValueText).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                resetFrequencyAndShowPicker();
            }
        });
        view.findViewById(ResourceIds.closeIcon).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                finishActivity();
            }
        });
        clearMedicationButton.setOnClickListener(new ClickListener() { // CP Edit Fragment clear medication
            @Override
            public void doClick(View v) {
                medicationInput.setText("");
                applyClearButtonVisible(CarePlanEditFragment.this, false);
            }
        });

        // Set up spinners and adapters
        viewModel = new ViewModelProvider(requireActivity()).get(CarePlanTasksViewModel.class);
        // The spinner labels must be loaded before populateFields and the spinner setups use them.
        typeNames = getResources().getStringArray(LayoutIds.care_plan_frequency_types);
        ndaysNames = CarePlanFormats.buildDayLabels(requireContext());
        unitNames = getResources().getStringArray(LayoutIds.medication_units);

        editMode = viewModel.isEditMode();

        // Dereferenced on the next line, so the view model must already hold a task.
        carePlanTask = viewModel.getCurrentCarePlanTask();
        int[] frequency = carePlanTask.getFrequency();
        // Seeds the shared reminder days from the task. The observer registered at the end of this
        // method then receives that value and rewrites both frequency labels and the error state.
        if (frequency != null) {
            viewModel.setReminderTimes(frequency);
        }

        if (carePlanTask.getTimes() != null) {
            // From here on, times is the list handed to the adapter, so later changes must go
            // through this same list.
            times = CarePlanFormats.removeDeleted(carePlanTask.getTimes());
        }

        timesList.setLayoutManager(new LinearLayoutManager(requireContext()));
        timesAdapter = new CarePlanTimeEditAdapter(times,viewModel);
        timesList.setAdapter(timesAdapter);

        // A list that is still empty, as for a new task, gets the current time as its first entry,
        // so the form opens with one reminder time.
        if (times.isEmpty()) { // CP Edit Fragment prepopulate default time
            String basicTime = CarePlanFormats.formatTime12(mCal.getTime());
            String time24h = CarePlanFormats.time12To24(basicTime);
            addTime(time24h);
        }



        // Replaces the listener set above, so back now finishes the activity directly instead of
        // going through navigateBack.
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().finish();
            }
        });

        setupUnitAdapter();

        // Displays fields based on type.
        populateFields();

        // The spinner listeners are attached after populateFields. The setSelection calls in
        // onResume then fire them, which clears the frequency error and records ndaysFrequency.
        setupTypeSpinner();
        setupUnitSpinner();
        setupDoseInput();

        // Set up observers

        viewModel.getReminderTimes().observe(getViewLifecycleOwner(), times -> onFrequencyChanged(times));

        // Reset to -1 before observing, so an index left over from earlier does not open a time
        // picker at once; onSelectedIndex ignores -1.
        viewModel.selectedIndex.setValue(-1);
        viewModel.selectedIndex.observe(getViewLifecycleOwner(), (index) -> onSelectedIndex(index));
        return view;
    }

    /**
     * Opens a picker that rewrites the time at index. It ignores -1 and out-of-range indexes, and
     * also does nothing while five or more times are listed.
     */
    void onSelectedIndex(Integer index) { // CP Edit Fragment update select time
        if (times.size() < AA_TIMES_LIST_SIZE_LIMIT && index > -1 && index < times.size()) {
            int hour = mCal.get(Calendar.HOUR_OF_DAY);
            int minute = mCal.get(Calendar.MINUTE);
            TimePickerDialog.OnTimeSetListener onTimeSetListener = (timePicker, hourOfDay, minuteOfHour) -> {
                onTimeChanged(index, timePicker, hourOfDay, minuteOfHour);
            };
            new TimePickerDialog(getActivity(), ThemeStyleIds.TimePickerDialogTheme, onTimeSetListener, hour, minute, false).show();
        }
    }

    void showStartDatePicker() {
        // Picking here runs onStartDateSet, which writes the start date text. The minimum is the
        // current start when the end is already before it, otherwise now.
        DatePickerDialog.OnDateSetListener startListener = (view, mYear, mMonth, mDay) -> onStartDateSet(view, mYear, mMonth, mDay);
        // Opens on the day captured at construction, not on the current start date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), ThemeStyleIds.DatePickerDialogTheme, startListener, year, month, day);
        Date startDate = CarePlanFormats.parseKardiaDate(startDateText.getText().toString());
        Date endDate = CarePlanFormats.parseKardiaDate(endDateText.getText().toString());

        // For example, with the start on day 10 and the end on day 5, the minimum is day 10. With
        // the start on day 10 and the end on day 20, the minimum is now.
        if (endDate != null && startDate != null && endDate.before(startDate)) {
            datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
        } else {
            datePickerDialog.getDatePicker().setMinDate(DateTime.now().getMillis());
        }
        datePickerDialog.show();
    }

    void showEndDatePicker() { // CP Edit Fragment start/endDatePicker
        // Picking here runs onEndDateSet, which writes the end date text. The end can't precede
        // the parsed start date, or now when the start doesn't parse.
        DatePickerDialog.OnDateSetListener endListener = (view, mYear, mMonth, mDay) -> onEndDateSet(view, mYear, mMonth, mDay);
        // Also opens on the day captured at construction.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), ThemeStyleIds.DatePickerDialogTheme, endListener, year, month, day);
        Date startDate = CarePlanFormats.parseKardiaDate(startDateText.getText().toString());
        if (startDate != null) {
            datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
        } else
            datePickerDialog.getDatePicker().setMinDate(DateTime.now().getMillis());
        datePickerDialog.show();
    }

    /**
     * Sets only the date parts of mCal; its hour and minute stay as the last time pick left them.
     */
    private void onEndDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        mCal.set(year, month, dayOfMonth);
        endDateText.setText(CarePlanFormats.formatLocaleDate(mCal.getTime()));
    }

    /**
     * Writes the new start. If the end parses and falls before it, the end is moved to the same
     * day; for example, end day 5 and a new start on day 10 give an end on day 10.
     */
    private void onStartDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        mCal.set(year, month, dayOfMonth);
        startDateText.setText(CarePlanFormats.formatLocaleDate(mCal.getTime()));

        Date endDate = CarePlanFormats.parseKardiaDate(endDateText.getText().toString());
        if (endDate != null && endDate.before(mCal.getTime())) {
            endDateText.setText(CarePlanFormats.formatLocaleDate(mCal.getTime()));
        }
    }

    /**
     * Disposing here stops a late search result from reaching updateMedicationSuggestions, which
     * calls requireActivity, after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            refreshSubscription.dispose();
        }
        if (searchSubscription != null && !searchSubscription.isDisposed()) {
            searchSubscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * Edit mode fills the form from the saved task and keeps the save and delete buttons. Create
     * mode shows the create group, fills only today's start date, and hides back, save and delete.
     * Any type other than 251 to 254 throws IllegalArgumentException.
     */
    private void populateFields() {
        int typeOfData = carePlanTask.getTypeOfData();
        if (editMode) {
            // Daily tasks that have saved days show them in both frequency views.
            if (!isNdaysFrequency() && carePlanTask.getFrequency() != null) {
                frequencyText.setText(CarePlanFormats.formatDays(carePlanTask.getFrequency(), getContext()));
                frequencyValueText.setText(CarePlanFormats.formatDays(carePlanTask.getFrequency(), getContext()));
            }

            String endDate = CarePlanFormats.kardiaToLocaleDate(carePlanTask.getEndAt());

            // A task with no end date shows the "forever" label instead.
            if (TextUtils.isEmpty(endDate)) {
                endDate = (getString(StringResources.active_plan_end_date_forever));
            }

            String startDate = CarePlanFormats.kardiaToLocaleDate(carePlanTask.getStartAt());

            if (TextUtils.isEmpty(startDate)) {
                startDate = " - ";
            }

            startDateText.setText(startDate);
            endDateText.setText(endDate);

            switch (typeOfData) {
                case 251:
                    titleText.setText(getString(StringResources.care_plan_type_afib));
                    break;
                case 252:
                    titleText.setText(getString(StringResources.care_plan_type_oxy));
                    break;
                case 253:

                    titleText.setText(getString(StringResources.care_plan_type_bp));
                    break;
                case 254:
                    titleText.setText(getString(StringResources.care_plan_type_med));

                    medicationLabel.setVisibility(View.VISIBLE);
                    medicationInput.setVisibility(View.VISIBLE);
                    medicationRowLabel.setVisibility(View.VISIBLE);
                    medicationContainer.setVisibility(View.VISIBLE);
                    frequencyText.setVisibility(View.GONE);
                    quantityRow.setVisibility(View.VISIBLE);
                    medicationRow.setVisibility(View.VISIBLE);

                    // The name watcher is attached before the saved name is set below. That
                    // setText therefore clears the medication error and starts a search for the
                    // saved name.
                    setupMedicationInput();
                    if (!isNdaysFrequency()) {
                        frequencyValueText.setVisibility(View.VISIBLE);
                        ndaysSpinner.setVisibility(View.GONE);
                    } else {
                        frequencyValueText.setVisibility(View.GONE);
                        ndaysSpinner.setVisibility(View.VISIBLE);
                    }
                    if (carePlanTask.getMedication() != null) {
                        medicationInput.setText(carePlanTask.getMedication().getName());
                        // Formatted with two decimals in the US locale so the separator is a dot,
                        // which Float.parseFloat accepts when saving; for example, 5 shows as
                        // "5.00". setupDoseInput runs after populateFields, so this text does not
                        // trigger the dose watcher.
                        doseInput.setText(String.format(Locale.US, "%.2f", carePlanTask.getMedication().getQuantity()));
                        // Tapping the dose field clears its error, which also enables create.
                        doseInput.setOnClickListener(new ClickListener() { // CP Edit Fragment Update Quantity Populate Fields OKC
                            @Override
                            public void doClick(View v) {
                                applyDoseError(CarePlanEditFragment.this, false);
                            }
                        });
                        // onResume repeats this selection each time the fragment resumes.
                        unitSpinner.setSelection(unitAdapter.findPosition(carePlanTask.getMedication().getUnit()));

                    }
                    break;
                default:
                    throw new IllegalArgumentException("CP Edit Fragment  - setUpView - Invalid Type");
            }
        } else {
            Calendar calInstance = Calendar.getInstance();

            startDateText.setText(CarePlanFormats.formatLocaleDate(calInstance.getTime()));

            createButton.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
            createGroup.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            switch (typeOfData) {
                case 251:
                    titleText.setText(getString(StringResources.care_plan_afib_title));
                    break;
                case 252:

                    titleText.setText(getString(StringResources.care_plan_bp_title));
                    break;
                case 253:
                    titleText.setText(getString(StringResources.care_plan_oxy_title));
                    break;
                case 254:
                    // Create starts disabled for medications. Clearing a dose or medication error,
                    // or showing a frequency error, enables it again.
                    setCreateButtonEnabled(false);
                    // Preselects the default type label, or position 0 if that label is not in
                    // typeNames. onResume then sets the type again from the task.
                    typeSpinner.setSelection(indexOfName(getString(StringResources.care_plan_type_default), typeNames));

                    titleText.setText(getString(StringResources.care_plan_medication_title));

                    medicationLabel.setVisibility(View.VISIBLE);
                    medicationInput.setVisibility(View.VISIBLE);
                    medicationRowLabel.setVisibility(View.VISIBLE);

                    doseInput.setOnClickListener(new ClickListener() { // CP Edit Fragment Create Quantity Populate Fields OKC
                        @Override
                        public void doClick(View v) {
                            applyDoseError(CarePlanEditFragment.this, false);
                        }
                    });

                    medicationContainer.setVisibility(View.VISIBLE);
                    quantityRow.setVisibility(View.VISIBLE);
                    medicationRow.setVisibility(View.VISIBLE);
                    frequencyText.setVisibility(View.GONE);

                    // Attached after the fields are set up. New tasks set no name here, so the
                    // watcher does not run until the user types.
                    setupMedicationInput();

                    break;
                default:
                    throw new IllegalArgumentException("CP Edit Fragment  - setUpView - Invalid Type");
            }
        }
    }

    private void setClearButtonVisible(boolean value) {
        clearMedicationButton.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * true shows the error background, text and icon. false restores the normal background, hides
     * the text and icon, and enables the create button.
     */
    private void setDoseError(boolean value) {
        if (value) {
            doseInput.setBackground(requireActivity().getDrawable(DrawableResources.edit_text_error_background));
            doseErrorText.setVisibility(View.VISIBLE);
            doseErrorIcon.setVisibility(View.VISIBLE);
        } else {
            doseInput.setBackground(requireActivity().getDrawable(DrawableResources.edit_text_background));
            doseErrorText.setVisibility(View.GONE);
            doseErrorIcon.setVisibility(View.GONE);
            setCreateButtonEnabled(true);
        }
    }

    /**
     * Showing an error hides the clear button. Clearing it shows the clear button and enables
     * create, so any keystroke re-enables create through onTextChanged.
     */
    private void setMedicationError(boolean value) {
        if (value) {
            medicationInput.setBackground(requireActivity().getDrawable(DrawableResources.edit_text_error_background));
            medicationErrorText.setVisibility(View.VISIBLE);
            medicationErrorIcon.setVisibility(View.VISIBLE);
            setClearButtonVisible(false);
        } else {
            medicationInput.setBackground(requireActivity().getDrawable(DrawableResources.edit_text_background));
            medicationErrorText.setVisibility(View.GONE);
            medicationErrorIcon.setVisibility(View.GONE);
            setCreateButtonEnabled(true);
            setClearButtonVisible(true);
        }
    }

    /**
     * Both true and false restyle both frequency views. Only true touches the create button, and
     * it enables it.
     */
    private void setFrequencyError(boolean value) {
        frequencyErrorText.setVisibility(value ? View.VISIBLE : View.GONE);
        if (value) {
            frequencyText.setBackground(ContextCompat.getDrawable(requireContext(), DrawableResources.edit_text_error_background));
            frequencyValueText.setBackground(ContextCompat.getDrawable(requireContext(), DrawableResources.edit_text_error_background));
            setCreateButtonEnabled(true);
        } else {
            frequencyText.setBackground(ContextCompat.getDrawable(requireContext(), DrawableResources.edit_text_background));
            frequencyValueText.setBackground(ContextCompat.getDrawable(requireContext(), DrawableResources.edit_text_background));
        }
    }

    /**
     * Mode 103 is passed to the adapter unchanged. Position 0 is selected so the unit spinner has
     * an item to read during save.
     */
    private void setupUnitAdapter() {
        if (unitSpinner != null) {
            unitAdapter = new ModeSpinnerAdapter(requireContext(), unitNames);

            unitAdapter.setMode(103);

            unitSpinner.setAdapter(unitAdapter);
            unitSpinner.setSelection(0);
        }
    }

    /**
     * Writes the days into the current task as well as into both labels. A null or empty array
     * shows the frequency error. Runs for the value seeded in onCreateView and for every later
     * change.
     */
    private void onFrequencyChanged(int[] value) {
        carePlanTask.setFrequency(value);
        frequencyText.setText(CarePlanFormats.formatDays(value, getContext()));
        frequencyValueText.setText(CarePlanFormats.formatDays(value, getContext()));
        setFrequencyError((value == null || value.length == 0));
    }

    /**
     * Changes the CarePlanTime at index in place and keeps its other fields. The set call stores
     * the same object back, and the whole list is redrawn.
     */
    private void onTimeChanged(Integer index, TimePicker timePicker, int hourOfDay, int minute) {
        mCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCal.set(Calendar.MINUTE, minute);
        CarePlanTime selectedTime = times.get(index);
        String formattedTime = CarePlanFormats.formatTime12(mCal.getTime());
        String formattedTime24 = CarePlanFormats.time12To24(formattedTime);
        selectedTime.setTime(formattedTime24);
        times.set(index, selectedTime);
        timesAdapter.notifyDataSetChanged();
    }

    /**
     * Losing focus hides the keyboard and the clear button. Gaining focus shows the keyboard, and
     * shows the clear button only when no medication error icon is visible.
     */
    private void onMedicationFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            AppUtils.hideKeyboard(medicationInput);
            applyClearButtonVisible(CarePlanEditFragment.this, false);
        } else {
            AppUtils.showKeyboard(medicationInput);
            applyClearButtonVisible(CarePlanEditFragment.this, medicationErrorIcon.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * The query runs on the io scheduler and results arrive on the main thread. The subscription
     * is kept so the next keystroke or onDestroy can dispose it.
     */
    private void searchMedications(String input) {

        searchSubscription = DrugRepository.getInstance(requireActivity()).searchDrugs(input).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                drugs -> onSearchResult(input, drugs),
                CarePlanEditFragment::onSearchError,
                () -> onSearchComplete());
    }

    private void onSearchResult(String input, List<Drug> drugs) throws Exception {
        updateMedicationSuggestions(drugs, input);
    }

    /**
     * Errors are only logged, and the previous suggestions stay in place.
     */
    private static void onSearchError(Throwable t) throws Exception {
        Logger2.error(t, "querySubscription failure");
    }

    private static void onSearchComplete() throws Exception {
        Logger2.debug("Search query complete");
    }

    /**
     * medicationNames gets the typed text at index 0 unless a result equals the query ignoring case.
     * originalMedicationNames holds only the repository names. Both lists are rebuilt on every
     * result.
     */
    private void updateMedicationSuggestions(List<Drug> drugs, String input) {
        medicationNames = new ArrayList<>();
        originalMedicationNames.clear();
        boolean found = false;
        for (int i = 0; i < drugs.size(); i++) {
            medicationNames.add(drugs.get(i).getName());
            originalMedicationNames.add(drugs.get(i).getName());
            // found stops changing after the first case-insensitive match. input is the escaped,
            // lowercased query, so a query typed as "50%" arrives as "50|%" and equals no name
            // without that pipe.
            if (!found) {
                found = input.equalsIgnoreCase(drugs.get(i).getName());
            }
        }
        if (!found) {
            // The field's current text goes in, not the escaped query. For example, typing "Foo"
            // with results {"Bar"} gives ["Foo","Bar"], and that list lets updateCarePlan accept
            // "Foo".
            medicationNames.add(0, medicationInput.getText().toString());
        }

        // A new adapter replaces the old one on every result instead of the old one being updated.
        LocalizedStringAdapter adapter = new LocalizedStringAdapter(requireActivity(), (LayoutIds2.medication_dropdown_item), medicationNames);
        adapter.setNotifyOnChange(true);
        medicationInput.setThreshold(1);
        medicationInput.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * On every resume, the spinners are set again from the saved task, overwriting earlier picks,
     * and medicationChanged is reset.
     */
    @Override
    public void onResume() {
        if (isNdaysFrequency()) {
            typeSpinner.setSelection(indexOfName(getString(StringResources.care_plan_type_per_n_days), typeNames));
            if (carePlanTask != null) {
                int nDays = carePlanTask.getNdaysFrequency();
                // The saved interval is used as a spinner position and clamped at 0 when negative,
                // so -1 selects position 0. The label lookup then returns that same position
                // unless an earlier label is identical.
                ndaysSpinner.setSelection(indexOfName(ndaysNames[nDays < 0 ? 0 : nDays], ndaysNames));
            }
        } else {
            typeSpinner.setSelection(indexOfName(getString(StringResources.care_plan_type_perday), typeNames));
        }
        if (carePlanTask != null && carePlanTask.getMedication() != null) {
            // The same unit lookup as in populateFields, repeated so the saved unit is selected
            // again after a resume.
            int index = unitAdapter.findPosition(carePlanTask.getMedication().getUnit());
            unitSpinner.setSelection(index);
        }
        medicationChanged = false;
        super.onResume();
    }
}
