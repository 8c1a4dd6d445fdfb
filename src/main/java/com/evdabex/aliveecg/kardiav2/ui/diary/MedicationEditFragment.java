/*
 * Edits one medication log entry held by an activity-scoped MedicationViewModel. onResume copies
 * the entry's date, time, drug name, dose and note into the form, and the pickers update the
 * fragment's recordedDateTime and the view model's selectedDate. Typing in the drug field runs an
 * escaped, lower-cased search whose results fill the autocomplete dropdown. Saving checks the two
 * required fields, searches for the typed name, reuses a case-insensitive match or builds a new
 * Drug, submits the log, reloads custom drugs when the drug was new, and then goes back. Deleting
 * marks the entry deleted and syncs it before going back.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;

import app.adapters.ModeSpinnerAdapter;

import styles.AlertIconStyle;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import app.dialog.AlertDialogFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicationViewModel;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugLog;

import app.dialog2.ProgressDialog2;
import app.dialog2.MaxTimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.repository.DrugRepository;
import app.repository.MedicationRepository;

import analytics.ViewUtils;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.DateTimes;
import analytics.DecimalInputFilter;

import app.util2.DateTimeUtil;

import app.adapters.LocalizedStringAdapter;

import logging.Logger2;

import org.joda.time.DateTime;

public class MedicationEditFragment extends Fragment {

    private String[] unitNames;
    /**
     * Character counts of the drug and dose text, overwritten by their text watchers on each
     * change.
     */
    private int drugTextLength = 0;
    private int doseTextLength = 0;
    private int tempCount = 0;
    /**
     * Shared by both pickers and by the time picker's setMaxTime call. onTimeSet and onDateSet
     * load the recorded date-time into it before applying the picked fields, so after a pick it
     * holds that picked value.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Taken once when the fragment is created. The date and time pickers always open at these
     * values, not at the recorded date-time.
     */
    private final int year = calendar.get(Calendar.YEAR);
    private final int month = calendar.get(Calendar.MONTH);
    private final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    private final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
    private final int minute = calendar.get(Calendar.MINUTE);
    /**
     * Fixed US-locale patterns used only for the row text that the pickers rewrite. onResume
     * formats the same rows through DateTimeUtil instead.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    private MedicationViewModel viewModel;
    private Disposable saveDisposable;
    /**
     * Holds whichever drug search started last, either the autocomplete search or the one started
     * by Save. onDestroy disposes it.
     */
    private Disposable searchDisposable;
    private ModeSpinnerAdapter	unitAdapter;
    /**
     * Rebuilt from each search result by showSuggestions and handed to a new dropdown adapter.
     */
    private List<String> suggestions = new ArrayList<>();

    // UI refs
    private TextView dateText, timeText;
    /**
     * Null until onResume runs. onTimeSet and onDateSet read it as their base before replacing it.
     */
    private DateTime recordedDateTime;

    View dateRow, timeRow;

    AutoCompleteTextView drugInput;
    Button clearButton;
    TextView drugLabel;
    ImageView drugIcon;

    EditText noteInput;
    TextView noteLabel;
    ImageView noteIcon;

    EditText doseInput;
    TextView doseLabel;
    ImageView doseIcon;

    // Dosage unit dropdown
    Spinner unitSpinner;

    Button saveButton;

    /**
     * <p>Empty constructor required by the Android framework.</p>
     */
    public MedicationEditFragment() {
    }

    /**
     * Inflates the form, binds each view, wires the click listeners and sets up the three input
     * controls. unitNames must be loaded before setupUnitSpinner, which hands it to the adapter.
     * The view model comes from the activity's provider, so its medication and selectedDate are
     * shared with any other fragment that asks the same activity for it.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view =
                inflater.inflate(LayoutIds2.fragmentMedicationEdit, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(MedicationViewModel.class);

        // initialize UI elements
        dateRow = view.findViewById(ResourceIds.dateRow);
        timeRow = view.findViewById(ResourceIds.timeRow);

        drugInput = (AutoCompleteTextView) view.findViewById(ResourceIds.drugInput);
        clearButton = (Button) view.findViewById(ResourceIds.clearButton);
        drugLabel = (TextView) view.findViewById(ResourceIds.drugLabel);
        drugIcon = (ImageView) view.findViewById(ResourceIds.drugIcon);

        noteInput = (EditText) view.findViewById(ResourceIds.noteInput);
        noteLabel = (TextView) view.findViewById(ResourceIds.noteLabel);
        noteIcon = (ImageView) view.findViewById(ResourceIds.noteIcon);

        doseInput = (EditText) view.findViewById(ResourceIds.doseInput);
        doseLabel = (TextView) view.findViewById(ResourceIds.doseLabel);
        doseIcon = (ImageView) view.findViewById(ResourceIds.doseIcon);

        unitSpinner = (Spinner) view.findViewById(ResourceIds.unitSpinner);

        saveButton = (Button) view.findViewById(ResourceIds.saveButton);


        // set up listeners
        view.findViewById(ResourceIds.clearButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                clearDrugName();
            }
        });

        view.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onSaveClick();
            }
        });

        // Back does not pop this screen; it replaces the navigation graph in
        // navigateToMedicationList.
        view.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                navigateToMedicationList();
            }
        });

        view.findViewById(ResourceIds.deleteButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onDeleteClick();
            }
        });

        view.findViewById(ResourceIds.timeRow).setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        showTimePicker();
                    }
                }
        );

        view.findViewById(ResourceIds.dateRow).setOnClickListener(
                new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        showDatePicker();
                    }
                }
        );

        // set labels
        TextView dateLabel = (TextView) dateRow.findViewById(ResourceIds.rowLabel);
        TextView timeLabel = (TextView) timeRow.findViewById(ResourceIds.rowLabel);

        // Both rows use one row layout, so the same rowLabel and rowValue ids are looked up inside
        // each row rather than in the whole view.
        dateText = (TextView) dateRow.findViewById(ResourceIds.rowValue);
        timeText = (TextView) timeRow.findViewById(ResourceIds.rowValue);

        dateLabel.setText(getString(StringResources.dateLabel));
        timeLabel.setText(getString(StringResources.timeLabel));

        // dropdown units
        unitNames = this.getResources().getStringArray(LayoutIds.drugUnits);

        // control input listener
        setupDrugField();
        setupDoseField();
        setupUnitSpinner();

        return view;
    }

    /**
     * Disposes any pending save or search, so their callbacks, which touch views and
     * requireActivity, are not delivered after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        super.onDestroy();
    }

    /**
     * Refills the form from the view model each time the fragment resumes, so anything typed
     * before leaving is replaced by the stored values. Setting the drug and dose text fires their
     * watchers, which update the error state and the clear button and start a suggestion search
     * for the drug name.
     */
    @Override
    public void onResume() {
        super.onResume();

        DrugLog medication = this.viewModel.getMedication();

        dateText.setText(DateTimeUtil.formatDate(medication.getRecordedDateTime()));
        timeText.setText(DateTimeUtil.formatTime12hJoda(medication.getRecordedDateTime()));
        recordedDateTime = medication.getRecordedDateTime();

        drugInput.setText(medication.getDrugName());
        doseInput.setText(String.valueOf(medication.getQuantity()));
        noteInput.setText(medication.getNote());

        Logger2.tag("EvdaBexREST").log("MedicationEditFragment:onResume loaded medication=%s", medication);
    }

    /**
     * Success path of the delete sync.
     */
    private void goBack() throws Exception {
        requireActivity().onBackPressed();
    }

    /**
     * Shows the delete failure with the throwable's message appended after the standard message
     * text.
     */
    private void showDeleteError(Throwable throwable) throws Exception {
        BaseActivity activity = (BaseActivity) getActivity();
        showErrorModal(activity, StringResources.deleteErrorTitle, StringResources.deleteErrorMessage, throwable.getMessage());
    }

    /**
     * Takes the first entry whose name equals the typed name ignoring case, so typed "ibuprofen"
     * matches "Ibuprofen". With no match, a new Drug is built from the typed name and saved with
     * refresh true, so the custom drug list is reloaded after the save. With a match, the found
     * drug is saved and the screen closes directly.
     */
    private void onDrugsLoaded(final String drugName, List<Drug> list) throws Exception {
        Drug foundDrug = new Drug();
        boolean exist = false;

        // check for database matches
        for (Drug entity : list) {
            // Entries with a null name are skipped, so equalsIgnoreCase is never called on null.
            if (entity.getName() != null && entity.getName().equalsIgnoreCase(drugName)) {
                foundDrug = entity;
                exist = true;
                break;
            }
        }

        if (!exist) {
            // create new entity object
            foundDrug = new Drug(drugName, null);
            // save new entity, set refresh to true
            saveMedication(foundDrug, true);
        } else {
            saveMedication(foundDrug, false);
        }

    }

    /**
     * With refresh, the progress dialog stays up and closing is left to the callbacks of
     * loadDrugs. Without it, the dialog is dismissed and the screen closes at once.
     */
    private void onSaveComplete(final boolean refresh) throws Exception {
        if (refresh) {
            loadDrugs();
        } else {
            dismissProgress();
            requireActivity().onBackPressed();
        }
    }

    /**
     * The editor stays open and no message is shown; the failure only reaches the log.
     */
    private void onSaveError(Throwable throwable) throws Exception {
        dismissProgress();
        Logger2.error(throwable, "Saving medication log failed");
    }

    private static void logSearchComplete() throws Exception {
        Logger2.d("Search query complete");
    }


    /**
     * Used as the error handler of both the autocomplete search and the search started by Save.
     */
    private static void logSearchError(Throwable throwable) throws Exception {
        Logger2.i(throwable,"huh?");
    }

    /**
     * The query is the escaped, lower-cased text built by the drug watcher.
     */
    private void onSuggestionsLoaded(final String query, List<Drug> suggestions) throws Exception {
        showSuggestions(suggestions, query);
    }

    /**
     * The reloaded list is not used; reaching here only ends the save flow.
     */
    private void onLoadSucceeded(List<?> drugs) throws Exception {
        dismissProgress();
        requireActivity().onBackPressed();
    }

    /**
     * The log itself was already submitted by this point, so a failed reload still closes the
     * editor.
     */
    private void onLoadFailed(Throwable throwable) throws Exception {
        dismissProgress();
        requireActivity().onBackPressed();
    }

    /**
     * Runs from doOnError before onLoadFailed, which dismisses the dialog again and closes the
     * screen.
     */
    private void onLoadErrorLogged(Throwable throwable) throws Exception {
        dismissProgress();
    }

    /**
     * The time row is rewritten with the US hh:mm a pattern, so hour 14 and minute 5 show as 02:05
     * PM. selectedDate is set with setValue and then read back into recordedDateTime, so both hold
     * the same value.
     */
    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change, so the recorded date, or a date picked earlier, is kept.
        calendar.setTime(recordedDateTime.toDate());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // Looks the row up in the activity's whole view tree, not only in this fragment's view.
        LinearLayout nextOccurrenceLayout = (LinearLayout) getActivity().findViewById(ResourceIds.timeRow);
        TextView value = (TextView) nextOccurrenceLayout.findViewById(ResourceIds.rowValue);
        value.setText(timeFormat.format(calendar.getTime()));

        viewModel.selectedDate.setValue(new DateTime(calendar.getTime()));
        this.recordedDateTime = viewModel.selectedDate.getValue();
    }

    /**
     * Picking month 0 and day 15 gives January 15 of the picked year. recordedDateTime is built
     * straight from calendar rather than read back from selectedDate, because selectedDate is
     * updated with postValue here.
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Month is zero-based, as both DatePicker and Calendar use it. The recorded hour and
        // minute are kept.
        calendar.setTime(recordedDateTime.toDate());
        calendar.set(year, monthOfYear, dayOfMonth);

        LinearLayout dateOccurrenceLayout = requireActivity().findViewById(ResourceIds.dateRow);
        TextView dateTextView = dateOccurrenceLayout.findViewById(ResourceIds.rowValue);
        dateTextView.setText(dateFormat.format(calendar.getTime()));

        viewModel.selectedDate.postValue(new DateTime(calendar.getTime()));
        this.recordedDateTime = new DateTime(calendar.getTime());
    }

    /**
     * Dose text passes through a DecimalInputFilter and is checked again on every change. Focus
     * changes only reapply padding.
     */
    private void setupDoseField() {
        doseInput.setFilters(new InputFilter[]{ new DecimalInputFilter(2) });

        doseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doseTextLength = s.length();
                final String doseString = s.toString();
                boolean isDoseEmpty = false;

                // A dose counts as empty when it is blank, a lone dot, or parses to zero, so
                // "0.00" marks the field as an error and disables Save. The dot test comes first
                // because Float.parseFloat(".") would throw. Text that still fails to parse is
                // logged and left marked valid.
                try {
                    if (doseTextLength == 0 || doseString.trim().equals(".") || Float.parseFloat(doseString) == 0 ) {
                        isDoseEmpty = true;
                    }
                } catch (NumberFormatException ne) {
                    Logger2.warn(ne,"Invalid dose: %s", s);
                }

                updateFieldState(doseInput, doseLabel, doseIcon, getResources().getDimension(IdResources.fieldHeight), isDoseEmpty);

                applyFieldPadding();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Handle focus changes
        doseInput.setOnFocusChangeListener((v, hasFocus) -> onDoseFocusChanged(v, hasFocus));

    }

    /**
     * The watcher keeps the clear button and the error state in step with the text and starts a
     * suggestion search after each change. Focus changes toggle the keyboard.
     */
    private void setupDrugField() {
        drugInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // beforeTextChanged sees the text as it was before the edit, so here the
                        // clear button follows the old length; onTextChanged sets it from the new
                        // length.
                        drugTextLength = charSequence.length();

                        if (drugTextLength != 0) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }

                        applyFieldPadding();
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        drugTextLength = charSequence.length();

                        // updateFieldState always hides the clear button, so visibility is set
                        // again right after the call.
                        updateFieldState(drugInput, drugLabel, drugIcon, getResources().getDimension(IdResources.fieldHeight), drugTextLength == 0);

                        if (drugTextLength != 0) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Prefixes |, % and _ with | and then lower-cases the result. The | pass
                        // runs first so that the escape characters added for % and _ are not
                        // doubled again, so "50%_B" becomes "50|%|_b".
                        String query = editable.toString()
                                .trim()
                                .replace("|", "||")
                                .replace("%", "|%")
                                .replace("_", "|_")
                                .toLowerCase(Locale.getDefault());

                        // A blank or all-space name starts no search. Any earlier search is
                        // disposed, so an older, slower result cannot overwrite newer suggestions.
                        if (!TextUtils.isEmpty(query)) {
                            if (searchDisposable != null) {
                                searchDisposable.dispose();
                            }
                            searchDrugs(ViewUtils.toLowerCaseLocale(query));
                        }
                    }
                }
        );

        // Handle focus changes
        drugInput.setOnFocusChangeListener((v, hasFocus) -> onDrugFocusChanged(v, hasFocus));
    }

    /**
     * Results are observed on the main thread because they replace the dropdown adapter. The
     * subscription is kept so the next keystroke or onDestroy can dispose it.
     */
    private void searchDrugs(String query) {
        searchDisposable = DrugRepository.getInstance(requireActivity()).searchDrugs(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> onSuggestionsLoaded(query, list),
                        throwable -> logSearchError(throwable),
                        () -> logSearchComplete());
    }

    /**
     * Leaving the field hides the clear button and the keyboard; entering it shows the keyboard.
     */
    private void onDrugFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            clearButton.setVisibility(View.GONE);
            AppUtils.hideKeyboard(drugInput);
        } else {
            AppUtils.showKeyboard(drugInput);
        }
    }

    private void onDoseFocusChanged(View v, boolean hasFocus) {
        applyFieldPadding();
    }

    /**
     * The adapter gets the unit names loaded in onCreateView, and the spinner starts at the stored
     * unit. Nothing is set up when the layout has no spinner.
     */
    private void setupUnitSpinner() {

        // set up spinner ui
        if (unitSpinner != null) {

            unitAdapter = new ModeSpinnerAdapter(requireContext(), unitNames);
            unitAdapter.setMode(103);
            unitSpinner.setAdapter(unitAdapter);

            // try to find the unit by name
            int unitPos = unitAdapter.findPosition(viewModel.getMedication().getDrugUnit());
            // if the unit name is not found, give default index
            if (unitPos < 0) {
                // A stored unit that findPosition does not locate falls back to position 0.
                unitPos = 0;
            }
            unitSpinner.setSelection(unitPos);
        }
    }

    /**
     * Called only after a save that created a new drug. Errors go to ErrorReporter, then
     * onLoadErrorLogged, then onLoadFailed; either outcome dismisses the progress dialog and
     * closes the screen.
     */
    private void loadDrugs() {
        DrugRepository.getInstance(requireContext()).getCustomDrugEntities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnError(throwable -> onLoadErrorLogged(throwable))
                .subscribe(
                        list -> onLoadSucceeded(list),
                        throwable -> onLoadFailed(throwable)
                );
    }

    /**
     * Keeps the unique names in result order and puts the query first unless some result equals it
     * ignoring case. Query "ibu" with results Ibuprofen, Ibuprofen, Ibuprofen Forte gives ibu,
     * Ibuprofen, Ibuprofen Forte. Query "ibuprofen" gives only the two distinct names.
     */
    private void showSuggestions(List<Drug> drugs, final String query) {
        suggestions = new ArrayList<>();
        boolean containsQuery = false;

        for (int i = 0; i < drugs.size(); i++) {
            if (!suggestions.contains(drugs.get(i).getName())) {
                suggestions.add(drugs.get(i).getName());
                if (!containsQuery) {
                    containsQuery = query.equalsIgnoreCase(drugs.get(i).getName());
                }
            }
        }

        if (!containsQuery) {
            suggestions.add(0, query);
        }

        // Adapter showing the suggestions in the drug field's dropdown
        LocalizedStringAdapter adapter = new LocalizedStringAdapter(
                requireContext(),
                LayoutIds2.drugSuggestionItem,
                suggestions
        );

        drugInput.setAdapter(adapter);
    }

    /**
     * Uses the same tag as showSearchProgress to find the dialog.
     */
    private void dismissProgress() {
        ProgressDialog2.Companion.dismiss(
                getChildFragmentManager(),
                "ProgressDialogue");
    }

    /**
     * Builds a one-button error alert whose body is the message text, a colon and addMessage.
     * Every listener method is empty.
     */
    private void showErrorModal(BaseActivity activity, int titleResId, int msgResId, String addMessage) {
        AlertDialogFragment dialog = new AlertDialogFragment(activity, AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG, activity.getString(titleResId), activity.getString(msgResId) + ": " + addMessage, Gravity.CENTER, AlertIconStyle.error, StringIds.errorAlertColor, activity.getString(StringResources.okButton), "", "",  new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onPositive(View view) {

            }

            @Override
            public void onNeutral(View view) {
            }

            @Override
            public void onNegative(View view) {

            }

            @Override
            public void onBackPressed() {

            }
        });

        dialog.show(activity.getSupportFragmentManager(), "MODAL");
    }

    /**
     * The picker opens at the fragment's creation date, not the recorded date. setMaxDate stops
     * dates after now from being chosen.
     */
    void showDatePicker() {
        DatePickerDialog.OnDateSetListener dateListener = (view, year, monthOfYear, dayOfMonth) -> {
            onDateSet(view, year, monthOfYear, dayOfMonth);
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                requireActivity(),
                ThemeStyleIds.datePickerTheme, dateListener, year, month, dayOfMonth);

        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }

    /**
     * The picker follows the device's 12- or 24-hour setting, while onTimeSet always writes the
     * row in the 12-hour pattern. The shared calendar given to setMaxTime holds the creation time
     * until a pick overwrites it.
     */
    void showTimePicker() {
        TimePickerDialog.OnTimeSetListener onTimeSetListener =
                (view, hourOfDay, minute) -> {
                    onTimeSet(view, hourOfDay, minute);
                };

        MaxTimePickerDialog timePickerDialog = new MaxTimePickerDialog(
                getActivity(),
                ThemeStyleIds.timePickerTheme, onTimeSetListener, hourOfDay, minute,
                DateFormat.is24HourFormat(requireContext()));

        timePickerDialog.setMaxTime(calendar).show();
    }

    /**
     * Only checks that the two texts are non-empty. Each empty required field is put into the
     * error state, which also disables Save, and saving starts only when both have text.
     */
    void onSaveClick() {
        // apply UI error messages to any non-filled required entity

        if (TextUtils.isEmpty(drugInput.getText().toString()) &&  TextUtils.isEmpty(doseInput.getText().toString())){
            updateFieldState(
                    drugInput,
                    drugLabel,
                    drugIcon,
                    getResources().getDimension(IdResources.fieldHeight),
                    drugInput.getText().length() == 0);
            updateFieldState(
                    doseInput,
                    doseLabel,
                    doseIcon,
                    getResources().getDimension(IdResources.fieldHeight),
                    doseInput.getText().length() == 0);
        } else if (TextUtils.isEmpty(drugInput.getText().toString())) {
            updateFieldState(
                    drugInput,
                    drugLabel,
                    drugIcon,
                    getResources().getDimension(IdResources.fieldHeight),
                    drugInput.getText().length() == 0);
        } else if (TextUtils.isEmpty(doseInput.getText().toString())) {
            updateFieldState(
                    doseInput,
                    doseLabel,
                    doseIcon,
                    getResources().getDimension(IdResources.fieldHeight),
                    doseInput.getText().length() == 0);
        }
        else {
            // show progress on search for new + existing drugs
            showSearchProgress();

            final String drugName = drugInput.getText().toString();
            // Searches with the raw typed name, not the escaped form used for suggestions. Errors
            // dismiss the progress dialog and are logged.
            searchDisposable = DrugRepository.getInstance(requireContext()).searchDrugs(drugName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            list -> onDrugsLoaded(drugName, list),
                            throwable -> {
                                dismissProgress();
                                logSearchError(throwable);
                            }
                    );
        }
    }

    /**
     * Changes the view model's DrugLog in place and submits it as a one-item list. The drug is
     * copied into a new Drug built from only its name and public id. The dose is parsed with
     * Float.parseFloat after onSaveClick has checked that its text is not empty.
     */
    private void saveMedication(final Drug drug, final boolean refresh) {
        final String unitName = unitSpinner.getSelectedItem().toString();

        List<DrugLog> results = new ArrayList<>();
        DrugLog med = viewModel.getMedication();

        med.setDrug(new Drug(drug.getName(), drug.getPublicId()));
        med.setNote(noteInput.getText().toString());
        med.setQuantity( Float.parseFloat(doseInput.getText().toString()));
        med.setDrugUnit(unitName);

        // The recorded time is converted to UTC before formatting. It is set by onResume,
        // onTimeSet and onDateSet.
        String drf = DateTimes.formatDisplayDateTime(DateTimeUtil.toUtc(this.recordedDateTime));

        med.setRecordedAt(drf);
        // dateTime comes from selectedDate, which only the pickers set here; recordedAt comes from
        // recordedDateTime.
        med.setDateTime(viewModel.selectedDate.getValue());

        results.add(med);
        Logger2.tag("EvdaBexREST").log("MedicationEditFragment:saveSuccess saved medication=%s", med);

        // Save success ends by dismissing the progress dialog and going back, unless a reload is
        // pending; a failure dismisses it and keeps the editor open.
        saveDisposable = new MedicationRepository()
                .submitMedicationList(results)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> onSaveComplete(refresh),
                        throwable -> onSaveError(throwable)
                );
    }

    /**
     * With show true, the label and icon appear, the error background is applied and Save is
     * disabled; with false, all three are reversed. The height is set to the given dimension in
     * both cases. Both fields share the one Save button, so whichever field was updated last
     * decides whether it is enabled.
     */
    private void updateFieldState(EditText field, TextView label, ImageView icon, Float fontSize, boolean show) {
        clearButton.setVisibility(View.GONE);

        if (show) {
            label.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            field.setBackgroundResource(DrawableResources.fieldErrorBackground);
            field.setHeight(fontSize.intValue());
            saveButton.setEnabled(false);
        } else {
            label.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            field.setBackgroundResource(DrawableResources.fieldBackground);
            field.setHeight(fontSize.intValue());
            saveButton.setEnabled(true);
        }
    }

    /**
     * Applies padding to the drug, note and dose fields.
     */
    private void applyFieldPadding() {
        // Runs after text and focus changes. All three fields get the same start padding, and the
        // note field has its own top padding.
        int drugLeftPadding = (int) getResources().getDimension(IdResources.fieldPaddingStart);
        int drugTopPadding = (int) getResources().getDimension(IdResources.fieldPaddingTop);

        drugInput.setPaddingRelative(drugLeftPadding, drugTopPadding, 0, 0);

        int noteLeftPadding = (int) getResources().getDimension(IdResources.fieldPaddingStart);
        int noteTopPadding = (int) getResources().getDimension(IdResources.notePaddingTop);

        noteInput.setPaddingRelative(noteLeftPadding, noteTopPadding, 0, 0);

        int doseLeftPadding = (int) getResources().getDimension(IdResources.fieldPaddingStart);
        int doseTopPadding = (int) getResources().getDimension(IdResources.fieldPaddingTop);

        doseInput.setPaddingRelative(doseLeftPadding, doseTopPadding, 0, 0);
    }

    void onDeleteClick() {
        showDeleteDialog();
    }

    /**
     * Only the positive button deletes; the other listener methods do nothing.
     */
    private void showDeleteDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment(getActivity(), AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG, getActivity().getString(StringResources.deleteMedicationTitle), getActivity().getString(StringResources.deleteMedicationMessage), Gravity.CENTER, AlertIconStyle.confirm, StringIds.deleteAlertColor, getActivity().getString(StringResources.deleteButton), getActivity().getString(StringResources.cancelButton), "",  new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onPositive(View view) {
                onDeleteConfirmed();
            }

            @Override
            public void onNeutral(View view) {

            }

            @Override
            public void onNegative(View view) {

            }

            @Override
            public void onBackPressed() {

            }
        });

        dialog.show(getActivity().getSupportFragmentManager(), "MODAL");
    }

    private void onDeleteConfirmed() {
        // soft-delete the medication
        DrugLog med = this.viewModel.getMedication();
        med.markDeletedNow();

        // The view model's entry, now marked deleted, is sent through syncList rather than
        // submitMedicationList.
        List<DrugLog> medicationList = new ArrayList<>();
        medicationList.add(this.viewModel.getMedication());
        // On success the activity goes back. On failure the screen stays open and an error dialog
        // shows the cause.
        saveDisposable = new MedicationRepository()
                .syncList(medicationList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> goBack(),
                        throwable -> showDeleteError(throwable)
                );
    }

    /**
     * Shown under the tag that dismissProgress looks up.
     */
    private void showSearchProgress() {
        ProgressDialog2.Companion.show(
                getChildFragmentManager(),
                getString(StringResources.progressMessage),
                "ProgressDialogue",
                false);
    }

    /**
     * Loads a fresh graph that starts at the medication's view. Setting it resets the navigation
     * state instead of popping this screen. Does nothing when the fragment is detached.
     */
    public void navigateToMedicationList() {
        if (getActivity() != null) {
            viewModel.getMedicationNavHostBackground().setBackgroundColor(ContextCompat.getColor(getActivity(), StringIds.medicationBackground));
            viewModel.getMedicationNavHost().setBackgroundColor(ContextCompat.getColor(getActivity(), StringIds.medicationBackground));
            // Access NavController from the parent activity
            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(ResourceIds.medicationNavHost);
            // The host is found by id in the activity's fragment manager, not as this fragment's
            // parent.
            NavController navController = navHostFragment.getNavController();

            NavGraph graph = navController.getNavInflater().inflate(NavigationResources.medicationNavGraph);

            graph.setStartDestination(ResourceIds.medicationEditDestination);
            navController.setGraph(graph);
        }
    }

    /**
     * Emptying the text also fires the drug watcher, which puts the field into the error state and
     * disables Save.
     */
    public void clearDrugName() {
        drugInput.setText("");
        clearButton.setVisibility(View.GONE);
    }
}
