/*
 * Manual blood-pressure entry form that turns typed or picked readings into a saved record. Text
 * watchers, focus handlers and the number picker keep the systolic, diastolic and pulse ints in
 * step with the inputs, using -1 for an empty field, and the save button is enabled once systolic
 * and diastolic are both set. With a BP uuid argument, the form first loads that entry through the
 * activity-scoped RecordingBPViewModel and fills itself from it. Saving builds the item and runs
 * the BpRepository pipeline on an io thread. On success or error alike, it then broadcasts a
 * streak update, opens BpDetailActivity and finishes the host activity.
 */
package com.evdabex.aliveecg;

import app.attrs.StringIds;
import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.dialog2.MaxTimePickerDialog;
import app.dialog2.NumberPickerDialog;
import app.repository.BpRepository;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import analytics.Resource;
import analytics.ViewUtils2;

import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.prefs.TimeOfDayPreference;
import com.evdabex.aliveecg.presenter.bp.BpDetailActivity;
import com.evdabex.aliveecg.presenter.bp.RecordingBPViewModel;
import com.evdabex.data.BpPostItem;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger2;

/**
 * Implements the date, time and number picker listeners itself, so each picker reports straight
 * back into the fields below, followed by refreshViews.
 */
public class BloodPressureEntryFragment extends Fragment implements
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        NumberPickerDialog.NumberPickerListener {

    /**
     * Contract the host activity must implement, enforced in onAttach; in this class only
     * connectDevice and disconnectDevice are called, from the Bluetooth button, and connectDevice
     * has an empty default body.
     */
    public interface Callback {
        void disconnectDevice();

        void onEntriesSaved(List<String> clientUuids);

        void onIxdadexDeviceSelected(IxdadexDeviceEntry deviceEntry);

        default void connectDevice() {

        }

        void onMeasurementCancelled();
    }

    /**
     * Set in onAttach and nulled in onDetach; save() and the Bluetooth button check it and do
     * nothing while it is null.
     */
    private Callback callback;

    /**
     * Readings as whole numbers, with -1 meaning the field is empty; pulse may stay -1 when
     * saving, and is then written into the item as -1.
     */
    private int systolic = -1;
    private int diastolic = -1;
    private int pulse = -1;
    /**
     * Becomes true when the arguments carry a BP uuid; buildBpItem then edits the loaded bpItem in
     * place instead of creating a new one.
     */
    private boolean editingExisting = false;
    private BpDatabaseItem bpItem = null;

    /**
     * The running save pipeline; once it is disposed in onStop, neither onSaveSuccess nor
     * onSaveError is called.
     */
    private Disposable saveSubscription;
    private String note;
    /**
     * Recording time, seeded from the view model's selected date, changed only by the date and
     * time pickers, and kept across recreation as millis under "rec date".
     */
    private DateTime dateTime;
    /**
     * Covers loading an existing entry; kept apart from progressDialog, which covers saving, so
     * each can be dismissed on its own.
     */
    private ProgressDialog loadingDialog;
    RecordingBPViewModel viewModel;


    EditText systolicInput;
    EditText diastolicInput;
    TextView dateView;
    TextView timeView;
    EditText noteInput;
    EditText pulseInput;
    Button saveButton;
    Button bluetoothButton;
    Button systolicClearButton;
    Button diastolicClearButton;
    Button pulseClearButton;
    ProgressDialog progressDialog;

    /**
     * Reads the note, shows a non-cancelable progress dialog and starts saveBp. The dialog is
     * created once and then reused; when it already exists, it is dismissed and shown again.
     */
    private void save() {
        if (callback != null) {
            AnalyticsTracker.trackEvent("BP new manual measurement");

            // systolic and diastolic will already be set by listeners
            note = noteInput.getText().toString();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity(), ThemeStyleIds.themeStyleP);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(StringIds.stringIdSaving));
                progressDialog.setCancelable(false);
            } else {
                progressDialog.dismiss();
            }

            progressDialog.show();

            saveBp();
        }
    }

    /**
     * Nulling the field after dismissal makes repeat calls, including the one inside showLoading,
     * do nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The three focus handlers show at most the focused field's clear button: gaining focus hides
     * the other two and shows its own only when the field has text, and losing focus hides it.
     */
    @SuppressWarnings("unused")
    private void onSystolicFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ViewUtils2.setGone(diastolicClearButton);
            ViewUtils2.setGone(pulseClearButton);

            if (!TextUtils.isEmpty(systolicInput.getText())) {
                ViewUtils2.setVisible(systolicClearButton);
            }
        } else {
            ViewUtils2.setGone(systolicClearButton);
        }
    }

    @SuppressWarnings("unused")
    private void onDiastolicFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ViewUtils2.setGone(systolicClearButton);
            ViewUtils2.setGone(pulseClearButton);

            if (!TextUtils.isEmpty(diastolicInput.getText())) {
                ViewUtils2.setVisible(diastolicClearButton);
            }
        } else {
            ViewUtils2.setGone(diastolicClearButton);
        }
    }

    @SuppressWarnings("unused")
    private void onPulseFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ViewUtils2.setGone(diastolicClearButton);
            ViewUtils2.setGone(systolicClearButton);

            if (!TextUtils.isEmpty(pulseInput.getText())) {
                ViewUtils2.setVisible(pulseClearButton);
            }
        } else {
            ViewUtils2.setGone(pulseClearButton);
        }
    }

    /**
     * Key listener for the note field: returning true for Enter consumes it, so Enter never edits
     * the note, while every other key is left to the field.
     */
    @SuppressWarnings("unused")
    private static boolean isEnterKey(View view, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Touch listener for the root view that reports every touch reaching it as handled, so touches
     * on empty parts of the form go no further.
     */
    @SuppressWarnings("unused")
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Runs on the main thread with the uuid list from the pipeline, marks the shared view model's
     * save as complete, then leaves the screen.
     */
    private void onSaveSuccess(BpDatabaseItem bpItem, List<String> uuidList) throws Exception {
        Logger2.d("Saved BP at URI: %s", String.valueOf(uuidList));
        viewModel.setSaveComplete(Boolean.TRUE);

        progressDialog.dismiss();
        finishWithResult(bpItem);
    }

    /**
     * An error leaves the screen the same way as success; the only differences are the log line
     * and saveComplete set to FALSE instead of TRUE.
     */
    private void onSaveError(BpDatabaseItem bpItem, Throwable t) throws Exception {
        Logger2.i(t, "Error submitting BP entry");

        viewModel.setSaveComplete(Boolean.FALSE);
        progressDialog.dismiss();
        finishWithResult(bpItem);
    }

    /**
     * Sends a local "streak_update" broadcast, opens the detail screen for the item and finishes
     * the host activity; requireContext and requireActivity throw if the fragment is no longer
     * attached.
     */
    private void finishWithResult(BpDatabaseItem bpItem) {
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("streak_update"));
        BpDetailActivity.launch(requireContext(), bpItem);
        requireActivity().finish();
    }

    /**
     * Every status first dismisses any loading dialog; SUCCESS fills the form, LOADING shows a
     * fresh loading dialog, and any other status leaves the form unchanged.
     */
    private void onBpLoadState(Resource<BpDatabaseItem> resource) {
        dismissLoadingDialog();

        switch (resource.getStatus()) {
            case SUCCESS:
                // requireNonNull throws if a SUCCESS resource carries no data.
                BpDatabaseItem bpItem = Objects.requireNonNull(resource.getData());
                populateFields(bpItem);
                break;

            case LOADING:
                showLoading(StringIds.stringIdLoading);
                break;

            default:
                break;
        }
    }

    /**
     * Keeps diastolic in step with its field: empty text stores -1 and hides the clear button,
     * otherwise the text is parsed and the clear button shown only while the field has focus; it
     * ends by re-evaluating the save button.
     */
    private void onDiastolicTextChanged(Editable editable) {
        if (editable == null) {
            return;
        }

        final String text = editable.toString();
        if (editable.length() == 0) {
            diastolic = -1;
            ViewUtils2.setGone(diastolicClearButton);
        } else {
            diastolic = Integer.parseInt(text);

            if (diastolicInput.hasFocus()) {
                ViewUtils2.setVisible(diastolicClearButton);
            }
        }
        updateSaveButton();
    }

    /**
     * Same pattern as the diastolic handler, but it leaves the save button alone, because pulse
     * plays no part in enabling save.
     */
    private void onPulseTextChanged(Editable editable) {
        if (editable == null) {
            return;
        }

        final String text = editable.toString();
        if (editable.length() == 0) {
            pulse = -1;
            ViewUtils2.setGone(pulseClearButton);
        } else {
            pulse = Integer.parseInt(text);

            if (pulseInput.hasFocus()) {
                ViewUtils2.setVisible(pulseClearButton);
            }
        }
    }

    private void onSystolicTextChanged(Editable editable) {
        if (editable == null) { return; }

        final String text = editable.toString();
        if (editable.length() == 0) {
            systolic = -1;
            ViewUtils2.setGone(systolicClearButton);
        } else {
            systolic = Integer.parseInt(text);

            if (systolicInput.hasFocus()) {
                ViewUtils2.setVisible(systolicClearButton);
            }
        }
        updateSaveButton();
    }

    /**
     * In edit mode, the loaded item is changed in place, marked dirty and given source "Manual",
     * with the time stored as a UTC timestamp string plus an offset taken from dateTime. Otherwise
     * a new item is made and kept in bpItem. Ints become floats, so 120 is stored as 120.0.
     */
    private BpDatabaseItem buildBpItem() {
        if (editingExisting && bpItem != null) {
            bpItem.setSystolic((float) systolic);
            bpItem.setDiastolic((float) diastolic);
            bpItem.setPulse((float) pulse);
            bpItem.setNote(note);
            bpItem.setRecordedAt(DateTimeUtil.formatUtcTimestamp(dateTime.getMillis()));
            bpItem.setRecordedAtOffset(DateTimeUtil.offsetSeconds(dateTime));
            bpItem.setSource("Manual");

            bpItem.setDirty(true);
        } else {
            bpItem = new BpDatabaseItem(systolic, diastolic, pulse, note, dateTime, "Manual");
        }

        return bpItem;
    }

    /**
     * The label doubles as the connection state: Connect while no transfer runs and Disconnect
     * during one. The Bluetooth click handler reads this label back to pick the callback.
     */
    private void updateBluetoothButton() {
        IxdadexDeviceManager omDevMgr = IxdadexDeviceManager.getInstance();
        bluetoothButton.setText(getString(!omDevMgr.isTransferring() ?
                StringIds.stringIdConnect : StringIds.stringIdDisconnect));
    }

    /**
     * Replaces any earlier loading dialog, so only one is held at a time.
     */
    private void showLoading(int stringId) {
        dismissLoadingDialog();
        loadingDialog = AppUtils.showProgressDialog(requireContext(), stringId);
    }

    /**
     * The item passes through mapDirty and is written to the database, then is turned into a
     * BpPostItem for uploadAndMap, passed through mapClean, written again, handed to
     * applyGfitUpload and reduced to its client uuid. The first write comes before the upload
     * step, so it has already happened if that step fails. Work runs on the io scheduler and both
     * handlers run on the main thread.
     */
    private void saveBp() {
        final BpDatabaseItem bpItem = buildBpItem();

        saveSubscription = Flowable.just(bpItem)
                .compose(BpRepository.BpSyncHelper::mapDirty)
                .doOnNext(BpRepository.getInstance(getActivity())::writeDb)
                .map(BpPostItem::new)
                .compose(BpRepository.BpSyncHelper::uploadAndMap)
                .compose(BpRepository.BpSyncHelper::mapClean)
                .doOnNext(BpRepository.getInstance(getActivity())::writeDb)
                .compose(BpRepository.getInstance(getActivity())::applyGfitUpload)
                .map(BpDatabaseItem::getClientUuid)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uuidList -> onSaveSuccess(bpItem, uuidList),
                        throwable -> onSaveError(bpItem, throwable));
     }

    /**
     * Only systolic and diastolic are checked; for example, 120 with diastolic -1 keeps the button
     * disabled whatever the pulse holds.
     */
    private void updateSaveButton() {
        saveButton.setEnabled(systolic != -1 && diastolic != -1);
    }

    /**
     * Copies a loaded item into the fields; float readings are truncated, so 119.7 becomes 119,
     * and a stored pulse of 0 is treated as missing and shown as an empty field.
     */
    private void populateFields(BpDatabaseItem bpItem) {
        this.bpItem = bpItem;
        systolic = (int)bpItem.getSystolic();
        diastolic = (int)bpItem.getDiastolic();
        pulse = bpItem.getPulse() != 0 ? (int)bpItem.getPulse() : -1;
        note = bpItem.getNote();
        dateTime = bpItem.getDateTime();

        // refreshViews does not write the note, so it is set here.
        noteInput.setText(note);
        refreshViews();
    }

    /**
     * Writes the ints back into the views; each setText fires that field's text watcher, which
     * parses the same number again, so the ints stay unchanged, and it ends with updateSaveButton.
     */
    @SuppressWarnings("ConstantConditions")
    private void refreshViews() {
        if (systolic != -1) {
            systolicInput.setText(String.valueOf(systolic));
        } else {
            systolicInput.setText("");
        }
        if (diastolic != -1) {
            diastolicInput.setText(String.valueOf(diastolic));
        } else {
            diastolicInput.setText("");
        }
        if (pulse != -1) {
            pulseInput.setText(String.valueOf(pulse));
        } else {
            pulseInput.setText("");
        }

        dateView.setText(DateTimeUtil.formatLocalDate(dateTime));
        // The time is printed in 24-hour or 12-hour form, following the device setting.
        final DateTimeFormatter formatter = DateFormat.is24HourFormat(requireContext()) ?
                TimeOfDayPreference.TIME_FORMAT_24H : TimeOfDayPreference.TIME_FORMAT_12H;
        timeView.setText(formatter.print(dateTime));

        updateSaveButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh start takes the date from the view model; after recreation, only systolic,
        // diastolic and the date come from the bundle, and pulse is not restored here.
        if (savedInstanceState == null) {
            this.dateTime = viewModel.getSelectedDate();
        } else {
            this.systolic = savedInstanceState.getInt("systolic", -1);
            this.diastolic = savedInstanceState.getInt("diastolic", -1);
            // new DateTime(long) rebuilds the saved instant in the default time zone.
            this.dateTime = new DateTime(savedInstanceState.getLong("rec date"));
        }

        refreshViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement Callback.
        if (!(context instanceof BloodPressureEntryFragment.Callback)) {
            throw new IllegalArgumentException("The host of this fragment must implement BloodPressureFragmentCallback");
        }
        this.callback = (BloodPressureEntryFragment.Callback) context;

        // The view model is scoped to the activity, so it is shared with anything else that
        // activity hosts and outlives this fragment's recreation.
        viewModel = new ViewModelProvider(requireActivity()).get(RecordingBPViewModel.class);
        dateTime = viewModel.getSelectedDate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackEvent("BP Manual entry presented");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds2.layoutBloodPressureEntry, container, false);
        systolicInput = rootView.findViewById(ResourceIds.idSystolicInput);
        diastolicInput = rootView.findViewById(ResourceIds.idDiastolicInput);
        dateView = rootView.findViewById(ResourceIds.idDateView);
        timeView = rootView.findViewById(ResourceIds.idTimeView);
        noteInput = rootView.findViewById(ResourceIds.idNoteInput);
        pulseInput = rootView.findViewById(ResourceIds.idPulseInput);
        saveButton = rootView.findViewById(ResourceIds.idSaveButton);
        bluetoothButton = rootView.findViewById(ResourceIds.idBluetoothButton);
        diastolicClearButton = rootView.findViewById(ResourceIds.idDiastolicClearButton);
        systolicClearButton = rootView.findViewById(ResourceIds.idSystolicClearButton);
        pulseClearButton = rootView.findViewById(ResourceIds.idPulseClearButton);

        systolicInput.requestFocus();

        Bundle args = getArguments();
        // A BP uuid argument switches to edit mode; the observer is tied to the view lifecycle and
        // registered before loadBpItem starts, and onBpLoadState fills the form when loading
        // succeeds.
        if (args != null && args.containsKey("intent_key_bp_uuid")) {
            editingExisting = true;
            String bpUuid = args.getString("intent_key_bp_uuid");
            viewModel.getBpItemState().observe(getViewLifecycleOwner(), this::onBpLoadState);
            viewModel.loadBpItem(bpUuid);
        }

        updateBluetoothButton();

        // SELECT DATE
        dateView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Joda months run from 1 to 12 and the picker's from 0 to 11, hence the -1 here
                // and the +1 in onDateSet. For example, March is 3 here, 2 in the picker, and 3
                // again after selection. Dates after now cannot be chosen.
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), BloodPressureEntryFragment.this,
                        dateTime.getYear(), dateTime.getMonthOfYear()-1, dateTime.getDayOfMonth());
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
                datePicker.show();
            }
        });

        // SELECT TIME
        timeView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Opens at the selected hour and minute in the device's 12 or 24 hour mode; the
                // cap passed is the instant currently held in dateTime.
                new MaxTimePickerDialog(getActivity(), ThemeStyleIds.themeStyleR,
                        BloodPressureEntryFragment.this,
                        dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), DateFormat.is24HourFormat(requireContext()))
                        .setMaxTimeMillis(dateTime.getMillis()).show();
            }
        });

        // SAVE / SUBMIT
        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                save();
            }
        });

        bluetoothButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                if (callback != null) {
                    // Picks the action from the label set by updateBluetoothButton, compared
                    // case-insensitively with the Connect string.
                    if (bluetoothButton.getText().toString().equalsIgnoreCase(
                            getString(StringIds.stringIdConnect))) {
                        callback.connectDevice();
                    } else {
                        callback.disconnectDevice();
                    }
                }
            }
        });

        // Closing finishes the host activity without saving anything.
        rootView.findViewById(ResourceIds.idCloseButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                requireActivity().finish();
            }
        });

        diastolicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) { onDiastolicTextChanged(s); }
        });

        systolicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) { onSystolicTextChanged(s); }
        });

        pulseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) { onPulseTextChanged(s); }
        });

        systolicInput.setOnFocusChangeListener(this::onSystolicFocusChange);
        diastolicInput.setOnFocusChangeListener(this::onDiastolicFocusChange);
        pulseInput.setOnFocusChangeListener(this::onPulseFocusChange);

        // Clearing the Editable fires the field's text watcher, which resets the value to -1 and
        // hides this button.
        diastolicClearButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                diastolicInput.getText().clear();
            }
        });
        systolicClearButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                systolicInput.getText().clear();
            }
        });

        pulseClearButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                pulseInput.getText().clear();
            }
        });

        noteInput.setOnKeyListener(BloodPressureEntryFragment::isEnterKey);
        rootView.setOnTouchListener(BloodPressureEntryFragment::consumeTouch);

        // checkSaveComplete runs before the observer is added; the Bluetooth button is visible
        // only while saveComplete is true and gone otherwise.
        viewModel.checkSaveComplete();
        viewModel.saveComplete.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean transferComplete)  {

                if (transferComplete) {
                    bluetoothButton.setVisibility(View.VISIBLE);
                } else {
                    bluetoothButton.setVisibility(View.GONE);
                }

            }

        });

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Sets year, month and day, shifting the month back to the 1 to 12 range, then converts
        // the result to the default time zone.
        this.dateTime = dateTime.withYear(year).withMonthOfYear(month + 1).withDayOfMonth(day).toDateTime(DateTimeZone.getDefault());
        refreshViews();
    }

    @Override
    public void onDetach() {
        // Once detached, save() and the Bluetooth button no longer reach the host.
        this.callback = null;

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only systolic, diastolic and the date go into the bundle; pulse and note are not saved
        // here.
        outState.putInt("systolic", systolic);
        outState.putInt("diastolic", diastolic);
        outState.putLong("rec date", dateTime.getMillis());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Stopping the fragment ends a save still in progress, so its handlers never run after
        // this.
        if (saveSubscription != null && !saveSubscription.isDisposed()) {
            saveSubscription.dispose();
        }
        super.onStop();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Changes only the hour and minute; the date and the seconds are kept.
        this.dateTime = dateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute).toDateTime(DateTimeZone.getDefault());
        refreshViews();
    }

    @Override
    public void onValueSelected(String value, NumberPickerDialog.ItemType type) {
        // Picker values are parsed as integers; other item types change nothing but still refresh
        // the views.
        if (type == NumberPickerDialog.ItemType.BLOOD_PRESSURE_SYSTOLIC) {
            this.systolic = Integer.parseInt(value);
        } else if (type == NumberPickerDialog.ItemType.BLOOD_PRESSURE_DIASTOLIC) {
            this.diastolic = Integer.parseInt(value);
        } else if (type == NumberPickerDialog.ItemType.HEART_RATE) {
            this.pulse = Integer.parseInt(value);
        }
        refreshViews();
    }
}
