/*
 * Edits one diary activity held by the activity-scoped ActivityViewModel. onCreateView binds
 * views, click handlers, the title watcher and the intensity spinner. onResume then loads every
 * field from viewModel.getActivity() and seeds recordedAt and durationMinutes, and the date, time
 * and duration pickers update those values. save checks the title and duration, writes the fields
 * into the same ActivityEvent and passes it to ActivityRepository.updateItems, while delete marks
 * it deleted and passes it to saveItems. Both results are observed on the main thread: success
 * goes back, failure shows an error dialog, and onDestroy disposes the latest Disposable.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import app.adapters.ModeSpinnerAdapter;

import styles.AlertIconStyle;

import app.dialog.AlertDialogFragment;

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

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.ActivityViewModel;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.data.models.ActivityEvent;

import app.dialog2.MaxTimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.repository.ActivityRepository;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import analytics.ConfigurableTimePickerDialog;

import org.joda.time.DateTime;

public class ActivityEditFragment extends Fragment {

    /**
     * Holds only the latest repository subscription; a second save or delete replaces it, so
     * onDestroy disposes only that one.
     */
    private Disposable subscription;
    /**
     * Row layouts found in onCreateView; each has a rowLabel and a rowValue child that are reused
     * as the Date and Time editors.
     */
    View dateRow, timeRow;
    private ActivityViewModel viewModel;
    /**
     * Null until onResume sets it; onDatePicked and onTimePicked build on it, and save converts it
     * to UTC.
     */
    private DateTime recordedAt; // Used to store picked time and date for saving after edit.

    private TextView dateLabel, timeLabel; // Reused row layouts for "Date" and "Time" editors.
    private TextView dateValue, timeValue; // Reused row layouts for "Date" and "Time" editors.

    private final int unusedInt = 0;
    /**
     * Shared scratch calendar: it holds the fragment's creation time until a date or time pick
     * overwrites it with the picked date and time, and showTimePicker passes it as the maximum
     * time.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Field initializers run in order, so calendar already exists here; these five values freeze
     * the creation moment and are where the date and time pickers open, not at recordedAt.
     */
    private final int initYear = calendar.get(Calendar.YEAR);
    private final int initMonth = calendar.get(Calendar.MONTH);
    private final int initDay = calendar.get(Calendar.DAY_OF_MONTH);
    private final int initHour = calendar.get(Calendar.HOUR_OF_DAY);
    private final int initMinute = calendar.get(Calendar.MINUTE);
    /**
     * Date value label after a pick: full month name, two-digit day and four-digit year, always in
     * US English whatever the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    /**
     * 12-hour time with a marker for the time label after a pick; 14:05 shows as 02:05 PM.
     */
    private final SimpleDateFormat amPmTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * 12-hour time without a marker, used only in onDurationPicked.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm", Locale.US);

    EditText titleInput;
    TextView titleError;
    ImageView titleErrorIcon;
    EditText noteInput;
    TextView noteHint;
    ImageView noteIcon;
    Spinner intensitySpinner;
    TextView durationError;
    TextView durationText;
    Button saveButton;

    /**
     * Loaded in onCreateView from a string-array resource; index 0 is taken to mean no intensity.
     */
    private String[] intensityOptions;
    /**
     * Boxed and null until onResume; showDurationPicker unboxes it, so onResume must have run
     * before the duration picker opens.
     */
    private Integer durationMinutes;
    /**
     * Empty string when the first spinner option is chosen, otherwise the option's text; save
     * writes it as is.
     */
    private String intensity;

    /**
     * Shows a one-button error dialog tagged MODAL; the other two button labels are empty strings
     * and every listener callback is empty, so the dialog only informs.
     */
    private void showErrorDialog(BaseActivity activity, int title, int message) {
        new AlertDialogFragment(activity,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                activity.getString(title),
                activity.getString(message),
                Gravity.CENTER,
                AlertIconStyle.errorStyle,
                StringIds.errorDialogAccent,
                activity.getString(StringResources.errorDialogPositive),
                "",
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                    }

                    @Override
                    public void onNegative(View view) {
                    }

                    @Override
                    public void onNeutral(View view) {
                    }

                    @Override
                    public void onBackPressed() {
                    }
                }).show(activity.getSupportFragmentManager(), "MODAL");
    }

    /**
     * On every text change an empty title shows the error and disables save, and a non-empty title
     * clears it and enables save; this includes the setText call in onResume, since a TextWatcher
     * also fires on programmatic changes.
     */
    private void setupListeners() {
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // textLength is written here only; the error state is decided from the new length.
                textLength = sequence.length();
                updateFieldError(titleInput,
                        titleError,
                        titleErrorIcon,
                        getActivity().getApplicationContext().getResources().getDimension(IdResources.fieldHeight),
                        textLength == 0);

                // Padding is reapplied after updateFieldError swaps the background, because a new
                // background drawable can replace the view's padding.
                adjustFieldPadding();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                // Empty.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty.
            }
        });

        // Focus changes only reapply the title and note padding.
        titleInput.setOnFocusChangeListener((v, hasFocus) -> {
            onTitleFocusChanged(v, hasFocus);
        });
    }

    private int textLength = 0; // Default zero if user has no existing text to edit.

    /**
     * Deletes softly: the shared ActivityEvent is marked deleted in place and sent as a one-item
     * list to saveItems, not removed. The result is observed on the main thread so the callbacks
     * can go back or show a dialog.
     */
    private void deleteActivity() {
        viewModel.getActivity().markDeletedNow();

        List<ActivityEvent> activityEventItems = new ArrayList<>();
        activityEventItems.add(viewModel.getActivity());

        subscription = ActivityRepository.getInstance(AliveECGApp.getAppContext())
                .saveItems(activityEventItems)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError);
    }

    /* Returns the lowest position found, else zero. */
    private int indexOfOption(String value, String[] options) {
        // Linear scan calling equals on value, so a null value throws; a value equal to options[2]
        // returns 2, and a value matching none returns 0, which selects the first, no-intensity
        // option.
        for (int index = 0; index < options.length; ++index) {
            if (value.equals(options[index])) {
                return index;
            }
        }

        return 0;
    }

    // Sets up the intensity spinner, providing custom colors and text.
    private void setupIntensitySpinner() {
        // Skipped when the layout has no spinner view.
        if (intensitySpinner != null) {
            ModeSpinnerAdapter customAdapter = new ModeSpinnerAdapter(requireContext(), intensityOptions);
            customAdapter.setMode(102);
            intensitySpinner.setAdapter(customAdapter);

            intensitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Index 0 stores an empty string instead of its text, so ActivityViewFragment
                // later hides the intensity row for it.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long __) {
                    // If first option is chosen, set the intensity as empty.
                    intensity = (index == 0 ? "" : intensitySpinner.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Empty.
                }
            });
        }
    }

    /**
     * Whatever the view or focus state, this only reapplies padding.
     */
    private void onTitleFocusChanged(View view, boolean hasFocus) {
        adjustFieldPadding();
    }

    // User delete confirmed and DB update done, return to the diary view.
    private void onDeleteSuccess() throws Exception {
        // Leaves the edit screen through the host's back handling once the deleted flag is stored.
        requireActivity().onBackPressed();
    }

    // DB update failed, show an error message.
    private void onDeleteError(Throwable error) throws Exception {
        // The cast requires the host to be a BaseActivity; the Throwable itself is not shown.
        showErrorDialog((BaseActivity)getActivity(), StringResources.deleteErrorTitle, StringResources.deleteErrorMessage);
    }

    /**
     * The picker's hour and minute are read as a duration: 1 and 35 give 1*60+35 = 95 minutes,
     * which is formatted into the label and stored straight into the shared activity.
     */
    private void onDurationPicked(TimePicker view, int hourOfDay, int minute) {
        DateTimeUtil.hideAmPmLayout(view);

        durationText.setText(timeFormat.format(calendar.getTime()));

        // Convert to minutes.
        durationMinutes = ((hourOfDay * 60) + minute);

        String formattedTime = DateTimeUtil.formatDuration(requireActivity(), durationMinutes);
        durationText.setText(formattedTime);

        // The shared ActivityEvent changes here, before save, so the new duration stays in it even
        // if the user leaves without saving; save reads the duration back from it.
        viewModel.getActivity().setDuration(durationMinutes);

        // The error follows only whether the formatted text is empty; a zero duration is rejected
        // later in save.
        updateDurationError(durationText, durationError,
                getResources().getDimension(IdResources.fieldHeight), durationText.getText().toString().equalsIgnoreCase(""));
    }

    // Called when user presses the save button. Saves the alteration to the database.
    public void save() {
        // Checks run in order and each returns early after showing its error, so nothing is
        // written while the title is empty or the duration is empty or zero.
        if (TextUtils.isEmpty(titleInput.getText().toString())) {
            updateFieldError(
                    titleInput,
                    titleError,
                    titleErrorIcon,
                    getResources().getDimension(IdResources.fieldHeight),
                    titleInput.getText().length() == 0);

            return;
        }

        // The empty-text test short-circuits before durationMinutes is unboxed; picking 0 hours
        // and 0 minutes gives 0 and is rejected here.
        if (durationText.getText().toString().equalsIgnoreCase("") || durationMinutes == 0) {
            updateDurationError(
                    durationText,
                    durationError,
                    getResources().getDimension(IdResources.fieldHeight),
                    durationText.getText().toString().equalsIgnoreCase("") || durationMinutes == 0);

            return;
        }

        List<ActivityEvent> activityEventItems = new ArrayList<>();

        // The view model's own object is changed in place, so its fields hold the edits even if
        // the update then fails.
        ActivityEvent activity = viewModel.getActivity();
        activity.setName(titleInput.getText().toString());
        activity.setNote(noteInput.getText().toString());
        // Duration comes from the shared activity, where onDurationPicked or the loaded value
        // already put it.
        activity.setDuration(viewModel.getActivity().getDuration());
        // Empty when the first intensity option is selected.
        activity.setIntensity(intensity);
        // recordedAt comes from onResume, or from onDatePicked or onTimePicked after a pick. It is stored as
        // a UTC string.
        activity.setRecordedAt(DateTimeUtil.toUtc(recordedAt).toString());

        activityEventItems.add(activity);

        // Save uses updateItems while delete uses saveItems; both observe on the main thread
        // before the callbacks touch views.
        subscription = ActivityRepository.getInstance(AliveECGApp.getAppContext())
                .updateItems(activityEventItems)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaveSuccess, this::onSaveError);
    }

    // User save confirmed and DB update done, return to the diary view.
    private void onSaveSuccess() throws Exception {
        // Leaves the edit screen through the host's back handling once the update is stored.
        requireActivity().onBackPressed();
    }

    // DB update failed, show an error messages.
    private void onSaveError(Throwable error) throws Exception {
        // Same dialog as the delete path, with save-specific texts; the Throwable is not shown.
        showErrorDialog((BaseActivity)getActivity(), StringResources.saveErrorTitle, StringResources.saveErrorMessage);
    }

    // Called when moving from edit mode to the view mode.
    public void showEditNavigation() {
        // Does nothing once detached. Colors the host's root and nav host views, which
        // ActivityEventActivity gave the view model, with the secondary background, then inflates
        // the graph again with editModeStart as its start; setGraph replaces the current stack and
        // navigates to that start.
        if (getActivity() != null) {
            viewModel.getActivityNavHostBackground().setBackgroundColor(
                    ContextCompat.getColor(getActivity(), StringIds.secondaryBackground));

            viewModel.getActivityNavHost().setBackgroundColor(
                    ContextCompat.getColor(getActivity(), StringIds.secondaryBackground));

            // The host must have a NavHostFragment under navHost; the cast throws otherwise.
            NavController navController = ((NavHostFragment) getActivity()
                    .getSupportFragmentManager().findFragmentById(ResourceIds.navHost))
                    .getNavController();

            NavGraph navGraph = navController
                    .getNavInflater().
                    inflate(NavigationResources.activityNavGraph);

            navGraph.setStartDestination(ResourceIds.editModeStart);
            navController.setGraph(navGraph);
        }
    }

    /**
     * Passes the current duration split into hours and minutes, so 95 minutes gives 1 and 35;
     * durationMinutes is unboxed here and must already be set by onResume.
     */
    public void showDurationPicker() {
        TimePickerDialog.OnTimeSetListener durationListener = (view, hrVal, minVal) -> {
            onDurationPicked(view, hrVal, minVal);
        };

        ConfigurableTimePickerDialog ctpd = new ConfigurableTimePickerDialog(
                getActivity(), ThemeStyleIds.timePickerTheme,
                durationListener,
                durationMinutes / 60,
                durationMinutes % 60,
                true);

        ctpd.show();
    }

    // Display the date picker.
    void showDatePicker() {
        DatePickerDialog.OnDateSetListener dateListener = (view, selectedYear, monthOfYear, dayOfMonth) -> {
            onDatePicked(view, selectedYear, monthOfYear, dayOfMonth);
        };

        // Opens at the fragment's creation date rather than the recorded date, and a max date of
        // now blocks future days.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), ThemeStyleIds.datePickerTheme, dateListener, initYear, initMonth, initDay);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }

    /**
     * Starts from recordedAt so the time of day is kept and only year, month and day change;
     * monthOfYear is zero-based, as Calendar.set expects. The result goes through the view model's
     * selected date and is read back into recordedAt, so both match.
     */
    private void onDatePicked(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
        calendar.setTime(recordedAt.toDate());
        calendar.set(selectedYear, monthOfYear, dayOfMonth);

        // These locals shadow the fields and are found through the activity's view tree.
        LinearLayout dateRow = requireActivity().findViewById(ResourceIds.dateRow);
        TextView dateValue = dateRow.findViewById(ResourceIds.rowValue);
        dateValue.setText(dateFormat.format(calendar.getTime()));

        viewModel.setSelectedDate(new DateTime(calendar.getTime()));

        recordedAt = viewModel.getSelectedDate();
    }

    // Display the time picker.
    void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timeListener = (view, hrVal, minVal) -> {
            onTimePicked(view, hrVal, minVal);
        };

        // Opens at the creation time and passes the device's 24-hour setting; the max time comes
        // from calendar, which holds the creation time until a pick sets it to the picked date and
        // time.
        MaxTimePickerDialog mtpd = new MaxTimePickerDialog(
                getActivity(), ThemeStyleIds.timePickerTheme,
                timeListener,
                initHour,
                initMinute,
                DateFormat.is24HourFormat(requireContext()));

        mtpd.setMaxTime(calendar).show();
    }

    /**
     * Keeps recordedAt's date, seconds and milliseconds and replaces hour and minute: picking 14
     * and 5 on a 09:15:30 recording gives 14:05:30 the same day, shown as 02:05 PM.
     */
    private void onTimePicked(TimePicker view, int selectedHour, int selectedMinute) {
        calendar.setTime(recordedAt.toDate());
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        calendar.set(Calendar.MINUTE, selectedMinute);

        LinearLayout timeRow = getActivity().findViewById(ResourceIds.timeRow);
        TextView timeValue = timeRow.findViewById(ResourceIds.rowValue);
        timeValue.setText(amPmTimeFormat.format(calendar.getTime()));

        viewModel.setSelectedDate(new DateTime(calendar.getTime()));

        recordedAt = viewModel.getSelectedDate();
    }

    /**
     * Start and top padding for the duration field, zero on the right and bottom; rerun after each
     * duration background swap.
     */
    private void adjustDurationPadding() {
        durationText.setPadding((int)getResources().getDimension(IdResources.fieldPadding),
                (int)getResources().getDimension(IdResources.durationPaddingTop), 0, 0);
    }

    // Resets the padding of the title and note fields.
    private void adjustFieldPadding() {
        // Title gets start and bottom padding, and the note gets start and top padding; both read
        // dimension resources on each call.
        titleInput.setPaddingRelative(
                (int)getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart),
                   0, 0, (int)getActivity().getApplicationContext().getResources().getDimension(IdResources.fieldPadding));

        noteInput.setPaddingRelative(
                (int)(getActivity().getApplicationContext().getResources().getDimension(IdResources.inputPaddingStart)),
                (int)(getActivity().getApplicationContext().getResources().getDimension(IdResources.notePaddingTop)), 0, 0);
    }

    // Display the confirmation dialog for deletion.
    private void showDeleteConfirmation() {
        // Two labeled buttons; only the positive one acts, by calling deleteActivity, and
        // negative, neutral or back leave the activity untouched.
        new AlertDialogFragment(
                getActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                getActivity().getString(StringResources.deleteConfirmTitle),
                getActivity().getString(StringResources.deleteConfirmMessage),
                Gravity.CENTER,
                AlertIconStyle.confirmStyle,
                StringIds.primaryBackground,
                getActivity().getString(StringResources.deleteConfirmPositive),
                getActivity().getString(StringResources.deleteConfirmNegative),
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        // User confirmed, delete activity.
                        deleteActivity();
                    }

                    @Override
                    public void onNegative(View view) {
                    }

                    @Override
                    public void onNeutral(View view) {
                    }

                    @Override
                    public void onBackPressed() {
                    }
                }).show(getActivity().getSupportFragmentManager(), "MODAL");
    }

    /**
     * Nothing is changed until the confirmation's positive button is pressed.
     */
    void onDeleteClicked() {
        showDeleteConfirmation();
    }

    // Creates and displays the error layout for the given text-field (text, icon and border).
    private void updateFieldError(EditText textField,
                                  TextView currentError,
                                  ImageView errorIcon,
                                  Float fieldHeightMax,
                                  boolean isVisible) {

        // The save button follows only this field's state. fieldHeightMax is used as pixels
        // in both branches, so the height is the same with or without the error.
        if (isVisible) {
            // Callers pass true when the title is empty, from both the watcher and save.
            currentError.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.VISIBLE);
            textField.setBackgroundResource(DrawableResources.fieldErrorBackground);

            textField.setHeight(fieldHeightMax.intValue());

            saveButton.setEnabled(false);
        }
        else {
            currentError.setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);
            textField.setBackgroundResource(DrawableResources.fieldBackground);
            textField.setHeight(fieldHeightMax.intValue());

            saveButton.setEnabled(true);
        }
    }

    private void updateDurationError(TextView textField,
                                     TextView currentError,
                                     Float durationFieldHeight,
                                     boolean isVisible) {
        // Unlike the title error, there is no icon and the save button is left as is; both
        // branches set the same minimum height.
        if (isVisible) {
            currentError.setVisibility(View.VISIBLE);
            textField.setBackgroundResource(DrawableResources.fieldErrorBackground);

            textField.setMinimumHeight(durationFieldHeight.intValue());
        }
        else {
            currentError.setVisibility(View.GONE);
            textField.setBackgroundResource(DrawableResources.fieldBackground);

            textField.setMinimumHeight(durationFieldHeight.intValue());
        }

        // Reapplied because the background swap can replace the field's padding.
        adjustDurationPadding();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views and click handlers only; field values are loaded in onResume, which runs
        // after this.
        View view = inflater.inflate(LayoutIds2.fragmentActivityEdit, container, false);

        dateRow = view.findViewById(ResourceIds.dateRow);
        timeRow = view.findViewById(ResourceIds.timeRow);

        titleInput = view.findViewById(ResourceIds.titleInput);
        titleError = view.findViewById(ResourceIds.titleError);
        titleErrorIcon = view.findViewById(ResourceIds.titleErrorIcon);
        noteInput = view.findViewById(ResourceIds.noteInput);
        noteHint = view.findViewById(ResourceIds.noteHint);
        noteIcon = view.findViewById(ResourceIds.noteIcon);
        intensitySpinner = view.findViewById(ResourceIds.intensitySpinner);
        durationError = view.findViewById(ResourceIds.durationError);
        durationText = view.findViewById(ResourceIds.durationField);
        saveButton = view.findViewById(ResourceIds.saveButton);

        // Both the duration row and the duration field open the same picker.
        view.findViewById(ResourceIds.durationRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDurationPicker();
            }
        });

        view.findViewById(ResourceIds.durationField).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDurationPicker();
            }
        });

        view.findViewById(ResourceIds.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                save();
            }
        });

        // The back button calls showEditNavigation rather than a back press.
        view.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showEditNavigation();
            }
        });

        view.findViewById(ResourceIds.deleteButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onDeleteClicked();
            }
        });

        view.findViewById(ResourceIds.timeRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showTimePicker();
            }
        });

        view.findViewById(ResourceIds.dateRow).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDatePicker();
            }
        });

        // Scoped to the host activity, so this is the same instance that ActivityEventActivity and
        // ActivityViewFragment use.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);

        // To use "Date" and "Time" layout for editing purposes, just change the text here.
        dateLabel = dateRow.findViewById(ResourceIds.rowLabel);
        timeLabel = timeRow.findViewById(ResourceIds.rowLabel);
        dateValue = dateRow.findViewById(ResourceIds.rowValue);
        timeValue = timeRow.findViewById(ResourceIds.rowValue);
        dateLabel.setText(getString(StringResources.dateLabel));
        timeLabel.setText(getString(StringResources.timeLabel));

        // Loaded before setupIntensitySpinner, which builds the adapter from it.
        intensityOptions = getActivity().getApplicationContext().getResources().getStringArray(LayoutIds.intensityOptions);
        // Listeners go on before onResume sets the title, so the watcher also checks the loaded
        // title.
        setupListeners();
        setupIntensitySpinner();

        AnalyticsTracker.trackAddEditScreenViewed(AnalyticsTracker.editLabel);

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops a pending repository result from calling back into a destroyed fragment.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume and reloads every field from the shared activity, so text typed and
        // a date or time picked since the last load are replaced; a picked duration survives
        // because it is already in the activity.
        super.onResume();

        ActivityEvent selectedActivity = viewModel.getActivity();

        dateValue.setText(DateTimeUtil.formatDateLabel(selectedActivity.getRecordedDateTime()));
        timeValue.setText(DateTimeUtil.formatTime12hJoda(selectedActivity.getRecordedDateTime()));
        recordedAt = selectedActivity.getRecordedDateTime();

        titleInput.setText(selectedActivity.getName());
        noteInput.setText(selectedActivity.getNotes());

        String formattedTime = DateTimeUtil.formatDuration(requireActivity(), selectedActivity.getDuration());

        durationMinutes = selectedActivity.getDuration();
        durationText.setText(formattedTime);

        intensity = selectedActivity.getIntensity();
        // An intensity that matches no option selects index 0.
        intensitySpinner.setSelection(indexOfOption(selectedActivity.getIntensity(), intensityOptions));

        adjustFieldPadding();
    }
}
