/*
 * Collects a medication name, dose, unit, notes, date and time, and saves them as one drug log.
 * Typing a name runs a drug search whose results fill the autocomplete list. Save checks the
 * fields, searches again for a case-insensitive exact name match, and submits the log through
 * MedicationRepository. When the name was new, custom drug entities are reloaded before the
 * activity is finished. The pickers and the views share the activity-scoped
 * MedicationViewModel.selectedDate and the DateTimeFormatterViewModel, and onStop disposes the
 * subscriptions it tracks.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.DateTimeUtil;
import app.util2.ClickListener;

import app.adapters.ModeSpinnerAdapter;
import app.adapters.LocalizedStringAdapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.DateTimeFormatterViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicationViewModel;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.data.models.CarePlanDailyTask;
import com.evdabex.data.models.CarePlanMedication;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugLog;
import com.evdabex.data.models.TaskType;

import app.dialog2.MaxTimePickerDialog;
import app.dialog2.ProgressDialog2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import logging.Logger2;

import app.repository.DrugRepository;
import app.repository.MedicationRepository;
import app.repository.CarePlanTaskRepo;

import analytics.ViewUtils;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import analytics.DecimalInputFilter;

import org.joda.time.DateTime;

/**
 * A fragment which extends {@link Fragment} and allows user to enter medication details and save them.
 */
public class MedicationAddFragment extends Fragment {

    View dateRow;
    View timeRow;
    AutoCompleteTextView medicationNameInput;


    Button clearButton;
    TextView nameLabel;
    ImageView nameIcon;
    EditText doseInput;
    TextView doseLabel;
    ImageView doseIcon;
    EditText notesInput;
    TextView notesLabel;
    ImageView notesIcon;
    Spinner unitSpinner;
    Button saveButton;
    private TextView dateLabel;
    private TextView timeLabel;
    private TextView dateValue;
    private TextView timeValue;
    private MedicationViewModel medicationViewModel;
    private DateTimeFormatterViewModel dateTimeFormatterViewModel;
    /**
     * Length of the untrimmed name text, set after each name change.
     */
    private int nameLength = 0;
    private int doseLength = 0;
    private int unitIndex = 0;
    private String units[];
    private ModeSpinnerAdapter modeSpinnerAdapter;
    /**
     * The calendar starts at the time the fragment was constructed and is changed by the date and
     * time pickers. The five final fields below are snapshots taken at construction and never
     * change.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final int year = calendar.get(Calendar.YEAR);
    private final int month = calendar.get(Calendar.MONTH);
    private final int day = calendar.get(Calendar.DAY_OF_MONTH);
    private final int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private final int minute = calendar.get(Calendar.MINUTE);
    /**
     * The three subscriptions below are disposed in onStop.
     */
    private Disposable saveDisposable;
    private Disposable searchDisposable;
    private Disposable taskDisposable;
    /**
     * Rebuilt on each search result; onCarePlanTask also appends to it.
     */
    private List<String> suggestions = new ArrayList<>();

    /**
     * Kept in a field so onCarePlanTask can detach it while it sets the name in code.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The error state reflects the length the text will have after this change.
            setFieldState(medicationNameInput, nameLabel, nameIcon, getResources().getDimension(IdResources.inputHeight), s.length() - count + after == 0);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Doubles each | and puts | before every % and _, so a LIKE query that uses | as its
            // escape character matches them literally. | is escaped first so the ones added later
            // are not doubled. Example: "50%_a|b" becomes "50|%|_a||b".
            String queryString = s.toString().trim().replace("|", "||").replace("%", "|%").replace("_", "|_").toLowerCase(Locale.getDefault());
            // Blank or all-space text starts no search.
            if (!TextUtils.isEmpty(queryString)) {
                // Disposes the previous search so its results cannot replace those of the newer
                // query.
                if (searchDisposable != null) {
                    searchDisposable.dispose();
                }
                searchDrugs(ViewUtils.toLowerCaseLocale(queryString));
            }
            // Uses the untrimmed length, so a name of spaces only still shows the clear button.
            nameLength = s.length();
            if (nameLength != 0) {
                clearButton.setVisibility(View.VISIBLE);
                nameIcon.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };


    public MedicationAddFragment() {
    }

    private void setupDoseInput() {
        doseInput.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        doseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, text that is not a number (such as ".") and text that parses to zero
                // all count as errors. For example, "0.00" disables Save and "1.5" enables it.
                // Text that is not a number is logged and leaves dose at 0.
                doseLength = s.length();
                float dose = 0;
                try {
                    dose = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    Logger2.warn(e, "Invalid dose: %s", s);
                }

                setFieldState(doseInput, doseLabel, doseIcon, getResources().getDimension(IdResources.doseInputHeight), doseLength == 0 || dose == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        doseInput.setOnFocusChangeListener(this::onDoseFocusChanged);
    }

    private void setupNameInput() {
        medicationNameInput.addTextChangedListener(nameWatcher);
        medicationNameInput.setOnFocusChangeListener(this::onNameFocusChanged);
    }

    /**
     * Reads the daily task from the activity intent and finds its medication care plan task by
     * reminder client id. The result prefills and locks the form through onCarePlanTask.
     * Exceptions thrown while setting this up are only logged.
     */
    private void checkDailyTaskFromIntent() {
        try {
            Intent intent = requireActivity().getIntent();
            CarePlanDailyTask dailyTask = intent.getParcelableExtra("CHECK_DAILY_TASK");
            if (dailyTask != null) {
                CarePlanTaskRepo taskRepo = CarePlanTaskRepo.getInstance(requireActivity());
                taskDisposable = taskRepo.searchByClientId(TaskType.MEDICATION.toString(), dailyTask.getReminderClientId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCarePlanTask, MedicationAddFragment::onCheckDailyTaskError);
            }
        } catch (Exception e) {
            Logger2.error(e, "Checking Daily Task in Db failed");
        }

    }

    private void dismissProgress() {
        // The tag must match the one used in showProgressDialog, or the dialog is not found.
        ProgressDialog2.Companion.dismiss(getChildFragmentManager(), "ProgressDialogue");

    }

    private void onDoseFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            AppUtils.showKeyboard(doseInput);

        }
    }

    private void onNameFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            clearButton.setVisibility(View.GONE);
            AppUtils.hideKeyboard(medicationNameInput);

        } else {
            AppUtils.showKeyboard(medicationNameInput);
        }
    }

    private static void onCheckDailyTaskError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "fetch CarePlanTask FromDb error");
    }


    /**
     * Runs on every selectedDate change, including the value posted by the activity.
     */
    private void updateDateTimeLabels(DateTime dateTime) {
        dateValue.setText(DateTimeUtil.formatDate(dateTime) + "");
        timeValue.setText(DateTimeUtil.formatTime12hJoda(dateTime) + "");
    }

    /**
     * Takes the first drug whose non-null name equals the typed name, ignoring case. For example,
     * "aspirin" matches "Aspirin", which is saved with cache false. With no match, a new Drug with
     * the typed name and a null public id is saved with cache true.
     */
    private void selectDrugFromList(String queryString, List<Drug> drugList) throws Exception {
        boolean drugExists = false;
        Drug drug = new Drug();
        for (Drug drugListItem: drugList) {
            if (drugListItem.getName() != null && drugListItem.getName().equalsIgnoreCase(queryString)) {
                drug = drugListItem;
                drugExists = true;
                break;
            }
        }

        if (!drugExists) {
            saveDrugLog(new Drug(queryString, null), true);
        } else {
            saveDrugLog(drug, false);
        }

    }
    private void setDateText(String formattedDate) {
        dateValue.setText(formattedDate);
    }
    private void setTimeText(String formattedTime) {
        timeValue.setText(formattedTime);
    }
    /**
     * cache is true only for a name not found in the search. In that case custom drug entities are
     * reloaded before finishing.
     */
    private void onSaveResult(boolean cache) throws Exception {
        if (cache) {
            loadUnits();
        } else {
            finishWithSave();
        }
    }
    /**
     * A failed save is logged and the screen stays open so the entry can be saved again.
     */
    private void onSaveError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "Saving medication log failed");
        dismissProgress();
    }
    private void onSearchResults(String queryString, List<Drug> drugList) throws Exception {
        showSuggestions(drugList, queryString);
    }
    private static void onSearchError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "querySubscription failure");
    }
    private static void onSearchComplete() throws Exception {
        Logger2.debug("Search query complete");
    }
    private void onDatePicked(DatePicker View, int year, int month, int day) {
        // Keeps the calendar's hour and minute; month is zero-based, as in both Calendar and
        // DatePicker.
        calendar.set(year, month, day);
        dateTimeFormatterViewModel.updateDate(calendar.getTime());
        medicationViewModel.selectedDate.postValue(new DateTime(calendar.getTime()));
    }
    private void onTimePicked(TimePicker View, int hour, int minute) {
        // Keeps the calendar's date, so the combined value is the last picked date with the new
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        dateTimeFormatterViewModel.updateTime(calendar.getTime());
        medicationViewModel.selectedDate.postValue(new DateTime(calendar.getTime()));
    }
    /**
     * Each outcome of loadUnits ends in finishWithSave, whether the entities load or the query
     * fails.
     */
    private void onLoadUnitsError(Throwable throwable) throws Exception {
        finishWithSave();
    }
    private void onUnitsLoaded(List<?> cacheValue) throws Exception {
        finishWithSave();
    }
    private void onUnitsError(Throwable throwable) throws Exception {
        finishWithSave();
    }

    private void applyInputPadding() {
        // Only start and top padding are set; end and bottom are reset to 0.
        medicationNameInput.setPaddingRelative(
                (int) getResources().getDimension(IdResources.inputPaddingStart),
                (int) getResources().getDimension(IdResources.inputPaddingTop),
                0, 0);
        notesInput.setPaddingRelative(
                (int) getResources().getDimension(IdResources.inputPaddingStart),
                (int) getResources().getDimension(IdResources.notesPaddingTop),
                0, 0);
        doseInput.setPaddingRelative(
                (int) getResources().getDimension(IdResources.inputPaddingStart),
                (int) getResources().getDimension(IdResources.inputPaddingTop),
                0, 0);
    }

    private void saveDrugLog(Drug drug, boolean cache) {
        // The unit is the text of the spinner's selected item.
        String drugUnit = unitSpinner.getSelectedItem().toString();
        List<DrugLog> drugLogs = new ArrayList<>();
        // Only the drug's name and public id are copied into the log. The dose is parsed again
        // here; onSaveClicked has already checked that it parses. The date is the current value of
        // selectedDate.
        DrugLog drugLog = new DrugLog(new Drug(drug.getName(), drug.getPublicId()),
                notesInput.getText().toString(),
                Float.parseFloat(doseInput.getText().toString()),
                drugUnit, medicationViewModel.selectedDate.getValue());
        drugLogs.add(drugLog);

        // Tracks the typed name, not the name of the matched drug.
        AnalyticsTracker.trackAddMedicationSave(medicationNameInput.getText().toString(),
                Float.parseFloat(doseInput.getText().toString()), drugUnit);

        // No subscribeOn is set, so the work runs on whatever scheduler the repository's
        // Completable uses; only the callbacks are moved to the main thread.
        saveDisposable = new MedicationRepository().submitMedicationList(drugLogs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> this.onSaveResult(cache),
                        throwable -> this.onSaveError(throwable));
    }

    private void finishWithSave() {
        dismissProgress();
        // MedicationActivity observes this flag and passes it to checkDailyTaskInDb.
        medicationViewModel.setSaveComplete(true);

        try {
            // requireActivity throws IllegalStateException once the fragment is detached; that
            // case is only logged.
            requireActivity().finish();
        } catch (IllegalStateException e){
            Logger2.info("Fragment MedicationAddFragment already detached from  an activity.");
        }
    }

    private void searchDrugs(String queryString) {
        // The search runs on the io scheduler and the results are handled on the main thread.
        searchDisposable = DrugRepository.getInstance(requireActivity())
                .searchDrugs(queryString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drugList -> this.onSearchResults(queryString, drugList),
                        throwable -> MedicationAddFragment.onSearchError(throwable),
                        () -> MedicationAddFragment.onSearchComplete());
    }

    private void showProgressDialog() {
        ProgressDialog2.Companion.show(getChildFragmentManager(), getString(StringResources.progressMessage), "ProgressDialogue", false);
    }

    /**
     * inputHeight is already in pixels and is applied as is. The clear button is hidden in
     * both branches.
     */
    private void setFieldState(EditText inputEditText, TextView label, ImageView icon, Float inputHeight, boolean error) {
        clearButton.setVisibility(View.GONE);
        if (error) {
            label.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            inputEditText.setBackgroundResource(DrawableResources.inputErrorBackground);
            inputEditText.setHeight(inputHeight.intValue());
            // Whichever field was updated last decides whether Save is enabled. A valid dose edit
            // therefore enables Save even while the name is empty, and onSaveClicked checks again.
            saveButton.setEnabled(false);
        } else {
            label.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);

            inputEditText.setBackgroundResource(DrawableResources.inputBackground);
            inputEditText.setHeight(inputHeight.intValue());
            saveButton.setEnabled(true);
        }
        // Reapplies the input padding after the background and height have changed
        applyInputPadding();

    }

    private void setupUnitSpinner() {
        if (unitSpinner != null) {
            // Needs units, which onCreateView loads before calling this.
            modeSpinnerAdapter = new ModeSpinnerAdapter(requireContext(), units);
            modeSpinnerAdapter.setMode(103);
            unitSpinner.setAdapter(modeSpinnerAdapter);
            // The first unit in the array is the default.
            unitSpinner.setSelection(0);
        }
    }

    private void loadUnits() {

        // The loaded entities are not used; the result only triggers finishWithSave.
        DrugRepository.getInstance(requireContext())
                .getCustomDrugEntities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> this.onLoadUnitsError(throwable))
                .subscribe(cacheValue -> this.onUnitsLoaded(cacheValue), throwable -> this.onUnitsError(throwable));
    }

    private void showSuggestions(List<Drug> drugList, String queryString) {
        // Duplicates are dropped by exact, case-sensitive name, while the typed-name match ignores
        // case. For example, typing "asp" with results ["Aspirin", "Aspirin"] gives ["asp",
        // "Aspirin"]. Typing "aspirin" gives ["Aspirin"].
        suggestions = new ArrayList<>();
        String typedName = medicationNameInput.getText().toString().trim();

        boolean medicationNameExists = false;
        for (int i = 0; i < drugList.size(); i++) {
            if (!suggestions.contains(drugList.get(i).getName())) {
                suggestions.add(drugList.get(i).getName());

                if (!medicationNameExists) {
                    medicationNameExists = typedName.equalsIgnoreCase(drugList.get(i).getName());
                }
            }
        }
        if (!medicationNameExists) {
            // The typed text is offered first whenever no result matches it.
            suggestions.add(0, typedName);
        }

        LocalizedStringAdapter adapter = new LocalizedStringAdapter(requireContext(), LayoutIds2.medicationSuggestionItem, suggestions);
        adapter.setNotifyOnChange(true);
        medicationNameInput.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void onCarePlanTask(CarePlanTask carePlanTask) {
        CarePlanMedication carePlanMedication = carePlanTask.getMedication();
        if (carePlanMedication != null) {
            // Detaching the watcher stops this setText from starting a search or changing the
            // error state.
            medicationNameInput.removeTextChangedListener(nameWatcher);
            medicationNameInput.setText(carePlanMedication.getName());
            medicationNameInput.addTextChangedListener(nameWatcher);

            // Unlike the name, setting this text fires the dose watcher, so the dose state and
            // Save button are updated.
            doseInput.setText(String.valueOf(carePlanMedication.getQuantity()));

            suggestions.add(carePlanMedication.getName());
            // After prefill, the name cannot be typed, focused or clicked.
            medicationNameInput.setInputType(InputType.TYPE_NULL);
            medicationNameInput.setFocusable(false);
            medicationNameInput.setClickable(false);

            // The unit comes from the medication held in MedicationViewModel, not from the care
            // plan medication.
            unitSpinner.setSelection(modeSpinnerAdapter.findPosition(medicationViewModel.getMedication().getDrugUnit()));
        } else {
            Logger2.logError("CarePlanMedication is null in for task client_Id=%s", carePlanTask.getClientId());
        }
    }

    public void onBackClicked() {
        requireActivity().onBackPressed();
    }

    public void onClearClicked() {
        medicationNameInput.setText("");
        clearButton.setVisibility(View.GONE);
    }

    /**
     * Checks run in order: both fields empty, then name empty, then dose not parseable, which
     * includes an empty dose. A dose of "0" parses and passes this check. When all pass, the raw
     * name is searched without escaping or trimming, and the results go to selectDrugFromList.
     */
    void onSaveClicked() {
        // Alert user if both fields are empty, and require input for both fields.
        if (TextUtils.isEmpty(medicationNameInput.getText().toString()) && TextUtils.isEmpty(doseInput.getText().toString())) {
            setFieldState(medicationNameInput, nameLabel, nameIcon, getResources().getDimension(IdResources.inputHeight), true);
            // In this branch the dose is empty, so the condition is always true and both fields
            // are marked.
            setFieldState(doseInput, doseLabel, doseIcon, getResources().getDimension(IdResources.doseInputHeight), doseInput.getText().length() == 0);
        } else if (TextUtils.isEmpty(medicationNameInput.getText().toString())) {
            setFieldState(medicationNameInput, nameLabel, nameIcon, getResources().getDimension(IdResources.inputHeight), true);
        } else if (!isDoseParseable()) {
            setFieldState(doseInput, doseLabel, doseIcon, getResources().getDimension(IdResources.doseInputHeight), true);
        } else {
            showProgressDialog();
            String queryString = medicationNameInput.getText().toString();
            // Replaces the field, so a later name search disposes this save lookup.
            searchDisposable = DrugRepository.getInstance(requireContext())
                    .searchDrugs(queryString)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(drugList -> this.selectDrugFromList(queryString, drugList),
                            throwable -> this.onSaveError(throwable));
        }
    }

    private boolean isDoseParseable() {
        try {
            Float.parseFloat(doseInput.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    void showDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year1, month1, day1) -> onDatePicked(datePicker, year1, month1, day1);
        // Opens on the date captured at construction, not on the last picked date. Future dates
        // are blocked by the max date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), ThemeStyleIds.datePickerTheme,
                dateSetListener, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timeSetListener = (timePicker, hour1, minute1) -> onTimePicked(timePicker, hour1, minute1);
        MaxTimePickerDialog timePickerDialog = new MaxTimePickerDialog(getActivity(), ThemeStyleIds.timePickerTheme,
                timeSetListener, hour, minute,
                DateFormat.is24HourFormat(requireContext()));
        // The limit passed is the calendar, which holds the last picked date and time.
        timePickerDialog.setMaxTime(calendar).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(LayoutIds2.fragmentMedicationAdd, container, false);
        // Both view models are scoped to the activity, so they are shared with MedicationActivity
        // and any other fragment it hosts.
        medicationViewModel = new ViewModelProvider(requireActivity()).get(MedicationViewModel.class);
        dateTimeFormatterViewModel = new ViewModelProvider(requireActivity()).get(DateTimeFormatterViewModel.class);

        dateRow = convertView.findViewById(ResourceIds.dateRow);
        timeRow = convertView.findViewById(ResourceIds.timeRow);

        medicationNameInput = convertView.findViewById(ResourceIds.medicationNameInput);
        clearButton = convertView.findViewById(ResourceIds.clearButton);
        nameLabel = convertView.findViewById(ResourceIds.nameLabel);
        nameIcon = convertView.findViewById(ResourceIds.nameIcon);
        doseInput = convertView.findViewById(ResourceIds.doseInput);
        doseLabel = convertView.findViewById(ResourceIds.doseLabel);
        doseIcon = convertView.findViewById(ResourceIds.doseIcon);
        notesInput = convertView.findViewById(ResourceIds.notesInput);
        notesLabel = convertView.findViewById(ResourceIds.notesLabel);
        notesIcon = convertView.findViewById(ResourceIds.notesIcon);
        unitSpinner = convertView.findViewById(ResourceIds.unitSpinner);
        saveButton = convertView.findViewById(ResourceIds.saveButton);

        convertView.findViewById(ResourceIds.clearButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onClearClicked();
            }
        });

        convertView.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onBackClicked();
            }
        });

        convertView.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onSaveClicked();
            }
        });

        convertView.findViewById(ResourceIds.timeRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showTimePicker();
            }
        });

        convertView.findViewById(ResourceIds.dateRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showDatePicker();
            }
        });

        dateLabel = (TextView) dateRow.findViewById(ResourceIds.rowLabel);
        timeLabel = (TextView) timeRow.findViewById(ResourceIds.rowLabel);

        dateValue = (TextView) dateRow.findViewById(ResourceIds.rowValue);
        timeValue = (TextView) timeRow.findViewById(ResourceIds.rowValue);

        dateLabel.setText(getString(StringResources.dateLabel));
        timeLabel.setText(getString(StringResources.timeLabel));


        // Must come before setupUnitSpinner, which builds its adapter from units.
        units = getResources().getStringArray(LayoutIds.medicationUnits);

        setupNameInput();
        setupDoseInput();
        setupUnitSpinner();

        // Runs after the spinner is set up, because onCarePlanTask reads modeSpinnerAdapter.
        checkDailyTaskFromIntent();
        medicationViewModel.selectedDate.observe(getViewLifecycleOwner(), dateTime -> updateDateTimeLabels(dateTime));
        // Analytics
        AnalyticsTracker.trackEvent("Add Medication Screen Viewed");

        return convertView;
    }

    @Override
    public void onStop() {
        if ((saveDisposable != null) && (!saveDisposable.isDisposed())) {
            saveDisposable.dispose();
        }

        if ((searchDisposable != null) && (!searchDisposable.isDisposed())) {
            searchDisposable.dispose();
        }

        if ((taskDisposable != null) && (!taskDisposable.isDisposed())) {
            taskDisposable.dispose();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These observers write the same TextViews as updateDateTimeLabels, so whichever value
        // arrives last is shown.
        dateTimeFormatterViewModel.getDateText().observe(getViewLifecycleOwner(), dateStr -> setDateText(dateStr));
        dateTimeFormatterViewModel.getTimeText().observe(getViewLifecycleOwner(), timeStr -> setTimeText(timeStr));
    }
}
