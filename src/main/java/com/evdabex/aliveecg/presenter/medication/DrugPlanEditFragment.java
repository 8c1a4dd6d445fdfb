package com.evdabex.aliveecg.presenter.medication;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ArrayResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import support.ids.MenuIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugIngredient;
import com.evdabex.data.models.DrugPlan;
import com.evdabex.data.models.DrugReminder;
import com.evdabex.data.models.MedicationShape;

import styles.AlertIconStyle;
import format.DateFormatter;
import app.dialog2.AppDialogs;
import app.dialog2.MessageDialog2;
import app.util2.ClickListener;
import logging.Logger2;
import app.repository.DrugRepository;
import app.util.Pair2;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.DateTimes;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Fragment to edit a drug plan
 */
public class DrugPlanEditFragment extends Fragment {
	View editButton;

	ImageView noShapeImage;
	View shapeContainer;
	ImageView leftShapeImage;
	ImageView rightShapeImage;
	ImageView leftOverlayImage;
	ImageView rightOverlayImage;

	TextView nameText;
	TextView dosageFormText;
	LinearLayout ingredientsLayout;

	TextView noteCounter;
	EditText noteEdit;

	Spinner repeatSpinner;
	TextView daysText;
	View daysRow;
	View divider;

	CheckBox morningCheck;
	CheckBox middayCheck;
	CheckBox eveningCheck;
	CheckBox bedtimeCheck;
	TextView preferencesLink;  // Used just to edit medication preferences

	TextView startDateText;
	TextView endDateText;
	View endNowButton;
	View deleteButton;


	private Drug drug;
	private DrugPlan boundPlan;

	private DrugPlan plan;  // Plan being edited, uploaded on save
	private PlanEditListener callback;

	/**
	 * Mirrors the repeat spinner position, so it stays in 0 to 29. At 0, reminders use the
	 * weekdays in selectedDays. A value N of 1 or more repeats every N days, so 1 means every day.
	 */
	private int repeatMode = 0;   // 0 for daily, otherwise every N days

	private final List<Integer> selectedDays;

	private MedicationShape shape; // Shape and colors saved with the plan
	private String primaryColor;
	private String secondaryColor;

	{
		// A fresh copy of the defaults, so the clear() and add() calls below never change the
		// shared AppUtils.defaultDays list.
		selectedDays = new ArrayList<>(AppUtils.defaultDays.size());
		selectedDays.addAll(AppUtils.defaultDays);
	}

	private Dialog progressDialog;
	private Disposable loadDisposable;
	private Disposable saveDisposable;

	private static final int REPEAT_DAILY = 0;

	private static final String DRUG_ID = "drug id";
	private static final String DRUG_PLAN_ID = "drug plan id";


	private void bindIngredients(LinearLayout root, List<DrugIngredient> ingredients) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		root.removeAllViews();

		for (DrugIngredient ingredient : ingredients) {
			View ingredientRoot = inflater.inflate(LayoutIds2.ingredient_item, root, false);

			TextView nameText = ingredientRoot.findViewById(ResourceIds.ingredient_name);
			nameText.setText(ingredient.getName());

			if (!TextUtils.isEmpty(ingredient.getStrength())) {
				TextView strengthText = ingredientRoot.findViewById(ResourceIds.ingredient_strength);
				strengthText.setText(ingredient.getStrength());
			} else {
				// Hide the strength box and the divider
				ingredientRoot.findViewById(ResourceIds.ingredient_strength).setVisibility(View.GONE);
				ingredientRoot.findViewById(ResourceIds.ingredient_divider).setVisibility(View.GONE);
			}

			Logger2.debug("Adding ingredient %s with View %s", ingredient, ingredientRoot);
			root.addView(ingredientRoot);
		}

		root.invalidate();
	}

	private void bindDrugPlan(DrugPlan plan, final Drug drug) {
		Logger2.debug("bindDrugPlan(): plan %s", plan);
		Logger2.debug("bindDrugPlan(): drug %s:", drug);
		this.drug = drug;
		boundPlan = plan;

		// This must be assigned before noteEdit.setText() below, because the note watcher writes
		// every text change back into this.plan. boundPlan and plan are the same object, so edits
		// change the loaded plan in place.
		this.plan = plan;  // Plan being edited

		// Bind the similar "read only" views on the control panel
		editButton.setOnClickListener(v -> onEditClicked(drug, plan, v));
		nameText.setText(drug.getName());
		dosageFormText.setText(drug.getDosageForm());
		bindIngredients(ingredientsLayout, drug.getIngredients());

		// Bind the note
		noteEdit.setText(plan.getNote());

		// Bind the specific shapes and colors, or fall back to the defaults defined by the drug
		String primaryColor;
		String secondaryColor;
		MedicationShape planShape;

		if (plan.getShape() != null) {
			planShape = MedicationShape.lookup(plan.getShape());
		} else {
			planShape = MedicationShape.lookup(drug.getShape());
		}
		if (plan.getPrimaryColor() != null) {
			primaryColor = plan.getPrimaryColor();
		} else {
			primaryColor = drug.getPrimaryColor();
		}
		if (plan.getSecondaryColor() != null) {
			secondaryColor = plan.getSecondaryColor();
		} else {
			secondaryColor = drug.getPrimaryColor();
		}
		// Default to the secondary color matching the primary color if the shape is only one sided
		if (planShape!= null && !planShape.isDoubleSided) {
			secondaryColor = primaryColor;
		}

		bindShape(planShape, primaryColor, secondaryColor);

		// Bind each of the time/frequency options
		try {
			DateTime startTime = DateTimes.parseIsoDateTime(plan.getStartAt());
			startDateText.setText(DateFormatter.forPattern("EEEE MMMM d, yyyy").format(startTime));

			DateTime endTime = null;
			if (TextUtils.isEmpty(plan.getEndAt())) {
				endDateText.setText(StringResources.no_end_date);
			} else {
				endTime = DateTimes.parseIsoDateTime(plan.getEndAt());
				endDateText.setText(DateFormatter.forPattern("EEEE MMMM d, yyyy").format(endTime));
			}

			// This recomputes the "End today" link from the stored dates, replacing the visibility
			// set in onCreateView.
			updateEndNowVisibility(startTime.toLocalDate(), (endTime != null) ? endTime.toLocalDate() : null);

		} catch (ParseException e) {
			Logger2.error(e, "Couldn't parse start/end dates: %s - %s", plan.getStartAt(), plan.getEndAt());
		}

		// Checks and days are cleared first, so only live reminders decide what is shown.
		if (!plan.getDrugReminders().isEmpty()) {
			morningCheck.setChecked(false);
			middayCheck.setChecked(false);
			eveningCheck.setChecked(false);
			bedtimeCheck.setChecked(false);
			selectedDays.clear();

			for (DrugReminder reminder : plan.getDrugReminders()) {
				// Don't do anything for reminders that have been marked deleted
				if (reminder.getDeletedAt() != null) {
					Logger2.debug("Passing over deleted record %s", reminder);
					continue;
				}

				switch (reminder.getReminderPeriod()) {
					case "morning":
						morningCheck.setChecked(true);
						break;
					case "midday":
						middayCheck.setChecked(true);
						break;
					case "evening":
						eveningCheck.setChecked(true);
						break;
					case "bedtime":
						bedtimeCheck.setChecked(true);
						break;
				}

				if ("daily".equals(reminder.getType())) {
					for (Integer day : reminder.getDailyFrequency()) {
						// Days are merged across reminders without duplicates. The list keeps the
						// order of first appearance, which is the order refreshDaysText lists them
						// in.
						if (!selectedDays.contains(day)) {
							selectedDays.add(day);
						}
					}
				}

				// TODO: Don't just use the value of the last reminder... Track some consensus
				if ("ndays".equals(reminder.getType())) {
					// This relies on spinner position N meaning "every N days". The spinner only
					// has positions 0 to 29.
					repeatSpinner.setSelection(reminder.getnDaysFrequency());
				} else if ("daily".equals(reminder.getType())) {
					repeatSpinner.setSelection(0);
				}
				refreshDaysText();
			}
		} else {
			// Default checks to "everyday"
			morningCheck.setChecked(true);
			middayCheck.setChecked(true);
			eveningCheck.setChecked(true);
			bedtimeCheck.setChecked(true);
			selectedDays.clear();
			selectedDays.addAll(AppUtils.defaultDays);
			refreshDaysText();
		}
	}

	/**
	 * Create a dialog drawn with checkboxes so the user can pick several weekdays. Clicking an
	 * option updates a copy of the selection; the positive button writes it to the
	 * "selectedDays" list, cancelling discards it.
	 * <p>
	 * Be sure to call `.show()` on the returned AlertDialog to display.
	 *
	 * @return The fully configured AlertDialog to display
	 */
	private AlertDialog createDaysDialog() {
		String[] days = getResources().getStringArray(ArrayResources.days_of_week);

		// Index 0 to 6 holds days 1 to 7. Each value in selectedDays must be in 1..7, or day - 1
		// falls outside the array.
		boolean[] checkbox = new boolean[7];  // Always 7 choices.

		// Check the days that are already selected
		for (int day : selectedDays) {
			checkbox[day - 1] = true;
		}

		// Copy that collects the user's changes
		boolean[] _checkbox = Arrays.copyOf(checkbox, 7);

		// The dialog draws from checkbox, but clicks only write to the _checkbox copy. Cancel
		// therefore leaves selectedDays untouched.
		return new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(days, checkbox, (dialog, which, isChecked) -> setDayChecked(_checkbox, dialog, which, isChecked))
				.setNegativeButton(StringResources.cancel, null)
				.setPositiveButton(StringResources.ok, (dialog, which) -> onDaysSelected(_checkbox, dialog, which))
				.create();
	}

	private static void setDayChecked(boolean[] checkbox, DialogInterface dialog, int which, boolean checked) {
		checkbox[which] = checked;
	}

	/**
	 * Store the checked days (1-based), falling back to every day if none is checked
	 */
	private void onDaysSelected(boolean[] checkbox, DialogInterface dialog, int which) {
		selectedDays.clear();
		for (int i = 0; i < checkbox.length; i++) {
			if (checkbox[i]) {
				// This converts the dialog index back to a 1-based day: index 0 becomes day 1,
				// index 6 becomes day 7.
				selectedDays.add(i + 1);
			}
		}
		if (selectedDays.isEmpty()) {
			// With nothing checked, the default days are used instead, so the days row never shows
			// an empty list.
			selectedDays.addAll(AppUtils.defaultDays);
		}
		refreshDaysText();
	}

	/**
	 * Labels for the repeat spinner: daily, every day, then every 2 to 29 days
	 */
	private static List<String> buildDayLabels(Resources resources) {
		// Position 0 is the weekday mode, position 1 is every day, and the loop adds positions 2
		// to 29. That gives 30 labels, and each position equals the repeatMode it selects.
		List<String> days = new ArrayList<>();
		days.add(resources.getString(StringResources.repeat_on_days));
		days.add(resources.getString(StringResources.repeat_every_day));
		for (int i = 2; i < 30; i++) {
			days.add(resources.getString(StringResources.repeat_every_n_days, i));
		}

		return Collections.unmodifiableList(days);
	}

	private DrugReminder createReminder(String period) {
		DrugReminder reminder;
		// Weekday reminders carry the selectedDays list. Every-N-days reminders carry only N.
		if (repeatMode == REPEAT_DAILY) {
			reminder = DrugReminder.createDailyWithDefaults(period, selectedDays);
		} else {
			reminder = DrugReminder.createNDaysWithDefaults(period, repeatMode);
		}
		// Each new reminder starts at the moment of saving, not at the plan's start date.
		String now = DateTimes.formatIsoDateTime(DateTime.now());
		reminder.setStartAt(now);

		return reminder;
	}


	/**
	 * Remove any reminders for the given event
	 *
	 * @param period Date period to delete, "morning", "evening", "bedtime", etc
	 */
	private void removeReminders(String period) {
		// Delete any existing reminders that match
		for (DrugReminder reminder : plan.getDrugReminders()) {
			Logger2.debug("deleteReminder: Examining %s", reminder);
			// Reminders that already carry a deletion time are skipped, so their first deletion
			// time is kept.
			if (period.equals(reminder.getReminderPeriod()) && TextUtils.isEmpty(reminder.getDeletedAt())) {
				Logger2.debug("deleteReminder: Found existing reminder %s", reminder);
				reminder.markDeletedNow();
			}
		}
	}

	/**
	 * Show a date picker starting at the given date
	 */
	private void showStartDatePicker(DatePickerDialog.OnDateSetListener listener, DateTime startAt) {
		// Default to the chosen date, fall back to "now" in case a date hasn't been chosen yet
		if (startAt == null) {
			startAt = DateTime.now();
		}

		int year = startAt.getYear();
		// For example, a Joda month of 3 becomes 2 for the DatePicker.
		int month = startAt.getMonthOfYear() - 1; // DatePicker months are zero-based
		int day = startAt.getDayOfMonth();

		DatePickerDialog dialog = new DatePickerDialog(getContext(), listener, year, month, day);
		dialog.show();
	}

	/**
	 * Let the user either pick an end date or clear it
	 */
	private void showEndDateOptions(DatePickerDialog.OnDateSetListener listener, DateTime endAt) {
		ArrayList<String> options = new ArrayList<>();
		options.add(getString(StringResources.pick_date));
		options.add(getString(StringResources.no_end_date));

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), LayoutIds2.simple_list_item, android.R.id.text1, options);

		new AlertDialog.Builder(getContext())
				.setAdapter(adapter, (dialog, which) -> onDateChoiceMade(listener, endAt, dialog, which))
				.create().show();
	}

	private void onDateChoiceMade(DatePickerDialog.OnDateSetListener listener, DateTime endAt, DialogInterface dialog, int which) {
		if (which == 0) {
			// The end date reuses the same picker. It opens on the current end date, or on today
			// when there is none.
			showStartDatePicker(listener, endAt);
		} else {
			// TODO: Set to now, rather than null
			applyEndDate(null);
		}

	}


	private void updateEndNowVisibility(LocalDate startDate, LocalDate endDate) {
		LocalDate today = LocalDate.now();

		// Only display the "end" link if
		// 1. This is an edit case, *and*
		// 2. We're actually editing a plan that started today, or in the past
		// 3. The end date isn't today
		if ((startDate.isBefore(today) || startDate.isEqual(today)) &&
				(endDate == null || !endDate.isEqual(today)) &&
				getArguments().containsKey(DRUG_PLAN_ID)) {
			endNowButton.setVisibility(View.VISIBLE);
		} else {
			endNowButton.setVisibility(View.GONE);
		}
	}

	private void updateDateVisibility(DateTime start, DateTime end) {
		// A null end passes through as null, meaning no end date.
		updateEndNowVisibility(start.toLocalDate(), ((end != null) ? end.toLocalDate() : null));
	}

	/**
	 * Take the information selected in the "plan" class, and use to update the server.
	 */
	private void savePlan(DrugPlan plan) {
		// Convert the checkboxes into new reminder objects
		// Remove any existing reminder of the same type, then add the new one
		if (morningCheck.isChecked()) {
			addReminder("morning");
		} else {
			removeReminders("morning");
		}
		if (middayCheck.isChecked()) {
			addReminder("midday");
		} else {
			removeReminders("midday");
		}
		if (eveningCheck.isChecked()) {
			addReminder("evening");
		} else {
			removeReminders("evening");
		}
		if (bedtimeCheck.isChecked()) {
			addReminder("bedtime");
		} else {
			removeReminders("bedtime");
		}

		// Update the plan with the selected shapes and colors
		if (shape != null) {
			plan.setShape(shape.serverName());
		}
		if (primaryColor != null) {
			plan.setPrimaryColor(primaryColor);
		}
		if (secondaryColor != null) {
			plan.setSecondaryColor(secondaryColor);
		}

		List<DrugPlan> plans = new ArrayList<>();
		// The dirty flag marks the plan for uploadDirtyPlans.
		plan.setDirty(true);
		plans.add(plan);

		// Save the data to the repository
		progressDialog = AppUtils.showProgressDialog(getActivity());

		// Results are observed on the main thread because the handlers dismiss the progress dialog
		// and call back into the host. The subscription is disposed in onPause.
		saveDisposable = DrugRepository.getInstance(getActivity()).uploadDirtyPlans(plans)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onPlanSaved, this::onSaveFailed,
						DrugPlanEditFragment::onUploadComplete);
	}

	public void bindShape(MedicationShape shape, String primaryColor, String secondaryColor) {
		// These are kept so savePlan can write the shown shape and colors back to the plan.
		this.shape = shape;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;

		if (shape != null) {
			shapeContainer.setVisibility(View.VISIBLE);
			noShapeImage.setVisibility(View.GONE);

			leftShapeImage.setImageResource(shape.drawableLeft);
			leftOverlayImage.setImageResource(shape.drawableOverlayLeft);

			rightShapeImage.setImageResource(shape.drawableRight);
			rightOverlayImage.setImageResource(shape.drawableOverlayRight);

			Pair2<String, String> colors = new Pair2<>(primaryColor, secondaryColor);
			String pColor = colors.first;
			String sColor = colors.second;

			// Fallback order for the primary color: the given color, then the drug's primary
			// color, then white. The secondary color falls back to the resolved primary.
			if (pColor == null) {
				pColor = drug.getPrimaryColor();
			}
			if (pColor == null) {
				pColor = "#ffffff";
			}
			if (sColor == null) {
				sColor = pColor;
			}

			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
			// as a color name without a leading '#' that it does not know.
			leftShapeImage.getDrawable().setTint(Color.parseColor(pColor));
			rightShapeImage.getDrawable().setTint(Color.parseColor(sColor));
		} else {
			shapeContainer.setVisibility(View.GONE);
			noShapeImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Change the end date for the given plan.
	 * <p>
	 * This alters the locally held plan and updates the end date text and the "End today" link.
	 *
	 * @param endDate New end date, or null for no end date
	 */
	private void applyEndDate(final DateTime endDate) {
		// Clear the end date, or keep it from preceding the start date
		if (endDate == null) {
			plan.setEndAt(null);
			endDateText.setText(StringResources.no_end_date);
			updateDateVisibility(plan.getStartTime(), null);
		} else {
			// An end before the start is moved to the start time itself. For example, picking the
			// 5th when the plan starts on the 10th stores the 10th.
			DateTime disambiguated = (plan.getStartTime() != null && endDate.isBefore(plan.getStartTime())) ? plan.getStartTime() : endDate;
			endDateText.setText(DateFormatter.forPatternAndLocale("EEEE MMMM d, yyyy", Locale.getDefault()).format(disambiguated));
			plan.setEndAt(DateTimes.formatIsoDateTime(disambiguated));
			updateDateVisibility(plan.getStartTime(), disambiguated);
		}

	}

	private void refreshDaysText() {
		if (repeatMode == REPEAT_DAILY) {
			String days[] = getResources().getStringArray(ArrayResources.days_of_week);
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < selectedDays.size(); i++) {
				// This uses the same 1-based day to array index mapping as createDaysDialog.
				builder.append(days[selectedDays.get(i) - 1]);
				if (i != selectedDays.size() - 1) {
					builder.append(", ");
				}
			}
			daysText.setVisibility(View.VISIBLE);
			daysText.setText(builder.toString());
			daysRow.setVisibility(View.VISIBLE);
		} else {
			daysText.setVisibility(View.GONE);
			daysRow.setVisibility(View.GONE);
		}
	}

	private void applyStartDate(final DateTime startDay) {
		// Disambiguate start vs end date
		DateTime disambiguated = (plan.getEndTime() != null && startDay.isAfter(plan.getEndTime())) ? plan.getEndTime().withTimeAtStartOfDay() : startDay;
		startDateText.setText(DateFormatter.forPatternAndLocale("EEEE MMMM d, yyyy", Locale.getDefault()).format(disambiguated));
		plan.setStartAt(DateTimes.formatIsoDateTime(disambiguated));
		updateDateVisibility(disambiguated, plan.getEndTime());
	}

	public interface PlanEditListener {
		void onPlanUpdated(DrugPlanEditFragment sender, DrugPlan updatedPlan);

		void onEditRequested(DrugPlanEditFragment sender, Drug dr, DrugPlan plan);

	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Rx delegates
	///////////////////////////////////////////////////////////////////////////////////////////////
	private Single<Drug> loadDrug() {
		String drugId = getArguments().getString(DRUG_ID);
		return DrugRepository.getInstance(getActivity()).getDrugByPublicId(drugId)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSuccess(DrugPlanEditFragment::onDrugLoaded);
	}

	private Single<DrugPlan> loadDrugPlan() {
		// Load the specific drug plan, or create a new one if one hasn't been provided
		if (getArguments().containsKey(DRUG_PLAN_ID)) {
			// requireNonNull throws NullPointerException if the key is present with a null value.
			return DrugRepository.getInstance(getActivity()).getPlanByUuid(Objects.requireNonNull(getArguments().getString(DRUG_PLAN_ID)))
					.doOnSuccess(DrugPlanEditFragment::onPlanLoaded)
					.subscribeOn(Schedulers.io());
		} else {
			// A new plan gets a fresh client UUID, the drug id from the arguments, a start of now
			// and a default shape, all before it is bound.
			return Flowable.just(new DrugPlan())
					.doOnNext(this::initNewPlan)
					.observeOn(AndroidSchedulers.mainThread())
					.singleOrError()
					.doOnSuccess(DrugPlanEditFragment::onNewPlanCreated);
		}
	}

	private static void onDrugLoaded(Drug drug) throws Exception {
		Logger2.debug("loaded drug %s", drug);
	}

	private static void onPlanLoaded(DrugPlan drugPlan) throws Exception {
		Logger2.debug("Loaded drug plan %s", drugPlan);
	}

	private void initNewPlan(DrugPlan drugPlan) throws Exception {
		drugPlan.setClientUuid(UUID.randomUUID().toString());
		drugPlan.setDrugId(getArguments().getString(DRUG_ID));
		drugPlan.setStartAt(DateTimes.formatIsoDateTime(DateTime.now()));
		drugPlan.setShape("green_circle");

	}

	private static void onNewPlanCreated(DrugPlan drugPlan) throws Exception {
		Logger2.debug("Created drug plan %s", drugPlan);
	}

	private void onDataLoaded(Pair2<Drug, DrugPlan> data) throws Exception {
		Logger2.debug("loaded data %s", data);
		bindDrugPlan(data.second, data.first);
		progressDialog.dismiss();
	}

	private static void onLoadFailed(Throwable throwable) throws Exception {
		Logger2.warn("edit drug plan: dbq failed");
	}

	private void onPlanSaved(DrugPlan drugPlan) throws Exception {
		Logger2.debug("Update returned plan %s", drugPlan);
		progressDialog.dismiss();
		callback.onPlanUpdated(DrugPlanEditFragment.this, drugPlan);
	}

	private static void onUploadComplete() throws Exception {
		Logger2.debug("Upload complete");
	}

	private void onSaveFailed(Throwable throwable) throws Exception {
		Logger2.error(throwable, "Couldn't upload plan");
		progressDialog.dismiss();
		AppDialogs.showConnectionFailure(getActivity());
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		// Deleting goes through savePlan. That also rebuilds the reminders from the current
		// checkboxes before the upload.
		plan.markDeletedNow();
		savePlan(plan);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Other delegates
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void onEditClicked(Drug drug, DrugPlan plan, View v) {
		callback.onEditRequested(DrugPlanEditFragment.this, drug, plan);
	}

	/**
	 * Launch a dialog that request confirmation for deletion
	 */
	private void showDeleteConfirmation() {
		MessageDialog2.createWithTwoButtons(getActivity(), StringResources.delete_plan_title,
				StringResources.delete_plan_message, AlertIconStyle.DESTRUCTIVE, DrawableResources.ic_delete,
				StringResources.delete, (dialog, which) -> onDeleteConfirmed(dialog, which),
				StringResources.cancel, null)
				.show();
	}

	/**
	 * Assuming that only one reminder is allowed for a given period (which is pretty safe
	 * to assume), this creates one and adds it to the active plan.
	 *
	 * @param period Period to add - "morning", "evening", "bedtime", etc
	 */
	private void addReminder(String period) {
		// The earlier reminder for the period stays in the list, marked deleted, and the new one
		// is appended. This keeps at most one live reminder per period.
		removeReminders(period);
		plan.getDrugReminders().add(createReminder(period));
	}

	/**
	 * Keep at least one reminder period checked
	 */
	private void onReminderToggled(CompoundButton checkBox, boolean checked) {
		// If none of the checkboxes are checked... well... don't show that.
		//TODO: This needs to remember the last checkbox the user touched and reset that one
		if (!(morningCheck.isChecked() || middayCheck.isChecked() || eveningCheck.isChecked() || bedtimeCheck.isChecked())) {
			// The box just cleared is re-checked when all four are off. The listener fires again
			// for this change, but one box is then checked, so it does nothing further.
			checkBox.setChecked(true);
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Factory methods and fragment lifecycle events
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Create a fragment to edit an existing plan.
	 *
	 * @return The newly created fragment
	 */
	public static DrugPlanEditFragment forPlan(DrugPlan plan) {
		Bundle args = new Bundle();
		// The client UUID identifies the plan, and loadDrugPlan looks it up with getPlanByUuid.
		args.putString(DRUG_PLAN_ID, plan.getClientUuid());
		args.putString(DRUG_ID, plan.getDrugId());

		DrugPlanEditFragment frag = new DrugPlanEditFragment();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Create a fragment for a new DrugPlan of the given drug
	 */
	public static DrugPlanEditFragment forDrug(String drugPublicId) {
		Bundle args = new Bundle();
		args.putString(DRUG_ID, drugPublicId);

		DrugPlanEditFragment frag = new DrugPlanEditFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		callback = AppUtils.getListener(context, PlanEditListener.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// DRUG_ID is required in both modes. DRUG_PLAN_ID is optional, and its presence means an
		// existing plan is being edited.
		if (getArguments() != null && getArguments().containsKey(DRUG_ID)) {
			// fine
		} else {
			throw new IllegalArgumentException("This Fragment must be instantiated with required arguments.  Use the static factory methods");
		}

		// Get the options menu for the toolbar
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.drug_plan_edit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds2.fragment_drug_plan_edit, container, false);
		editButton = root.findViewById(ResourceIds.drug_plan_edit);
		noShapeImage = root.findViewById(ResourceIds.no_shape_image);
		shapeContainer = root.findViewById(ResourceIds.shape_container);
		leftShapeImage = root.findViewById(ResourceIds.shape_left);
		rightShapeImage = root.findViewById(ResourceIds.shape_right);
		leftOverlayImage = root.findViewById(ResourceIds.shape_overlay_left);
		rightOverlayImage = root.findViewById(ResourceIds.shape_overlay_right);
		nameText = root.findViewById(ResourceIds.drug_name);
		dosageFormText = root.findViewById(ResourceIds.drug_dosage_form);
		ingredientsLayout = root.findViewById(ResourceIds.ingredients_layout);
		noteCounter = root.findViewById(ResourceIds.note_counter);
		noteEdit = root.findViewById(ResourceIds.note_edit);
		repeatSpinner = root.findViewById(ResourceIds.repeat_spinner);
		daysText = root.findViewById(ResourceIds.days_text);
		daysRow = root.findViewById(ResourceIds.days_row);
		divider = root.findViewById(ResourceIds.divider);
		morningCheck = root.findViewById(ResourceIds.morning_check);
		middayCheck = root.findViewById(ResourceIds.midday_check);
		eveningCheck = root.findViewById(ResourceIds.evening_check);
		bedtimeCheck = root.findViewById(ResourceIds.bedtime_check);
		preferencesLink = root.findViewById(ResourceIds.preferences_link);
		startDateText = root.findViewById(ResourceIds.start_date);
		endDateText = root.findViewById(ResourceIds.end_date);
		endNowButton = root.findViewById(ResourceIds.end_now);
		deleteButton = root.findViewById(ResourceIds.delete_button);

		// setup ui
		noteEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(44)});
		noteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Nothing to do for now
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Nothing to do for now
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					// Show how many of the 44 allowed characters remain
					noteCounter.setText(getString(StringResources.note_chars_remaining, 44 - s.length()));
					plan.setNote(s.toString());
				} else {
					noteCounter.setText(getString(StringResources.note_chars_remaining, 44));
					plan.setNote(null);
				}
			}
		});

		AppUtils.setLinkText(preferencesLink, StringResources.medication_preferences_link);
		preferencesLink.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View view) {
				AppPreferencesActivity.launchPreferences(getActivity(), "medication_prefs");
			}
		});

		repeatSpinner.setAdapter(new ArrayAdapter<>(getContext(), LayoutIds2.simple_list_item, buildDayLabels(getResources())));
		repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Logger2.debug("User selected spinner pos %d", position);
				repeatMode = position;
				refreshDaysText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection the mode falls back to 1 (every day), which hides the days
				// row.
				repeatMode = 1;
				refreshDaysText();
			}
		});

		daysText.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View v) {
				// Show the "Repeat on" dialog
				createDaysDialog().show();
			}
		});

		startDateText.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View v) {
				try {
					showStartDatePicker((view, year, month, dayOfMonth) -> applyPickedDate(view, year, month, dayOfMonth),
							(plan.getStartAt() != null) ? DateTimes.parseIsoDateTime(plan.getStartAt()) : null);
				} catch (ParseException e) {
					Logger2.error(e, "Error parsing new end date");
				}
			}

			private void applyPickedDate(DatePicker view, int year, int month, int dayOfMonth) {
				// The day of month is set last. The month and year are applied to today's date
				// first, and Joda adjusts an invalid day then, for example today being the 31st
				// and the picked month having 30 days. Setting the picked day at the end keeps it
				// exact, including the 29th of February in a leap year.
				DateTime theDate = DateTime.now().withTimeAtStartOfDay().
						withMonthOfYear(month + 1).  // DatePicker months are zero-based
						withYear(year).withDayOfMonth(dayOfMonth);
				applyStartDate(theDate);
			}
		});

		endDateText.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View v) {
				try {
					showEndDateOptions((view, year, month, dayOfMonth) -> applyPickedDate(view, year, month, dayOfMonth),
							(plan.getEndAt() != null) ? DateTimes.parseIsoDateTime(plan.getEndAt()) : null);
				} catch (ParseException e) {
					Logger2.error(e, "Error parsing new end date");
				}

			}

			private void applyPickedDate(DatePicker view, int year, int month, int dayOfMonth) {
				DateTime theDate = DateTime.now().withTimeAtStartOfDay().
						withMonthOfYear(month + 1).
						withYear(year).withDayOfMonth(dayOfMonth);
				applyEndDate(theDate);
			}
		});

		endNowButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View v) {
				applyEndDate(DateTime.now());
			}
		});


		// Listener disambiguates "checked" state so at least one always is.
		morningCheck.setOnCheckedChangeListener((checkBox, checked) -> onReminderToggled(checkBox, checked));
		middayCheck.setOnCheckedChangeListener((checkBox, checked) -> onReminderToggled(checkBox, checked));
		eveningCheck.setOnCheckedChangeListener((checkBox, checked) -> onReminderToggled(checkBox, checked));
		bedtimeCheck.setOnCheckedChangeListener((checkBox, checked) -> onReminderToggled(checkBox, checked));


		// Deleting and ending the plan are only offered when editing an existing plan
		if (getArguments().containsKey(DRUG_PLAN_ID)) {
			deleteButton.setOnClickListener(new ClickListener() {
				@Override
				public void doClick(View v) {
					showDeleteConfirmation();
				}
			});
			// This is only the starting state. updateEndNowVisibility recomputes it once the plan
			// is bound.
			endNowButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
			endNowButton.setVisibility(View.GONE);
		}

		return root;
	}

	@Override
	public void onDetach() {
		// This is cleared so the fragment does not keep a reference to the detached host.
		callback = null;
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ResourceIds.action_save) {
			Logger2.debug("Saving DrugPlan %s", plan);
			savePlan(plan);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (loadDisposable != null && !loadDisposable.isDisposed()) {
			loadDisposable.dispose();
			// onResume shows a new progress dialog and loads again.
			progressDialog.dismiss();
		}
		if (saveDisposable != null && !saveDisposable.isDisposed()) {
			saveDisposable.dispose();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Populate the fragment if it isn't already ready
		if (boundPlan == null) {
			progressDialog = AppUtils.showProgressDialog(getActivity());
			// zip emits only after both the drug and the plan succeed, observed on the main thread
			// because onDataLoaded binds the views. A failure in either goes to onLoadFailed.
			loadDisposable = Single.zip(loadDrug(), loadDrugPlan(), Pair2::new)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::onDataLoaded, throwable -> {
						progressDialog.dismiss();
						onLoadFailed(throwable);
						AppDialogs.showConnectionFailure(getActivity());
					});
		} else {
			Logger2.debug("onResume(): Data already loaded");
		}
		super.onResume();
	}

}
