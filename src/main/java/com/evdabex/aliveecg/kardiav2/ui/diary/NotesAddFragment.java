/*
 * A form for adding a note with a title, a description and a date and time, saved through
 * NotesRepository. Text watchers mark a field that becomes empty with its counter, clear icon and
 * error background, and set the save button from that field. saveNote checks both fields again
 * before pushing a one-element list. A working Calendar, seeded from the shared NotesViewModel's
 * selected date, is moved by the date and time pickers. Each pick goes both to
 * DateTimeFormatterViewModel, whose LiveData texts fill the labels, and to the selected date used
 * when saving.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.utils.AppUtils;
import logging.Logger2;
import app.repository.NotesRepository;
import app.dialog2.MaxTimePickerDialog;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.DateTimeFormatterViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.NotesViewModel;
import com.evdabex.data.models.Notes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class NotesAddFragment extends Fragment  {


    Button saveButton;
    EditText titleEdit;
    TextView titleCounterView;
    ImageView titleClearIcon;
    EditText descriptionEdit;
    TextView descriptionCounterView;
    ImageView descriptionClearIcon;

    private RelativeLayout titleLayout;
    private RelativeLayout descriptionLayout;

    View dateButtonView;
    View timeButtonView;

    private TextView dateLabel;
    private TextView timeLabel;

    private Disposable saveSubscription;

    private NotesViewModel notesViewModel;
    private DateTimeFormatterViewModel formatterViewModel;

    /**
     * Updated by the watchers. Only the zero test is used, to choose the error state.
     */
    private int titleLength = 0;
    private int descriptionLength = 0;

    /**
     * Working calendar: starts at construction time, or at the shared selected date once the view
     * is created, and is moved by each date or time pick.
     * Seconds and milliseconds stay at their construction values.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * These are snapshots taken when the fragment is constructed. The pickers always open at these
     * values, not at the selected date or an earlier pick.
     */
    private final int YEAR = calendar.get(Calendar.YEAR);
    private final int MONTH = calendar.get(Calendar.MONTH);
    private final int DAY = calendar.get(Calendar.DAY_OF_MONTH);
    private final int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
    private final int MINUTE = calendar.get(Calendar.MINUTE);

    private void bindDescriptionWatcher() {

        // The length is read in onTextChanged so the error state follows every edit, including
        // deleting all the text.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descriptionLength = s.length();
                setFieldErrorState(descriptionLayout, descriptionCounterView, descriptionClearIcon, descriptionLength == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Gaining focus opens the soft keyboard for this field; losing focus does nothing.
        descriptionEdit.setOnFocusChangeListener((v, hasFocus) -> onDescriptionFocusChange(v, hasFocus));

    }

    private void bindTitleWatcher() {
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleLength = s.length();
                setFieldErrorState(titleLayout, titleCounterView, titleClearIcon, titleLength == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        titleEdit.setOnFocusChangeListener((v, hasFocus) -> onTitleFocusChange(v, hasFocus));

    }

    private void onDescriptionFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            AppUtils.showKeyboard(descriptionEdit);
        }
    }

    private void onTitleFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            AppUtils.showKeyboard(titleEdit);
        }
    }

    /**
     * Success closes the form; an error keeps it open so the note can be saved again.
     */
    private void onSaveSuccess()throws Exception{
        if(getActivity() != null) {
            // Leaves the form through the host activity's back handling instead of the nav
            // controller.
            getActivity().onBackPressed();
        }
    }

    private void onSaveError(Throwable error) throws Exception {
        // Only logs the error. The fields, the error markers and the save button stay as they
        // were.
        Logger2.forTag("EvdaBexREST").log("NotesAddFragment:onSaveNotes save failed=%s", error);
    }

    private void setDateLabelText(String dateText) {
        dateLabel.setText(dateText);

    }
    private void setTimeLabelText(String timeText) {
        timeLabel.setText(timeText);
    }


    private void onDatePicked(DatePicker datePicker, int year, int month, int day) {
        // month is zero-based, like Calendar.MONTH. Hour and minute are kept, so picking 5 March
        // after a 14:30 time pick gives 5 March 14:30.
        calendar.set(year, month, day);
        formatterViewModel.updateDate(calendar.getTime());
        // Keeping the shared selected date in step means saveNote records the picked moment.
        notesViewModel.setSelectedDate(new DateTime(calendar.getTime()));
    }

    private void onTimePicked(TimePicker timePicker, int hour, int minute) {
        // Only hour and minute change and the date is kept. For example, 5 March plus a 09:15 pick
        // gives 5 March 09:15.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        formatterViewModel.updateTime(calendar.getTime());
        notesViewModel.setSelectedDate(new DateTime(calendar.getTime()));
    }

    // Shows or hides the field's error markers and disables saving while a field is in error
    private void setFieldErrorState(RelativeLayout layout, TextView counter, ImageView icon, boolean hasError) {
        // Each call sets the save button from its own field only. Filling one field re-enables
        // save while the other is still empty, and saveNote's own checks catch that case.
        if(hasError) {
            counter.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            layout.setBackgroundResource(DrawableResources.drawableUpperS);
            saveButton.setEnabled(false);
        } else {
            counter.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            layout.setBackgroundResource(DrawableResources.drawableUpperT);
            saveButton.setEnabled(true);
        }
    }



    public NotesAddFragment() {

    }

    public void navigateBack() {
        requireActivity().onBackPressed();
    }

    void saveNote() {
        // Both fields are checked from their current text, because the watchers fire only on edits
        // and an untouched form never triggers them.
        if(TextUtils.isEmpty(titleEdit.getText().toString()) && TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            setFieldErrorState(titleLayout, titleCounterView, titleClearIcon, true);
            setFieldErrorState(descriptionLayout, descriptionCounterView, descriptionClearIcon, true);
        } else if(TextUtils.isEmpty(titleEdit.getText().toString())) {
            setFieldErrorState(titleLayout, titleCounterView, titleClearIcon, true);
        } else if(TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            setFieldErrorState(descriptionLayout, descriptionCounterView, descriptionClearIcon, true);
        } else {
            // pushNotesWithFallback takes a list, so the single note is wrapped in one. Its time
            // is the shared selected date, which may still be the one the activity set.
            List<Notes> test = new ArrayList<>();
            test.add(new Notes(
                    titleEdit.getText().toString(),
                    descriptionEdit.getText().toString(),
                    notesViewModel.getSelectedDate()
            ));

            Logger2.forTag("EvdaBexREST").log("NotesAddFragment:onSaveNotes save note=%s", test.get(0));
            NotesRepository repo = NotesRepository.getInstance(AliveECGApp.getAppContext());
            // Results arrive on the main thread because onSaveSuccess works with the activity. The
            // Disposable is kept so onDestroy can cancel it.
            saveSubscription = repo.pushNotesWithFallback(test)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onSaveSuccess,
                            this::onSaveError);
        }
    }

    void showDatePicker() {
        DatePickerDialog.OnDateSetListener listener = this::onDatePicked;

        DatePickerDialog datePickerDialog = new DatePickerDialog(this.requireActivity(), ThemeStyleIds.themeStyleD, listener, YEAR, MONTH, DAY);
        // Days after today cannot be picked. The limit is the moment the dialog opens.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    void showTimePicker() {
        TimePickerDialog.OnTimeSetListener listener = this::onTimePicked;
        // Uses the device's 24-hour setting. The working calendar is passed to setMaxTime before
        // the dialog is shown.
        MaxTimePickerDialog timePickerDialog = new MaxTimePickerDialog(getActivity(), ThemeStyleIds.themeStyleR, listener, HOUR, MINUTE, DateFormat.is24HourFormat(requireContext()));
        timePickerDialog.setMaxTime(calendar).show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.u4, parent, false);

        dateButtonView = view.findViewById(ResourceIds.Dd);
        timeButtonView = view.findViewById(ResourceIds.nK);
        titleEdit = view.findViewById(ResourceIds.hA);
        titleCounterView = view.findViewById(ResourceIds.jA);
        titleClearIcon = view.findViewById(ResourceIds.kA);
        descriptionEdit = view.findViewById(ResourceIds.dA);
        descriptionCounterView = view.findViewById(ResourceIds.fA);
        descriptionClearIcon = view.findViewById(ResourceIds.gA);
        saveButton = view.findViewById(ResourceIds.mF);
        descriptionLayout = view.findViewById(ResourceIds.Nz);
        titleLayout = view.findViewById(ResourceIds.Sz);

        view.findViewById(ResourceIds.a7).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                navigateBack();
            }
        });

        view.findViewById(ResourceIds.mF).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                saveNote();
            }
        });

        view.findViewById(ResourceIds.nK).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showTimePicker();
            }
        });

        view.findViewById(ResourceIds.Dd).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showDatePicker();
            }
        });

        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        notesViewModel = viewModelProvider.get(NotesViewModel.class);
        formatterViewModel = viewModelProvider.get(DateTimeFormatterViewModel.class);

        // Both buttons use the same item ids inside their own views. aC gets a fixed caption, and
        // bC gets the changing value through the observers.
        TextView dateTextView = dateButtonView.findViewById(ResourceIds.aC);
        TextView timeTextView = timeButtonView.findViewById(ResourceIds.aC);
        dateLabel = dateButtonView.findViewById(ResourceIds.bC);
        timeLabel = timeButtonView.findViewById(ResourceIds.bC);

        dateTextView.setText(getString(StringResources.F));
        timeTextView.setText(getString(StringResources.K));

        bindTitleWatcher();
        bindDescriptionWatcher();

        // The calendar moves to the shared selected date when one exists, so the labels show that
        // date and not the construction time.
        DateTime selectedDate = notesViewModel.getSelectedDate();
        if(selectedDate != null) {
            calendar.setTime(selectedDate.toDate());
        }

        // These updates give the LiveData its first values. The observers added in onViewCreated
        // receive them on registration.
        formatterViewModel.updateDate(calendar.getTime());
        formatterViewModel.updateTime(calendar.getTime());

        return view;
    }

    @Override
    public void onDestroy() {
        // Disposing the subscription keeps a late success from calling onBackPressed after the
        // fragment is destroyed.
        if(saveSubscription != null && !saveSubscription.isDisposed()) {
            saveSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle stops the updates with the view, while the
        // activity-scoped view model lives on.
        formatterViewModel.getDateText().observe(getViewLifecycleOwner(), this::setDateLabelText);
        formatterViewModel.getTimeText().observe(getViewLifecycleOwner(), this::setTimeLabelText);
    }
}
