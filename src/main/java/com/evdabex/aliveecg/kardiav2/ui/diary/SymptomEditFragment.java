/*
 * Lets the user edit or delete one diary symptom held by an activity-scoped SymptomViewModel,
 * whose symptom fills the form on each resume and is written back on save. Name, note, severity
 * and duration come from the inputs and spinners. Date and time are kept in recordedAt, a Joda
 * DateTime that the date and time picks rewrite and that saveSymptom stores as UTC text. Save and
 * delete go through SymptomsRepo as Rx streams observed on the main thread: success leaves through
 * the activity's back action and failure shows an error dialog. The name field's watcher disables
 * the save button whenever the name becomes empty.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;

import app.adapters.ModeSpinnerAdapter;

import styles.AlertIconStyle;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.SymptomViewModel;
import com.evdabex.data.models.Symptoms;

import app.dialog2.MaxTimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.repository.SymptomsRepo;

import com.evdabex.telekardia.utils.AppUtils;

import org.joda.time.DateTime;

import app.util2.DateTimeUtil;

public class SymptomEditFragment extends Fragment {
    EditText nameInput;
    TextView nameWarning;
    ImageView nameWarningIcon;
    EditText noteInput;
    TextView noteWarning;
    ImageView noteWarningIcon;
    Spinner severitySpinner;
    Spinner durationSpinner;
    Button saveButton;

    View dateRow;
    View timeRow;
    private TextView dateLabel;
    private TextView timeLabel;
    private TextView dateValue;
    private TextView timeValue;
    private String selectedSeverity;
    private String selectedDuration;
    /**
     * Holds the latest save or delete stream so that onDestroy can dispose of it; each new save or
     * delete replaces it.
     */
    private Disposable subscription;
    private SymptomViewModel viewModel;
    private String[] severityValues;
    private int unusedCounter = 0;
    /**
     * Length of the name text as last reported by the text watcher; the focus listener reads it to
     * decide whether to show the empty-name error.
     */
    private int nameLength = 0;
    private String[] durationOptions;
    private ModeSpinnerAdapter severityAdapter;
    private ModeSpinnerAdapter durationAdapter;
    /**
     * Date and time parts of the moment the fragment was built; both pickers open at these values,
     * not at the symptom's recorded time.
     */
    private final int initialYear;
    private final int initialMonth;
    private final int initialDay;
    private final int initialHour;
    private final int initialMinute;
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat timeFormat;
    /**
     * Shared by the pickers: onDateSet and onTimeSet write into it, and showTimePicker hands this
     * same instance to the dialog as its maximum. The limit is therefore whatever this calendar
     * holds when the dialog opens, which is the construction time until a pick changes it.
     */
    private final Calendar calendar;
    /**
     * The moment to be saved; it is null until onResume copies it from the symptom, and both pick
     * handlers derive their new value from it, so they rely on onResume having run.
     */
    private DateTime recordedAt;

    public SymptomEditFragment() {
        calendar = Calendar.getInstance();
        initialYear = calendar.get(Calendar.YEAR);
        initialMonth = calendar.get(Calendar.MONTH);
        initialDay = calendar.get(Calendar.DAY_OF_MONTH);

        initialHour = calendar.get(Calendar.HOUR_OF_DAY);
        initialMinute = calendar.get(Calendar.MINUTE);

        // Both formats use Locale.US, so month names and the AM/PM marker are English on any
        // device; they only format the picked values shown in the rows.
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    }

    /**
     * Deleting asks first; nothing changes until the confirmation dialog's positive button is
     * pressed.
     */
    void onDeleteClick() {
        confirmDelete();
    }

    /**
     * Validates the name, copies the form into the view model's symptom and saves it as a one-item
     * list; with an empty name only the error state is shown and nothing is saved.
     */
    void saveSymptom() {
        String selected = durationSpinner.getSelectedItem().toString();

        // The "none" choice is matched without regard to case and stored as an empty duration,
        // which the view screen treats as no duration and hides.
        if (selected.equalsIgnoreCase(getString(StringResources.durationNone))) {
            selectedDuration = "";
        } else {
            selectedDuration = selected;
        }

        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            // The last argument is always true here because this branch runs only for empty text,
            // so this call shows the error and disables save.
            setNameFieldError(nameInput, nameWarning, nameWarningIcon, getResources().getDimension(IdResources.nameFieldHeight), nameInput.getText().length() == 0);
        } else {
            List<Symptoms> symptoms = new ArrayList<>();

            Symptoms symptom = viewModel.getSymptoms();
            symptom.setName(nameInput.getText().toString());
            symptom.setNote(noteInput.getText().toString());
            symptom.setDuration(selectedDuration);

            // selectedSeverity holds text that parseInt reads: onResume sets it from the stored
            // int, and the spinner listener sets "0" for the first row or the row's text
            // otherwise. Choosing the first row therefore saves severity 0, which the view screen
            // hides.
            if (!selectedSeverity.isEmpty()) {
                symptom.setSeverity(Integer.parseInt(selectedSeverity));
            }

            // recordedAt comes from onResume or the latest date or time pick, and is stored as UTC text.
            symptom.setRecordedAt(DateTimeUtil.toUtc(recordedAt).toString());

            symptoms.add(symptom);

            // Results are delivered on the main thread because both callbacks touch views or the
            // activity; the returned disposable is kept for onDestroy.
            subscription = SymptomsRepo.getInstance(AliveECGApp.getAppContext()).saveSymptoms(symptoms)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSaveSuccess, this::onSaveError);
        }
    }

    /**
     * Shows the save error; the form keeps its values, so the user can try again.
     */
    private void onSaveError(Throwable throwable) throws Exception {
        showErrorDialog((BaseActivity) getActivity(), StringResources.saveErrorTitle, StringResources.saveErrorMessage);
    }

    /**
     * Leaves through the activity's back action, which uses requireActivity and so needs the
     * fragment still attached; disposing in onDestroy keeps a late result from arriving after
     * that.
     */
    private void onSaveSuccess() throws Exception {
        requireActivity().onBackPressed();
    }

    /**
     * Back button handler: tints both nav host views with the list colour, then reloads the
     * symptom graph with the list as start destination, so the host shows the list as its new
     * start rather than taking a back step. Nothing happens when the fragment has no activity.
     */
    public void navigateToSymptomList() {
        if (getActivity() != null) {
            viewModel.getSymptomNavHostBackground().setBackgroundColor(ContextCompat.getColor(getActivity(), StringIds.symptomListBackground));
            viewModel.getSymptomNavHost().setBackgroundColor(ContextCompat.getColor(getActivity(), StringIds.symptomListBackground));

            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(ResourceIds.symptomNavHostFragment);
            NavController navController = navHostFragment.getNavController();
            NavGraph navGraph = navController.getNavInflater().inflate(NavigationResources.symptomNavGraph);
            navGraph.setStartDestination(ResourceIds.symptomListFragment);
            navController.setGraph(navGraph);
        }
    }

    /**
     * Opens at the construction-time hour and minute, in 24-hour form if the device is set that
     * way; the chosen value reaches onTimeSet.
     */
    void showTimePicker() {
        TimePickerDialog.OnTimeSetListener listener = this::onTimeSet;

        MaxTimePickerDialog datePickerDialog = new MaxTimePickerDialog(getActivity(), ThemeStyleIds.timePickerTheme ,listener,
                initialHour,initialMinute, DateFormat.is24HourFormat(requireContext()));
        datePickerDialog.setMaxTime(calendar);
        datePickerDialog.show();
    }

    /**
     * Opens at the construction-time date; setMaxDate with the current time blocks days after
     * today, so a symptom can't be dated in the future.
     */
    void showDatePicker() {
        DatePickerDialog.OnDateSetListener listener = this::onDateSet;

        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), ThemeStyleIds.datePickerTheme ,listener,
                initialYear,initialMonth,initialDay);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Binds the views and click handlers, then gets the view model before the spinners are set up,
     * since setupDurationSpinner reads the symptom's duration from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds2.fragmentSymptomEdit, container, false);

        dateRow = rootView.findViewById(ResourceIds.dateRow);
        timeRow = rootView.findViewById(ResourceIds.timeRow);

        nameInput = (EditText) rootView.findViewById(ResourceIds.nameInput);
        nameWarning = (TextView) rootView.findViewById(ResourceIds.nameWarning);
        nameWarningIcon = (ImageView) rootView.findViewById(ResourceIds.nameWarningIcon);
        noteInput = (EditText) rootView.findViewById(ResourceIds.noteInput);
        noteWarning = (TextView) rootView.findViewById(ResourceIds.noteWarning);
        noteWarningIcon = (ImageView) rootView.findViewById(ResourceIds.noteWarningIcon);
        severitySpinner = (Spinner) rootView.findViewById(ResourceIds.severitySpinner);
        durationSpinner = (Spinner) rootView.findViewById(ResourceIds.durationSpinner);
        saveButton = (Button) rootView.findViewById(ResourceIds.saveButton);

        rootView.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                saveSymptom();
            }
        });
        rootView.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                navigateToSymptomList();
            }
        });
        rootView.findViewById(ResourceIds.deleteButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onDeleteClick();
            }
        });
        rootView.findViewById(ResourceIds.timeRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showTimePicker();
            }
        });
        rootView.findViewById(ResourceIds.dateRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDatePicker();
            }
        });

        // Scoped to the activity, so this fragment and the view fragment share one view model and
        // read the same symptom.
        viewModel = new ViewModelProvider(requireActivity()).get(SymptomViewModel.class);

        dateLabel = dateRow.findViewById(ResourceIds.rowLabel);
        timeLabel = timeRow.findViewById(ResourceIds.rowLabel);

        dateValue = dateRow.findViewById(ResourceIds.rowValue);
        timeValue = timeRow.findViewById(ResourceIds.rowValue);

        dateLabel.setText(getString(StringResources.dateLabel));
        timeLabel.setText(getString(StringResources.timeLabel));

        // Kept so that onResume can find the stored severity's row with indexOfValue;
        // setupSeveritySpinner loads the same array again for its adapter.
        severityValues = getActivity().getApplicationContext().getResources().getStringArray(LayoutIds.severityLevels);
        durationOptions = getActivity().getApplicationContext().getResources().getStringArray(LayoutIds.durationOptions);

        // Order matters: the arrays and the view model above must be set before the spinners are
        // built.
        bindNameListeners();
        setupSeveritySpinner();
        setupDurationSpinner();


        return rootView;
    }

    /**
     * Selects the row whose text matches the saved duration, using the adapter's findPosition; the
     * duration spinner is set only here, not again on resume.
     */
    private void setupDurationSpinner() {
        if (durationSpinner != null) {
            durationAdapter = new ModeSpinnerAdapter(requireContext(), durationOptions);
            durationAdapter.setMode(103);
            durationSpinner.setAdapter(durationAdapter);
            durationSpinner.setSelection(durationAdapter.findPosition(viewModel.getSymptoms().getDuration()));
        }
    }

    /**
     * Linear search by exact, case-sensitive match that returns 0, the first row, when nothing
     * matches or the array is empty. savedValue must not be null, since equals is called on it.
     * Example: a stored severity of 7 gives "7", and with no "7" in the array row 0 is selected.
     */
    private int indexOfValue(String savedValue, String[] arrayValues) {
        for (int i = 0; i < arrayValues.length; i++) {
            if (savedValue.equals(arrayValues[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Stops a pending save or delete so that its callback, which needs the activity, doesn't
        // run after the fragment is gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume refills the form from the view model's symptom, so text typed but not saved
        // is replaced by the stored values.
        Symptoms symptom = viewModel.getSymptoms();

        // The rows show the symptom's own recorded time, while the pickers still open at the
        // construction time.
        dateValue.setText(DateTimeUtil.formatDate(symptom.getRecordedDateTime()));
        timeValue.setText(DateTimeUtil.formatTime12hJoda(symptom.getRecordedDateTime()));

        recordedAt = symptom.getRecordedDateTime();

        // setText fires the name watcher, so nameLength and the error state follow the loaded
        // name; an empty stored name shows the error and disables save.
        nameInput.setText(symptom.getName());
        noteInput.setText(symptom.getNotes());

        selectedSeverity = String.valueOf(symptom.getSeverity());
        selectedDuration = symptom.getDuration();

        // If this changes the selection, the spinner listener rewrites selectedSeverity from the
        // chosen row; when indexOfValue found no match, that is row 0 and "0".
        severitySpinner.setSelection(indexOfValue(String.valueOf(symptom.getSeverity()), severityValues));

        // Reapplied because setText and the watcher's background changes can alter the inputs'
        // padding.
        updateNamePadding();
    }

    /**
     * month is zero-based, as in Calendar, so January is 0. The date row, the view model's
     * selected date and the date part of recordedAt change here.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        // Only the date fields change; the calendar keeps the hour and minute it already holds.
        calendar.set(year, month, day);

        // The row is found through the activity's view tree, and this local variable shadows the
        // dateValue field bound in onCreateView.
        LinearLayout dateLayout = (LinearLayout) requireActivity().findViewById(ResourceIds.dateRow);
        TextView dateValue = (TextView) dateLayout.findViewById(ResourceIds.rowValue);

        dateValue.setText(dateFormat.format(calendar.getTime()));

        viewModel.setSelectedDate(new DateTime(calendar.getTime()));

        // Joda months run from 1 to 12, hence month + 1: a picked March arrives as 2 and is stored
        // as 3. withDate keeps recordedAt's time of day.
        recordedAt = recordedAt.withDate(year, month + 1, day);
    }

    /**
     * hourOfDay is 0–23 whatever the display format. The date of recordedAt, the symptom's own or
     * a picked one, is kept.
     */
    private void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Starting from recordedAt rather than from the calendar puts the new hour and minute on
        // the symptom's current date, and keeps its seconds and below. Example: recordedAt at
        // 08:15 and a pick of 21:40 give the same day at 21:40, shown as "09:40 PM".
        calendar.setTime(recordedAt.toDate());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        LinearLayout timeLayout = (LinearLayout) getActivity().findViewById(ResourceIds.timeRow);
        TextView timeValue = (TextView) timeLayout.findViewById(ResourceIds.rowValue);

        timeValue.setText(timeFormat.format(calendar.getTime()));

        viewModel.setSelectedDate(new DateTime(calendar.getTime()));

        // recordedAt is read back from the view model's selected date, which was just set from the
        // calendar, rather than being built from the calendar directly.
        recordedAt = viewModel.getSelectedDate();
    }

    /**
     * Error dialog with one positive button and empty negative and neutral labels; every listener
     * callback does nothing, so no button press triggers further action here.
     */
    private void showErrorDialog(final BaseActivity context, int title, int body) {
        AlertDialogFragment dialog   =   new   AlertDialogFragment(context, AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                context.getString(title), context.getString(body), Gravity.CENTER,
                AlertIconStyle.error, StringIds.errorDialogColor, context.getString(StringResources.errorDialogPositive), "","", new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onPositive(View v) {

            }

            @Override
            public void onNegative(View v) {

            }

            @Override
            public void onNeutral(View v) {

            }
        });
        dialog.show(context.getSupportFragmentManager(), "MODAL");
    }

    /**
     * Delete confirmation: only the positive button acts, by calling deleteSymptom, and every
     * other callback leaves the symptom untouched.
     */
    private void confirmDelete() {
        AlertDialogFragment dialog = new AlertDialogFragment(getActivity(), AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG, getActivity().getString(StringResources.deleteConfirmTitle),
                getActivity().getString(StringResources.deleteConfirmMessage), Gravity.CENTER, AlertIconStyle.deleteConfirm,
                StringIds.symptomEditBackground, getActivity().getString(StringResources.deleteConfirmPositive), getActivity().getString(StringResources.deleteConfirmNegative),
                "", new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onPositive(View v) {
                deleteSymptom();
            }

            @Override
            public void onNegative(View v) {

            }

            @Override
            public void onNeutral(View v) {

            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "MODAL");
    }

    /**
     * Deletion is sent as an upload: the symptom is marked with markDeletedNow and passed as a
     * one-item list to uploadSymptomsCompletable instead of saveSymptoms, with results on the main
     * thread as for a save.
     */
    private void deleteSymptom() {
        Symptoms symptom = viewModel.getSymptoms();
        symptom.markDeletedNow();

        List<Symptoms>symptoms = new ArrayList<>();
        symptoms.add(symptom);

        subscription = SymptomsRepo.getInstance(AliveECGApp.getAppContext()).uploadSymptomsCompletable(symptoms)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError);
    }

    /**
     * Same dialog as a failed save but with the delete texts; the edit screen stays open.
     */
    private void onDeleteError(Throwable throwable) throws Exception {
        showErrorDialog((BaseActivity) getActivity(), StringResources.deleteErrorTitle, StringResources.deleteErrorMessage);
    }

    private void onDeleteSuccess() throws Exception {
        requireActivity().onBackPressed();
    }

    /**
     * The first row always maps to "0" whatever its label, and any other row's label becomes
     * selectedSeverity, so those labels must be integer text for saveSymptom's parse.
     */
    private void setupSeveritySpinner() {
        if (severitySpinner != null) {
            String[] severityLevels = getResources().getStringArray(LayoutIds.severityLevels);
            severityAdapter = new ModeSpinnerAdapter(getContext(), severityLevels);
            severityAdapter.setMode(102);
            severitySpinner.setAdapter(severityAdapter);

            severitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedSeverity = (position == 0) ? "0" : severitySpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void bindNameListeners() {
        // Validate fields
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameLength = s.length();

                // An empty name shows the error and disables save; any non-empty text clears the
                // error and enables save again.
                setNameFieldError(nameInput, nameWarning, nameWarningIcon, getActivity().getApplicationContext().getResources().getDimension(IdResources.nameFieldHeight), nameLength == 0);
                updateNamePadding();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nameInput.setOnFocusChangeListener((view, isFocused) -> onNameFocusChanged(view, isFocused));
    }

    /**
     * The error shows only while the field is focused and empty, so leaving the field hides it and
     * enables save even for an empty name; saveSymptom's own empty check then blocks the save.
     */
    private void onNameFocusChanged(View view, boolean isFocused) {
        setNameFieldError(nameInput, nameWarning, nameWarningIcon, getActivity().getApplicationContext().getResources().getDimension(IdResources.nameFieldHeight), isFocused && nameLength == 0);
        updateNamePadding();
    }

    /**
     * Both branches set the same height from the nameFieldHeight dimension; only the visibility of
     * the message and icon, the background and the save button's enabled state differ.
     */
    private void setNameFieldError(EditText fieldView, TextView messageView, ImageView errorIcon, Float fieldHeight, boolean hasError) {
        if (hasError) {
            messageView.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.VISIBLE);
            fieldView.setBackgroundResource(DrawableResources.inputErrorBackground);
            fieldView.setHeight(fieldHeight.intValue());
            saveButton.setEnabled(false);
        } else {
            messageView.setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);
            fieldView.setBackgroundResource(DrawableResources.inputBackground);
            fieldView.setHeight(fieldHeight.intValue());
            saveButton.setEnabled(true);
        }
    }

    /**
     * Restores fixed padding from dimension resources, start and bottom for the name and start and
     * top for the note; it runs after each error-state change because setBackgroundResource can
     * replace a view's padding with the drawable's own.
     */
    private void updateNamePadding() {
        nameInput.setPaddingRelative((int)getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart),0,0,(int)getActivity().getApplicationContext().getResources().getDimension(IdResources.nameInputPaddingBottom));
        noteInput.setPaddingRelative((int)getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart),(int)getActivity().getApplicationContext().getResources().getDimension(IdResources.noteInputPaddingTop),0,0);
    }
}
