/*
 * Runs the form for adding an activity entry: a name, optional notes, a spinner category, a
 * duration, and the date and time it happened. Picker callbacks write into a shared Calendar and
 * the duration field. They also push display strings into an activity-scoped
 * DateTimeFormatterViewModel, whose LiveData, observed in onViewCreated, fills the date, time and
 * duration views, and they copy the chosen moment to ActivityViewModel. Saving validates name and
 * duration, writes one ActivityEvent through ActivityRepository and leaves the screen on success;
 * onDestroy disposes a save still in flight.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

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
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.kardiav2.viewmodel.ActivityViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.DateTimeFormatterViewModel;
import com.evdabex.data.models.ActivityEvent;

import app.dialog2.MaxTimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.repository.ActivityRepository;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import analytics.ConfigurableTimePickerDialog;

import timber.log.Timber;

import org.joda.time.DateTime;

public class ActivityAddFragment extends Fragment {


    /**
     * Field initializers run before this body, so calendar already holds the current time here.
     * The five final copies fix the date and time the pickers open at for this fragment instance.
     */
    public ActivityAddFragment() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = calendar.get(Calendar.MINUTE);
    }

    Spinner activitySpinner;


    EditText nameInput;
    TextView nameError;
    ImageView nameErrorIcon;
    EditText notesInput;
    TextView notesHint;
    ImageView notesErrorIcon;
    private ModeSpinnerAdapter spinnerAdapter;

    TextView timeLabel;
    TextView timeErrorView;
    TextView timeValue;

    Button saveButton;
    View dateRow;
    View timeRow;

    private TextView dateTitle;
    private TextView timeTitle;

    private TextView timeDisplay;
    private TextView dateDisplay;

    private ActivityViewModel viewModel;

    /**
     * Length of the name after its latest edit, as seen by the text watcher.
     */
    private int textLength = 0;

    /**
     * Chosen duration in minutes; 0 means none was picked, and saving is refused while it is 0.
     */
    private int selectedTotalMinutes = 0;
    /**
     * Spinner choice, or an empty string when the first entry is selected; it stays null until the
     * spinner reports a selection.
     */
    private String selectedActivity;
    /**
     * Subscription of the save in flight, kept so onDestroy can dispose it.
     */
    private Disposable saveDisposable;

    private DateTimeFormatterViewModel dateTimeFormatter;

    private final int year;
    private final int month;
    private final int dayOfMonth;
    private final int hourOfDay;
    private final int minuteOfHour;
    private final int defaultValue = 0;
    /**
     * Single Calendar for the chosen moment: onDateSet changes its date, onTimeOfDaySet its hour
     * and minute, and each change is copied into ActivityViewModel.
     */
    private final Calendar calendar = Calendar.getInstance();


    private void setupSpinner() {
        // The spinner may be missing from the layout, in which case no adapter is set and
        // selectedActivity is never assigned.
        if (activitySpinner != null) {
            String[] items = getResources().getStringArray(LayoutIds.activityTypes);
            spinnerAdapter = new ModeSpinnerAdapter(requireActivity().getApplicationContext(), items);
            spinnerAdapter.setMode(102);
            activitySpinner.setAdapter(spinnerAdapter);
            activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 maps to an empty category rather than its label text.
                    selectedActivity = position == 0 ? "" : activitySpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void onNameFocusChanged(View view, boolean b) {
        if (b) {
            AppUtils.showKeyboard(nameInput);
        }
    }

    private void onDurationSet(TimePicker timePicker, int hourOfDay, int minute) {
        DateTimeUtil.hideAmPmLayout(timePicker);
        // Converts the picked hours and minutes to one total, e.g. 1 hour 30 becomes 90 minutes,
        // which showDurationPicker splits back when reopening.
        selectedTotalMinutes = hourOfDay * 60 + minute;
        String displayText = DateTimeUtil.formatDuration(requireActivity(), selectedTotalMinutes);
        // The formatted text reaches timeValue only through the title LiveData observed in
        // onViewCreated.
        dateTimeFormatter.setTitle(displayText);
        // The error flag is taken from whatever timeValue shows at this moment, not from the new
        // duration.
        updateTimeInput(timeValue, timeErrorView, getResources().getDimension(IdResources.inputHeight), timeValue.getText().toString().equalsIgnoreCase("") ? true : false);
    }

    /**
     * Success leaves the screen. Failure is logged and keeps the form open so the entry can be
     * saved again. The error flag sent to analytics differs between the two.
     */
    private void onSaveSuccess() throws Exception {
        AnalyticsTracker.trackAddActivitySave(nameInput.getText().toString(), false, viewModel.getSelectedDate().toDate());
        requireActivity().onBackPressed();
    }

    private void onSaveError(Throwable e) throws Exception {
        AnalyticsTracker.trackAddActivitySave(nameInput.getText().toString(), true, viewModel.getSelectedDate().toDate());
        Timber.tag("EvdaBexREST").e(e, "ActivityAddFragment:onSaveActivity save failed");
    }

    private void setDateText(String date) {
        dateDisplay.setText(date);
    }

    private void setTimeDisplay(String time) {
        timeDisplay.setText(time);
    }

    private void setTimeText(String duration) {
        timeValue.setText(duration);
    }

    private void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Only year, month and day change; the hour and minute already in calendar are kept.
        calendar.set(year, month, dayOfMonth);
        dateTimeFormatter.updateDate(calendar.getTime());
        viewModel.setSelectedDate(new DateTime(calendar.getTime()));
    }

    private void onTimeOfDaySet(TimePicker timePicker, int hourOfDay, int minute) {
        // The date and seconds are left as they were; only hour and minute are replaced.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        dateTimeFormatter.updateTime(calendar.getTime());
        viewModel.setSelectedDate(new DateTime(calendar.getTime()));
    }

    private void updateTimeRowPadding() {
        timeValue.setPaddingRelative((int) getResources().getDimension(IdResources.timePaddingStart),
                (int) getResources().getDimension(IdResources.timePaddingTop), 0, 0);
    }

    private void updateNamePadding() {
        nameInput.setPaddingRelative((int) getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart),
                (int) getActivity().getApplicationContext().getResources().getDimension(IdResources.namePaddingTop), 0, 0);

        notesInput.setPaddingRelative((int) getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart),
                (int) getActivity().getApplicationContext().getResources().getDimension(IdResources.notesPaddingTop), 0, 0);
    }

    // Shows or hides the name error and disables saving while the name is in error.
    private void updateNameInput(EditText nameInput, TextView nameError, ImageView nameErrorIcon, Float height, boolean isError) {
        if (isError) {
            nameError.setVisibility(View.VISIBLE);
            nameErrorIcon.setVisibility(View.VISIBLE);
            nameInput.setBackgroundResource(DrawableResources.errorInputBackground);
            // Height is set the same way in both branches; only visibility, background and the
            // save button differ.
            nameInput.setHeight(height.intValue());
            saveButton.setEnabled(false);
        } else {

            nameError.setVisibility(View.GONE);
            nameErrorIcon.setVisibility(View.GONE);
            nameInput.setBackgroundResource(DrawableResources.inputBackground);
            nameInput.setHeight(height.intValue());
            saveButton.setEnabled(true);

        }


        // Padding is re-applied after the background swap, because setting a background drawable
        // can replace a view's padding.
        updateNamePadding();
    }


    /**
     * timeErrorValue is the field showing the duration and timeError is its error label; unlike
     * the name field, this one never touches the save button.
     */
    private void updateTimeInput(TextView timeErrorValue, TextView timeError, Float height, boolean isError) {
        if (isError) {
            timeError.setVisibility(View.VISIBLE);
            timeErrorValue.setBackgroundResource(DrawableResources.errorInputBackground);
            // A minimum height rather than a fixed one, so longer duration text can still grow the
            // field.
            timeErrorValue.setMinimumHeight(height.intValue());
        } else {

            timeError.setVisibility(View.GONE);
            timeErrorValue.setBackgroundResource(DrawableResources.inputBackground);
            timeErrorValue.setMinimumHeight(height.intValue());
        }

        // Restores the duration field's padding after its background changes.
        updateTimeRowPadding();
    }

    private void setupNameListeners() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name shows the error and disables saving on every edit; the first
                // non-empty edit re-enables it.
                textLength = s.length();
                updateNameInput(nameInput, nameError, nameErrorIcon, getResources().getDimension(IdResources.inputHeight),
                        textLength == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameInput.setOnFocusChangeListener(
                (v, hasFocus) -> {
                    // Opens the keyboard when the name field gains focus; losing focus does
                    // nothing.
                    onNameFocusChanged(v, hasFocus);
                });
    }

    /**
     * Cancel leaves the screen through the back action without saving.
     */
    public void onCancelClicked() {
        requireActivity().onBackPressed();
    }

    public void showDurationPicker() {
        TimePickerDialog.OnTimeSetListener timeSetListener =
                (finalView, hour, minute) -> {
                    onDurationSet(finalView, hour, minute);
                };
        // The picker opens at the current duration, e.g. 90 minutes opens at 1 and 30; on first
        // open it is 0 and 0.
        ConfigurableTimePickerDialog durationPicker = new ConfigurableTimePickerDialog(
                getActivity(),
                ThemeStyleIds.timePickerTheme,
                timeSetListener,
                selectedTotalMinutes / 60,
                selectedTotalMinutes % 60,
                true
        );
        durationPicker.show();
    }

    /**
     * Name and duration both missing shows both errors; only the name missing shows the name
     * error; name and duration both present saves; otherwise the duration error shows. Each
     * refusal reports a failed save to analytics. For example, name "Walk" with duration 0 lands
     * in the last branch.
     */
    void onSaveClicked() {
        // A duration counts as missing when its text is empty or the minute total is 0.
        if ((TextUtils.isEmpty(nameInput.getText().toString())) && ((timeValue.getText().toString().equalsIgnoreCase("") || selectedTotalMinutes == 0))) {
            updateNameInput(nameInput, nameError, nameErrorIcon, getResources().getDimension(IdResources.inputHeight),
                    nameInput.getText().length() == 0);
            updateTimeInput(timeValue, timeErrorView, getResources().getDimension(IdResources.inputHeight),
                    timeValue.getText().toString().equalsIgnoreCase("") || selectedTotalMinutes == 0 ? true : false);
            AnalyticsTracker.trackAddActivitySave(nameInput.getText().toString(), true, viewModel.getSelectedDate().toDate());
        } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
            updateNameInput(nameInput, nameError, nameErrorIcon, getResources().getDimension(IdResources.inputHeight),
                    nameInput.getText().length() == 0);
            AnalyticsTracker.trackAddActivitySave(nameInput.getText().toString(), true, viewModel.getSelectedDate().toDate());
        } else if (!timeValue.getText().toString().equalsIgnoreCase("") && selectedTotalMinutes != 0) {
            // The repository takes a list, so the single entry is wrapped in one.
            List<ActivityEvent> activity = new ArrayList<>();
            // The date comes from ActivityViewModel, which onDateSet and onTimeOfDaySet keep in
            // step with calendar.
            activity.add(new ActivityEvent(nameInput.getText().toString(), notesInput.getText().toString(), selectedTotalMinutes, selectedActivity, viewModel.getSelectedDate()));
            Timber.tag("EvdaBexREST").d("ActivityAddFragment:onSaveActivity save activity=%s", activity.get(0));
            // Results are delivered on the main thread because the success callback navigates
            // back.
            saveDisposable = ActivityRepository.getInstance(AliveECGApp.getAppContext()).updateItems(activity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            () -> onSaveSuccess(),
                            e -> onSaveError(e)
                    );
        } else {
            updateTimeInput(timeValue, timeErrorView, getResources().getDimension(IdResources.inputHeight),
                    timeValue.getText().toString().equalsIgnoreCase("") || selectedTotalMinutes == 0 ? true : false);
            AnalyticsTracker.trackAddActivitySave(nameInput.getText().toString(), true, viewModel.getSelectedDate().toDate());
        }
    }

    void showDatePicker() {
        DatePickerDialog.OnDateSetListener callBack = (finalView, year, monthOfYear, dayOfMonth) -> {
            onDateSet(finalView, year, monthOfYear, dayOfMonth);
        };

        // Opens at the construction-time date held in the final fields, not at a date picked
        // earlier.
        final DatePickerDialog datePickerDialog =
                new DatePickerDialog(requireActivity(), ThemeStyleIds.datePickerTheme, callBack, year, month, dayOfMonth);
        // Caps the picker at the current moment, so no future date can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timeSetListener =
                (tv, hour, minute) -> {
                    onTimeOfDaySet(tv, hour, minute);
                };
        // The time picker follows the device's 12- or 24-hour setting.
        MaxTimePickerDialog timePickerDialog = new MaxTimePickerDialog(
                getActivity(),
                ThemeStyleIds.timePickerTheme,
                timeSetListener,
                hourOfDay,
                minuteOfHour,
                DateFormat.is24HourFormat(requireContext())
        );
        timePickerDialog.setMaxTime(calendar).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.layoutActivityAdd, container, false);

        // Scoped to the activity, so the formatter's state is shared with other users of that
        // activity and survives this fragment's view being recreated.
        dateTimeFormatter = new ViewModelProvider(requireActivity()).get(DateTimeFormatterViewModel.class);

        dateRow = root.findViewById(ResourceIds.dateRowId);
        timeRow = root.findViewById(ResourceIds.timeRowId);
        nameInput = root.findViewById(ResourceIds.nameInputId);
        nameError = root.findViewById(ResourceIds.nameErrorId);
        nameErrorIcon = root.findViewById(ResourceIds.nameErrorIconId);
        notesInput = root.findViewById(ResourceIds.notesInputId);
        notesHint = root.findViewById(ResourceIds.notesHintId);
        notesErrorIcon = root.findViewById(ResourceIds.notesErrorIconId);
        activitySpinner = root.findViewById(ResourceIds.activitySpinnerId);
        timeLabel = root.findViewById(ResourceIds.timeLabelId);
        timeErrorView = root.findViewById(ResourceIds.timeErrorViewId);
        timeValue = root.findViewById(ResourceIds.timeValueId);
        saveButton = root.findViewById(ResourceIds.saveButtonId);

        // The duration row and the value view inside it both open the duration picker.
        root.findViewById(ResourceIds.durationRowId).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDurationPicker();
            }
        });
        root.findViewById(ResourceIds.timeValueId).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDurationPicker();
            }
        });
        root.findViewById(ResourceIds.cancelButtonId).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onCancelClicked();
            }
        });
        root.findViewById(ResourceIds.saveButtonId).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onSaveClicked();
            }
        });
        root.findViewById(ResourceIds.timeRowId).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showTimePicker();
            }
        });
        root.findViewById(ResourceIds.dateRowId).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDatePicker();
            }
        });


        // The date and time rows use the same ids for their title and value views, so those views
        // are looked up inside each row rather than from root.
        dateTitle = dateRow.findViewById(ResourceIds.titleId);
        timeTitle = timeRow.findViewById(ResourceIds.titleId);
        dateDisplay = dateRow.findViewById(ResourceIds.valueId);
        timeDisplay = timeRow.findViewById(ResourceIds.valueId);
        dateTitle.setText(getString(StringResources.stringDateLabel));
        timeTitle.setText(getString(StringResources.stringTimeLabel));
        // Must be fetched before the restore below reads the selected date.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        setupNameListeners();
        setupSpinner();

        DateTime selectedDate = viewModel.getSelectedDate();
        // With no saved date, calendar keeps the time captured when the fragment was created.
        if (selectedDate != null) {
            calendar.setTime(selectedDate.toDate());
        }
        // Seeds both rows with the selected date, or the current time, before anything is picked;
        // the activity is saved with the same date.
        dateTimeFormatter.updateDate(calendar.getTime());
        dateTimeFormatter.updateTime(calendar.getTime());
        AnalyticsTracker.trackAddEditScreenViewed(AnalyticsTracker.addLabel);
        return root;
    }

    @Override
    public void onDestroy() {
        // Dropping the pending save keeps onSaveSuccess from calling requireActivity after the
        // fragment is gone, where that call would throw.
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are tied to the view's lifecycle, so they stop with the view and are not
        // stacked when the view is recreated.
        dateTimeFormatter.getDateText().observe(
                getViewLifecycleOwner(),
                this::setDateText
        );
        dateTimeFormatter.getTimeText().observe(
                getViewLifecycleOwner(),
                this::setTimeDisplay
        );

        // The formatter's title carries the duration text, which lands in timeValue.
        dateTimeFormatter.getTitle().observe(
                getViewLifecycleOwner(),
                this::setTimeText
        );


    }
}
