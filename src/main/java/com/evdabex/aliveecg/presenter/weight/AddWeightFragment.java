/*
 * Lets the user enter a new body weight or edit a stored one, shows the BMI worked out from it and
 * the profile height, and saves it. The weight field's text watcher is the single place that turns
 * typed text into weightKg and the BMI display, so every code path that sets a weight writes the
 * field and lets the watcher follow. Starting values come from saved state, from the profile, or
 * from an item looked up by client uuid in the shared WeightViewModel. Saving stores the item
 * locally first, then leaves the screen while upload and the profile update finish in the
 * background. Google Fit is read on creation to show how long ago the last weighing was, and is
 * written on save when permissions exist.
 */
package com.evdabex.aliveecg.presenter.weight;

import plurals.PluralResources;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;
import app.util2.GoogleFitRepository;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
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
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.dialog2.MaxTimePickerDialog;
import app.repository.WeightRepository;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ChoiceDialogFragment;
import com.evdabex.aliveecg.ColorResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.LayoutResources;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.StyleResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.viewholder.WeightViewModel;
import com.evdabex.aliveecg.prefs.TimeOfDayPreference;
import com.evdabex.data.models.RecordingType;
import com.evdabex.data.models.WeightItem;
import com.evdabex.onboarding.MainActivityViewModel;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.DecimalInputFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Add/edit weight fragment.
 */
public class AddWeightFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
	/**
	 * Weight in kilograms whatever the display units are; set by the text watcher from the field,
	 * and it is the value that is saved and kept in instance state.
	 */
	private float weightKg;
	private float height;
	/**
	 * Instant of the reading; date and time pickers change it, and saveWeight stores it as UTC
	 * plus an offset.
	 */
	private DateTime selectedDateTime;
    private View connectPromptView;
	private View noDataView;
    private Group dataGroup;
	private View bmiColorView;
	private EditText weightField;
	private EditText notesField;
	private String notes;
	private Button saveButton;
	private TextView bmiRangeView;
	private TextView bmiValueView;
	private TextView bmiCategoryView;
	private TextView sourceView;
	private TextView dateView;
	private TextView timeView;
	private ImageView statusIcon;
	private TextView statusText;
	private MainActivityViewModel mainViewModel;
    private WeightViewModel weightViewModel;
	/**
	 * Local save in flight; onPause disposes it so the save callbacks do not run on a paused
	 * fragment.
	 */
	private Disposable subscription;


	/**
	 * Fills the screen from a stored item; called when the looked-up item arrives. Writing
	 * weightField fires the text watcher, which recomputes weightKg from the rounded text, so the
	 * shown BMI is then recomputed with the current profile height.
	 */
	private void showWeightItem(WeightItem item)
	{
		float bmi = item.calculateBmi();
		boolean isMetric = AppPreferencesActivity.isMetricUnits();
		float weight = item.getWeightKg();

		notes = item.getNotes();
		bmiColorView.setBackgroundResource(WeightItem.colorForBmi(bmi));
		notesField.setText(notes);
		bmiCategoryView.setText(WeightItem.findingForBmi(getResources(), bmi));
		bmiValueView.setText(String.format(java.util.Locale.getDefault(), "%.1f", bmi));

		selectedDateTime = item.getDateTime();
		dateView.setText(DateTimeUtil.formatDate(item.getDateTime()));
		timeView.setText((DateFormat.is24HourFormat(requireContext()) ? TimeOfDayPreference.TIME_FORMAT_24H : TimeOfDayPreference.TIME_FORMAT_12H)
				.print(item.getDateTime()));

		if (isMetric)
		{
			weightField.setText(String.format(Locale.ENGLISH, "%.1f", weight));
		}
		else
		{
			// Kilograms to pounds, e.g. 70 kg / 0.453592 is 154.3 lb; Locale.ENGLISH keeps a dot
			// as the decimal mark so Float.parseFloat in the watcher can read it back.
			weightField.setText(String.format(Locale.ENGLISH, "%.1f", weight / 0.453592f));
		}
	}

	private String buildSourceText()
	{
		if (AppPreferencesActivity.isMetricUnits())
		{
			return getString(StringResources.weight_units_format, getString(StringResources.units_kg));
		}
		else
		{

			return getString(StringResources.weight_units_format, getString(StringResources.units_lb));
		}

	}


	/**
	 * Runs after onCreateView, so the views and weightViewModel it uses are already set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The height comes first, so the start weight's BMI, worked out as the field is written, uses it.
		height = new UserProfile().load2().height;
		// restore the saved state, or start from the weight in the user profile
		if (savedInstanceState != null)
		{
			// Keys match onSaveInstanceState; a missing weight falls back to 70 kg.
			selectedDateTime = new DateTime(savedInstanceState.getLong("rec date"));
			showWeight(savedInstanceState.getFloat("weight", 70), true);
		}
		else
		{
			selectedDateTime = weightViewModel.getSelectedDate();
			UserProfile profile = new UserProfile().load2();
			float weight = profile.weight;
			// A profile without a weight (zero or negative) starts the field at 70 kg.
			if (weight <= 0) weight = 70f;
			showWeight(weight, true);
		}
	}


	private void onItemLoaded(WeightItem item)
	{
		showWeightItem(item);
	}

	/**
	 * Only a completed, successful read with more than one bucket shows the time since the last
	 * weighing; a single bucket or none shows the no-data state, and failed or incomplete reads
	 * are only logged, leaving the status views as they were.
	 */
	private void onWeightRead(Task<DataReadResponse> task)
	{
		if (task.isComplete())
		{
			if (task.isSuccessful())
			{
				DataReadResponse dataReadResponse = task.getResult();
				final List<Bucket> buckets = dataReadResponse.getBuckets();
				if (buckets != null && buckets.size() > 1)
				{
					Logger2.debug("GoogleFit: readWeightFromGFit buckets-%s", buckets);
					showLastWeighedAge(buckets);
				}
				else
				{
					showNoData();
				}
			}
			else
			{
				Logger2.warn("GoogleFit: weight read is not successful result -%s", task);
			}
		}
		else
		{
			Logger2.warn("GoogleFit: weight read is not complete result -%s", task);
		}
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	/**
	 * Looks up views, wires the controls and starts the Google Fit read; the start weight itself
	 * is written later in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutResources.fragment_add_weight, container, false);

		// setup the shared activity view model
		mainViewModel = new ViewModelProvider(requireActivity())
				.get(MainActivityViewModel.class);

        weightViewModel = new ViewModelProvider(requireActivity())
               .get(WeightViewModel.class);

		weightField = (EditText) view.findViewById(IdResources.wd_et);
		bmiRangeView = (TextView) view.findViewById(IdResources.bmi_range_tv);
		bmiValueView = (TextView) view.findViewById(IdResources.bmi_value_tv);
		bmiCategoryView = (TextView) view.findViewById(IdResources.bmi_category_tv);
		connectPromptView = view.findViewById(IdResources.connect_tv);
		dataGroup = view.findViewById(IdResources.data_group);
        bmiColorView = view.findViewById(IdResources.bmiColorView);
		notesField = (EditText) view.findViewById(IdResources.notes_et);
		noDataView = view.findViewById(IdResources.no_data_ll);
		statusText = (TextView) view.findViewById(IdResources.status_tv);
		statusIcon = (ImageView) view.findViewById(IdResources.status_iv);
		dateView = (TextView) view.findViewById(IdResources.date_tv);
		timeView = (TextView) view.findViewById(IdResources.time_tv);
		saveButton = (Button) view.findViewById(IdResources.save_button);
		sourceView = view.findViewById(IdResources.source_tv);

		// check if we came here to edit/view an existing item
		if (getArguments() != null)
		{
			String clientUuid = (getArguments().getString("client uuid"));
			if (!TextUtils.isEmpty(clientUuid))
			{
                // The observer fires once the view lifecycle is started, which is after
                // onActivityCreated, so a found item replaces the default weight and date written
                // there.
                weightViewModel.lookup(clientUuid);
		        weightViewModel.getWeightItems().observe(getViewLifecycleOwner(), this::onItemLoaded);
            }
		}

		// Set here too so updateDateTimeText has a value before onActivityCreated runs.
		selectedDateTime = weightViewModel.getSelectedDate();
		updateDateTimeText();
		view.findViewById(IdResources.cancel_button).setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View v)
			{
				requireActivity().finish();
			}
		});

		view.findViewById(IdResources.connect_tv).setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View v)
			{
				new ConnectDialogFragment().show(getChildFragmentManager(), "connect");
			}
		});


		weightField.setFilters(new InputFilter[]{new DecimalInputFilter(1)});

		// bind to the weight field to get callbacks when the value changes
		weightField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// An empty field clears the BMI display and disables save; weightKg keeps its last
				// value.
				if (TextUtils.isEmpty(weightField.getText()))
				{
					clearDisplay();
					return;
				}

				try
				{
					float weight = Float.parseFloat(weightField.getText().toString());
					// Pounds to kilograms, e.g. 154.3 lb * 0.453592 gives 69.99 kg.
					weightKg = AppPreferencesActivity.isMetricUnits() ? weight : weight * 0.453592f;
					float bmi = AppUtils.calculateBmi(height, weightKg);

					bmiColorView.setBackgroundResource(WeightItem.colorForBmi(bmi));
					bmiValueView.setText(String.format(java.util.Locale.getDefault(), "%.1f", bmi));
					bmiCategoryView.setText(WeightItem.findingForBmi(getResources(), bmi));
					bmiValueView.setVisibility(View.VISIBLE);
					saveButton.setEnabled(true);
				}
				catch (Exception e)
				{
					// Text that does not parse disables save; weightKg and the BMI views keep
					// their previous values.
					Logger2.warnException(e, "Exception in weight entry");
					saveButton.setEnabled(false);
				}
			}
		});

		sourceView.setText(buildSourceText());

		dateView.setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View v)
			{
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), AddWeightFragment.this,
						selectedDateTime.getYear(), selectedDateTime.getMonthOfYear() - 1,
						selectedDateTime.getDayOfMonth());

				DatePicker datePicker = dialog.getDatePicker();
				// Dates after today cannot be picked.
				datePicker.setMaxDate(new Date().getTime());
				dialog.show();
			}
		});

		timeView.setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View v)
			{
				new MaxTimePickerDialog(getActivity(), StyleResources.time_picker_dialog_theme, AddWeightFragment.this,
						selectedDateTime.getHourOfDay(), selectedDateTime.getMinuteOfHour(),
						DateFormat.is24HourFormat(requireContext()))
						.setMaxTimeMillis(selectedDateTime.getMillis())
						.show();
			}
		});

		view.findViewById(IdResources.cdc_link).setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View v)
			{
				AppUtils.openUrl(requireContext(), "https://www.cdc.gov/healthyweight/assessing/bmi/adult_bmi/index.html");
			}
		});

		view.findViewById(IdResources.save_button).setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View v)
			{
				saveWeight();
			}
		});

		// null click listener to prevent touches from passing through to some widget others
		// than this one
		view.setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View v)
			{
				// do nothing
			}
		});

		AnalyticsTracker.trackEvent("Add Weight Screen Viewed");

		// try to get weight data from GFit, if we can
		readWeightFromFit();

		return view;
	}

	@Override
	public void onDetach()
	{
		// Cleared when the fragment leaves its activity; onWeightSaved uses it only for
		// MainActivity.
		mainViewModel = null;
		super.onDetach();
	}

	@Override
	public void onPause()
	{
		if ((this.subscription != null) && (!this.subscription.isDisposed()))
		{
			this.subscription.dispose();
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// reload the height, it may have changed, and refresh the BMI range text
		height = new UserProfile().load2().height;
		// Only refreshes the BMI range text; the field is not rewritten, so text the user typed
		// stays as it is.
		showWeight(weightKg, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Read back under the same keys in onActivityCreated.
		outState.putFloat("weight", weightKg);
		outState.putLong("rec date", selectedDateTime.getMillis());

		super.onSaveInstanceState(outState);
	}

	private void showWeight(float newWeightKg, boolean updateField)
	{
		// Set here as well because onResume passes false and the watcher does not run then.
		weightKg = newWeightKg;
		if (updateField)
		{
			// As showWeightItem writes it; the text watcher then takes weightKg from the field.
			weightField.setText(String.format(Locale.ENGLISH, "%.1f", AppPreferencesActivity.isMetricUnits() ? newWeightKg : newWeightKg / 0.453592f));
		}

		// The format string holds markup, hence Html.fromHtml; the height is cast to int, so 175.8
		// is shown as 175.
		Spanned estimatedText = Html.fromHtml(getString(StringResources.weight_bmi_range_text,
				AppUtils.formatHeight(getActivity(), (int) height)));

		bmiRangeView.setText(estimatedText);
	}

	/**
	 * Shows the status row with the no-data text and hides the connect prompt.
	 */
	private void showNoData()
	{
		noDataView.setVisibility(View.VISIBLE);
		connectPromptView.setVisibility(View.GONE);
		statusText.setText(StringResources.data_intake_weight_status_no_data);
		statusIcon.setImageResource(DrawableResources.ic_logo_glyph_24px);
		AppUtils.setTrailingIcon(statusIcon, DrawableResources.ic_in_clip_24px);
	}

	/**
	 * Takes the latest bucket end time and shows the elapsed time in its largest non-zero unit.
	 * With PeriodType.dayTime, a last weighing 26 hours ago gives 1 day and 2 hours, so the days
	 * plural with 1 is used; under a minute falls through to seconds.
	 */
	private void showLastWeighedAge(List<Bucket> buckets)
	{
		noDataView.setVisibility(View.VISIBLE);
		connectPromptView.setVisibility(View.GONE);

		long mostRecentTimestamp = 0;
		for (Bucket bucket : buckets)
		{
			long bucketEnd = bucket.getEndTime(TimeUnit.MILLISECONDS);
			if (bucketEnd > mostRecentTimestamp)
			{
				mostRecentTimestamp = bucketEnd;
			}
		}
		Period p = new Period(mostRecentTimestamp, System.currentTimeMillis(), PeriodType.dayTime());
		String text;
		if (p.getDays() > 0)
		{
			text = getResources().getQuantityString(PluralResources.days, p.getDays(), p.getDays());
		}
		else if (p.getHours() > 0)
		{
			text = getResources().getQuantityString(PluralResources.hours, p.getHours(), p.getHours());
		}
		else if (p.getMinutes() > 0)
		{
			text = getResources().getQuantityString(PluralResources.minutes, p.getMinutes(), p.getMinutes());
		}
		else
		{
			text = getResources().getQuantityString(PluralResources.seconds, p.getSeconds(), p.getSeconds());
		}
		statusText.setText(getString(StringResources.data_intake_weight_status_has_data, text));
		statusIcon.setImageResource(DrawableResources.ic_google_fit_logo_24px);
		AppUtils.setTrailingIcon(statusIcon, DrawableResources.ic_arrowright24px);
	}

	/**
	 * An item looked up for editing is updated in place (same client uuid) unless nothing changed,
	 * in which case the screen just closes; otherwise a new item with a random client uuid is
	 * made. Two chains follow: a local save that drives navigation, and an upload that runs only
	 * once that save has finished.
	 */
	private void saveWeight()
	{
		final List<WeightItem> items = new ArrayList<>();
		notes = notesField.getText().toString();
		WeightItem weightItem;

		if (weightViewModel.getWeightItems().getValue() != null)
		{
            if (!weightViewModel.isWeightChanged(weightViewModel.getWeightItems().getValue(), this.weightKg, this.selectedDateTime, this.notes))
            {
                requireActivity().finish();
                return;
            }
            weightItem = weightViewModel.getWeightItems().getValue();
		}
		else
		{
            // create a new weight item, for saving after hitting save button
            weightItem = new WeightItem();
            weightItem.setClientUuid(UUID.randomUUID().toString());
		}
		// update the weight item with any changes

		weightItem.setDirty(true);
		// Height is read from the profile at save time, not the value cached in the height field.
		weightItem.setHeight(new UserProfile().load2().height);
		weightItem.setWeight(this.weightKg);
		weightItem.setNotes(this.notes);
		weightItem.setSource("Kardia Mobile");

        // "recordedAt" is saved as UTC no matter what the original timezone was
		weightItem.setRecordedAt(this.selectedDateTime.withZone(DateTimeZone.UTC).toString().replaceAll("\\.[0-9][0-9][0-9]Z", "Z"));
		// Offset of the default time zone at the reading's instant in seconds, e.g. UTC+2 gives
		// 7200; it follows daylight saving for that instant.
		weightItem.setRecordedAtOffset(TimeZone.getDefault().getOffset(this.selectedDateTime.getMillis()) / 1000);

		items.add(weightItem);

		// Built but not subscribed here; onWeightSaved subscribes to it, so the upload starts only
		// after the local save. saveProfileWeight runs on the io thread once the upload completes.
		final Flowable<List<WeightItem>> profileRx = WeightRepository.getInstance(getActivity())
				.uploadDirtyWeights(items)
				.toList()
				.toFlowable()
				.subscribeOn(Schedulers.io())
				.doOnComplete(this::saveProfileWeight);

		this.subscription =
				WeightRepository.getInstance(getActivity())
						.saveItem(weightItem)
						.ignoreElements()
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(() -> onWeightSaved(profileRx),
								this::onSaveFailed);

		// Runs right away, without waiting for the local save, and stamps the Google Fit entry
		// with the current time rather than selectedDateTime.
		writeWeightToFit();
	}

	/**
	 * Copies the saved weight into the profile and marks it dirty so the profile is synced as
	 * well.
	 */
	private void saveProfileWeight() throws Exception
	{
        final UserProfile profile = new UserProfile().load2();
		profile.weight = this.weightKg;
		profile.markDirty();
		profile.save();
	}

	/**
	 * Runs on the main thread after the local save. Listeners are told first, then the screen is
	 * left: inside MainActivity it goes to the journal; elsewhere the activity finishes and, for a
	 * new entry only, the weight history opens.
	 */
	private void onWeightSaved(Flowable<List<WeightItem>> profileRx) throws Exception
	{
		Logger2.debug("Wrote weight item to disk");

		// send local intent letting listeners (e.g. streak tiles) know that weights changed
		LocalBroadcastManager.getInstance(requireContext())
				.sendBroadcast(new Intent("streak_update"));

        weightViewModel.setSaveComplete(true);
		getParentFragmentManager().popBackStack();

            if (getActivity() instanceof MainActivity)
            {
                mainViewModel.goToJournal(RecordingType.WEIGHT);
            }
            else
            {
            	requireActivity().finish();
				if (weightViewModel.getWeightItems().getValue() == null)
				{
					startActivity(new Intent(getContext(), WeightHistoryActivity.class));
				}
            }

		// Finish the sync in the background
		profileRx.ignoreElements()
				.onErrorComplete()
				.subscribe();

		// False marks a successful save; onSaveFailed passes true.
		AnalyticsTracker.trackAddWeightSave(false);
	}

	/**
	 * The screen stays open so the user can try again; the view model records that the save did
	 * not complete.
	 */
	private void onSaveFailed(Throwable e) throws Exception
	{
		Logger2.errorException(e, "Failed to save weight");
		AnalyticsTracker.trackAddWeightSave(true);

        weightViewModel.setSaveComplete(false);
    }

    /**
     * Used when the weight field is empty: BMI colour and value reset, hint text shown, save
     * disabled.
     */
    private void clearDisplay()
    {
        bmiColorView.setBackgroundResource(ColorResources.bmi_empty);
        bmiCategoryView.setText(getString(StringResources.journal_bmi_calculator_hint));
        bmiValueView.setVisibility(View.GONE);
        saveButton.setEnabled(false);
    }


    /**
     * With no activity the no-data state is shown; without Google Fit permissions the connect
     * prompt replaces the status row; otherwise the history is read and onWeightRead handles the
     * result.
     */
    private void readWeightFromFit()
    {
        if (null != getActivity())
        {
			GoogleFitRepository gFitRepo = GoogleFitRepository.INSTANCE;
			if (gFitRepo.hasFitPermissions(getContext()))
            {
                connectPromptView.setVisibility(View.GONE);
                Task<DataReadResponse> responseTask = gFitRepo.readData(
						gFitRepo.getHistoryClient(getContext()),
						gFitRepo.buildReadRequest(100, 30, 180L));
                if (responseTask != null)
                {
                    // Binding the listener to the activity stops it being called after that
                    // activity has stopped.
                    responseTask.addOnCompleteListener(getActivity(), this::onWeightRead);
                }
            }
            else
            {
                Logger2.debug("did not have api Access");
                connectPromptView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
        else
        {
            showNoData();
        }
    }

    /**
     * Does nothing when the fragment is detached or Google Fit permissions are missing; no result
     * is checked.
     */
    private void writeWeightToFit()
    {
        if (null != getActivity())
        {
			GoogleFitRepository gFitRepo = GoogleFitRepository.INSTANCE;
			if (gFitRepo.hasFitPermissions(getContext()))
            {
	            gFitRepo.insertData(gFitRepo.getHistoryClient(getContext()),
			            gFitRepo.buildWeightSet(getContext(), weightKg, DateTime.now().getMillis()));
            }
        }
    }

    /**
     * Keeps the selected time of day and changes only the date.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
    {
        selectedDateTime =
                selectedDateTime
                        .withYear(year)
                        .withMonthOfYear(month + 1)
                        .withDayOfMonth(dayOfMonth)
                        .toDateTime(DateTimeZone.getDefault());
        updateDateTimeText();
    }

    /**
     * Keeps the selected date and changes only hour and minute; seconds and milliseconds stay as
     * they were.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
    {
        selectedDateTime =
                selectedDateTime
                        .withHourOfDay(hourOfDay)
                        .withMinuteOfHour(minute)
                        .toDateTime(DateTimeZone.getDefault());
        updateDateTimeText();
    }

    /**
     * Uses the 24-hour format when the device is set to it, as showWeightItem does.
     */
    private void updateDateTimeText()
    {
        dateView.setText(DateTimeUtil.formatDate(selectedDateTime));
        timeView.setText((DateFormat.is24HourFormat(timeView.getContext())
                ? TimeOfDayPreference.TIME_FORMAT_24H
                : TimeOfDayPreference.TIME_FORMAT_12H)
                .print(selectedDateTime));
    }


    /**
     * Dialog that offers to connect to Google Fit
     */
    public static class ConnectDialogFragment extends DialogFragment
    {
        /**
         * Connect opens the choice dialog on the activity's fragment manager before dismissing
         * itself, since this dialog's own managers go away with it; dismissAllowingStateLoss
         * avoids an exception if state was already saved.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Dialog dialog = new Dialog(getActivity(), StyleResources.connect_dialog_theme);
            dialog.setContentView(LayoutResources.layout_connectfitdialog);
            dialog.findViewById(IdResources.button_cancel).setOnClickListener(new ClickListener()
            {
                @Override
                public void doClick(View v)
                {
                    dismissAllowingStateLoss();
                }

            });
            dialog.findViewById(IdResources.button_connect).setOnClickListener(new ClickListener()
            {
                @Override
                public void doClick(View v)
                {
                    new ChoiceDialogFragment().show(getActivity().getSupportFragmentManager(), "Fit Login");
                    dismissAllowingStateLoss();
                }

            });
            AppUtils.styleDialog(dialog);
            return dialog;
        }
    }
}
