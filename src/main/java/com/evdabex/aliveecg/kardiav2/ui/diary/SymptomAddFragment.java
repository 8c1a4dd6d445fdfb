/*
 * Builds a screen for adding one symptom diary entry: a required description, notes, a choice from
 * a symptom spinner, a severity from a second spinner, and a date and time from picker dialogs.
 * The shared calendar field holds the chosen moment. Each picker writes to it, pushes formatted
 * text through DateTimeFormatterViewModel to the two row labels observed in onViewCreated, and
 * stores the same moment in the activity-scoped SymptomViewModel, which supplies the date that is
 * saved. Typing in or focusing the description restyles that field and turns the save button on or
 * off. Saving builds a one-item list for SymptomsRepo and closes the screen when the save
 * completes.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;

import app.adapters.ModeSpinnerAdapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.DateTimeFormatterViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.SymptomViewModel;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.data.models.Symptoms;

import app.dialog2.MaxTimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.repository.SymptomsRepo;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;

import org.joda.time.DateTime;

import logging.Logger2;

public class SymptomAddFragment extends Fragment {
    private SymptomViewModel symptomViewModel;

    private DateTimeFormatterViewModel dateTimeViewModel;

    /**
     * Holds the date and time being edited; the pickers, the row text and the saved entry all read
     * it.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * These values are read once when the fragment is constructed; the picker dialogs open on them
     * even after the calendar has moved to a stored or picked date.
     */
    private final int year = calendar.get(Calendar.YEAR);

    private final int month = calendar.get(Calendar.MONTH);

    private final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

    private final int hour = calendar.get(Calendar.HOUR_OF_DAY);

    private final int minute = calendar.get(Calendar.MINUTE);

    private final boolean severityEnabled = false;

    private final boolean symptomEnabled = false;

    /**
     * Written only by the severity spinner listener; onSaveSymptom parses it into the saved
     * integer.
     */
    private String severity;


    private String[] symptomOptions;

    private String selectedSymptom;

    private Disposable saveSubscription;

    /**
     * Description length from the last text change; the focus handler uses it to tell whether the
     * field is empty.
     */
    private int textLength = 0;

    TextView descriptionLabel;

    EditText descriptionEdit;

    ImageView descriptionIcon;

    TextView notesLabel;

    EditText notesEdit;

    ImageView notesIcon;

    Spinner severitySpinner;

    Spinner symptomSpinner;

    Button saveButton;

    private ModeSpinnerAdapter severityAdapter;

    private ModeSpinnerAdapter symptomAdapter;

    View dateRow;

    View timeRow;

    private TextView dateValueView;

    private TextView timeValueView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fragmentSymptomAdd, container, false);

        // Scoped to the activity, so other fragments of the same activity share this instance.
        dateTimeViewModel = new ViewModelProvider(requireActivity()).get(DateTimeFormatterViewModel.class);

        dateRow = root.findViewById(ResourceIds.layoutDate);
        timeRow = root.findViewById(ResourceIds.layoutTime);

        descriptionEdit = root.findViewById(ResourceIds.editSymptomTitle);
        descriptionLabel = root.findViewById(ResourceIds.labelSymptomTitle);
        descriptionIcon = root.findViewById(ResourceIds.iconSymptomTitle);
        notesEdit = root.findViewById(ResourceIds.editSymptomNotes);
        notesLabel = root.findViewById(ResourceIds.labelSymptomNotes);
        notesIcon = root.findViewById(ResourceIds.iconSymptomNotes);
        severitySpinner = root.findViewById(ResourceIds.spinnerSeverity);
        symptomSpinner = root.findViewById(ResourceIds.spinnerSymptom);
        saveButton = root.findViewById(ResourceIds.saveButton);

        root.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().onBackPressed();
            }
        });
        root.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onSaveSymptom();
            }
        });

        root.findViewById(ResourceIds.layoutTime).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showTimePicker();
            }
        });

        root.findViewById(ResourceIds.layoutDate).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showDatePicker();
            }
        });

        // Activity-scoped, so a date chosen here stays available to the activity's other fragments
        // and is the one saved with the entry.
        symptomViewModel = new ViewModelProvider(requireActivity()).get(SymptomViewModel.class);

        symptomOptions = getResources().getStringArray(LayoutIds.durationOptions);
        TextView dateLabel = dateRow.findViewById(ResourceIds.dateTimeRowLabelView);
        TextView timeLabel = timeRow.findViewById(ResourceIds.dateTimeRowLabelView);
        dateValueView = dateRow.findViewById(ResourceIds.dateTimeRowValueView);
        timeValueView = timeRow.findViewById(ResourceIds.dateTimeRowValueView);
        dateLabel.setText(getString(StringResources.dateLabel));
        timeLabel.setText(getString(StringResources.timeLabel));

        setupDescriptionListeners();
        setupSeverityPicker();
        setupSymptomPicker();
        // A date already held by the view model takes priority; otherwise the calendar keeps the
        // time at which the fragment was constructed.
        DateTime selectedDate = symptomViewModel.getSelectedDate();
        if (selectedDate != null) {
            calendar.setTime(selectedDate.toDate());
        }
        // Shows the selected date, or the current time, in the rows until the user picks
        // something else; the symptom is saved with the same date.
        dateTimeViewModel.updateDate(calendar.getTime());
        dateTimeViewModel.updateTime(calendar.getTime());

        AnalyticsTracker.trackEvent("Add Symptom Screen Viewed");

        return root;
    }

    @Override
    public void onDestroy() {
        // Disposing stops a late result from running callbacks that call requireActivity, which
        // throws once the fragment is detached.
        if (saveSubscription != null && !saveSubscription.isDisposed()) {
            saveSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound to the view lifecycle, so these observers stop before the text views they write to
        // are destroyed.
        dateTimeViewModel.getDateText().observe(
            getViewLifecycleOwner(),
            this::setDateText
        );

        dateTimeViewModel.getTimeText().observe(
            getViewLifecycleOwner(),
            this::setTimeText
        );
    }

    private void onSaveSuccess() throws Exception {
        requireActivity().onBackPressed();
    }

    private void onSaveError(Throwable it) throws Exception {
        Logger2.tag("ExampleREST").log("SymptomAddFragment:onSaveError error=%s", it);
    }

    private void setDateText(String text) {
        dateValueView.setText(text);
    }

    private void setTimeText(String text) {
        timeValueView.setText(text);
    }

    /**
     * The month is zero-based as the DatePicker gives it, so choosing 3 March sets month 2. Hour
     * and minute stay unchanged, and the combined moment replaces the view model's date.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        dateTimeViewModel.updateDate(calendar.getTime());
        symptomViewModel.setSelectedDate(new DateTime(calendar.getTime()));
    }

    /**
     * Only hour and minute change, so the picked day is kept; seconds and milliseconds stay as
     * they were in the calendar.
     */
    private void onTimeSet(TimePicker timePicker, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        dateTimeViewModel.updateTime(calendar.getTime());
        symptomViewModel.setSelectedDate(new DateTime(calendar.getTime()));
    }

    /**
     * Runs after each background change, because setting a background drawable can replace the
     * view's padding. Start and top come from dimension resources; end and bottom are zero.
     */
    private void updateInputPadding() {
        descriptionEdit.setPaddingRelative((int) getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart), (int) getActivity().getApplicationContext().getResources().getDimension(IdResources.titlePaddingTop), 0, 0);
        notesEdit.setPaddingRelative((int) getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart), (int) getActivity().getApplicationContext().getResources().getDimension(IdResources.notesPaddingTop), 0, 0);
    }

    private void setupSeverityPicker() {
        // The layout may lack this spinner; the null check leaves severity unset in that case.
        if (severitySpinner != null) {
            String[] severityOptions = getResources().getStringArray(LayoutIds.severityOptions);
            severityAdapter = new ModeSpinnerAdapter(getContext(), severityOptions);
            severityAdapter.setMode(102);
            severitySpinner.setAdapter(severityAdapter);

            severitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is stored as "0" whatever its label. Any other entry is stored as
                    // its text and later parsed as an integer, so a label such as "5" saves 5,
                    // while non-numeric text falls back to 0.
                    severity = position == 0 ? "0" : severitySpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * The empty state shows the hint label and icon, uses the empty background and disables save.
     * The filled state hides them and enables save. Both states apply the same height.
     */
    private void updateFieldState(EditText field, TextView label, ImageView icon, Float height, boolean isEmpty) {
        if (isEmpty) {
            label.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            field.setBackgroundResource(DrawableResources.inputEmptyBackground);
            field.setHeight(height.intValue());
            saveButton.setEnabled(false);
        } else {
            label.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            field.setBackgroundResource(DrawableResources.inputFilledBackground);
            field.setHeight(height.intValue());
            saveButton.setEnabled(true);
        }
        updateInputPadding();
    }

    private void setupDescriptionListeners() {
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit recomputes the state, so typing the first character enables save and
                // deleting the last one disables it.
                textLength = s.length();
                updateFieldState(descriptionEdit, descriptionLabel, descriptionIcon, getActivity().getApplicationContext().getResources().getDimension(IdResources.symptomTitleHeight), textLength == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        descriptionEdit.setOnFocusChangeListener((view, gainFocus) -> onDescriptionFocusChanged(view, gainFocus));
    }

    private void setupSymptomPicker() {
        if (symptomSpinner != null) {
            // The spinner starts on the adapter's default position instead of the first entry.
            symptomAdapter = new ModeSpinnerAdapter(requireContext(), symptomOptions);
            symptomAdapter.setMode(103);
            symptomSpinner.setAdapter(symptomAdapter);
            symptomSpinner.setSelection(symptomAdapter.defaultPosition());
        }
    }

    private void onDescriptionFocusChanged(View view, boolean gainFocus) {
        // Empty styling applies only while the field is focused and empty. Losing focus always
        // gives the filled style and enables save, even with no text, so onSaveSymptom checks
        // emptiness again.
        updateFieldState(descriptionEdit, descriptionLabel, descriptionIcon, getActivity().getApplicationContext().getResources().getDimension(IdResources.symptomTitleHeight), gainFocus && (textLength == 0));
        if (gainFocus) {
            AppUtils.showKeyboard(descriptionEdit);
        }
    }

    void onSaveSymptom() {
        // An entry whose text matches the "No" string, ignoring case, is saved as a null symptom;
        // any other entry is saved as its text.
        String symptomSelect = symptomSpinner.getSelectedItem().toString();
        if (symptomSelect.equalsIgnoreCase(getString(StringResources.No))) {
            selectedSymptom = null;
        } else {
            selectedSymptom = symptomSelect;
        }

        // With an empty description nothing is saved; the field is only restyled as empty, which
        // also disables the save button.
        if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            updateFieldState(descriptionEdit, descriptionLabel, descriptionIcon, getResources().getDimension(IdResources.symptomTitleHeight), descriptionEdit.getText().length() == 0);

        } else {
            int severityNum;
            List<Symptoms> symptoms = new ArrayList<>();
            try {
                // An empty string saves 0, "3" saves 3, and text that does not parse, such as
                // "Mild", is logged and also saves 0.
                if (!severity.isEmpty()) {
                    severityNum = Integer.parseInt(severity);
                } else {
                    severityNum = 0;
                }
            } catch (Exception e) {
                severityNum = 0;
                Logger2.d("Invalid Severity");
            }

            symptoms.add(new Symptoms(descriptionEdit.getText().toString(), notesEdit.getText().toString(), selectedSymptom, severityNum, symptomViewModel.getSelectedDate()));
            // Analytics receives the raw severity string, not the parsed number.
            AnalyticsTracker.trackAddSymptomSave(descriptionEdit.getText().toString(), severity, selectedSymptom, symptomViewModel.getSelectedDate().toDate());
            Logger2.tag("ExampleREST").log("SymptomAddFragment:onSaveSymptom save symptom=%s", symptoms.get(0));

            // Results come back on the main thread because both callbacks use the activity.
            // Success closes the screen. Failure is logged and keeps it open with the entry.
            saveSubscription = SymptomsRepo.getInstance(AliveECGApp.getAppContext()).saveSymptoms(symptoms).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    () -> onSaveSuccess(),
                    it -> onSaveError(it));
        }
    }

    void showDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, dayOfMonth) -> onDateSet(datePicker, year, month, dayOfMonth);
        // The dialog opens on the date captured at construction, not on a later pick.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), ThemeStyleIds.datePickerTheme, dateSetListener, year, month, dayOfMonth);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime()); // this will disable future date selection
        datePickerDialog.show();
    }

    void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timeSetListener = (timePicker, hour, minute) -> onTimeSet(timePicker, hour, minute);
        // The dialog opens on the hour and minute captured at construction and follows the
        // device's 12- or 24-hour setting; the shared calendar is passed to setMaxTime before it
        // is shown.
        MaxTimePickerDialog timeMaxPickerDialog = new MaxTimePickerDialog(getActivity(), ThemeStyleIds.timePickerTheme, timeSetListener, hour, minute,
            DateFormat.is24HourFormat(requireContext()));
        timeMaxPickerDialog.setMaxTime(calendar).show();
    }
}
