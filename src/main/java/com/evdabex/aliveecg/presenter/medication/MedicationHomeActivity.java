/*
 * Each time it resumes with no reminders fragment in place, it syncs the initial drug data behind
 * a progress dialog and then checks whether any plan exists. With no plans it fades in the empty
 * state; otherwise it shows the reminders fragment for today. The date text then lets the user
 * switch to today or to a picked date. A failed sync offers retry or closes the activity. The edit
 * button opens EditMedicationsActivity, and both subscriptions are disposed on pause.
 */
package com.evdabex.aliveecg.presenter.medication;

import medication.reminders.DrugRemindersFragment;

import app.util2.ClickListener;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.repository.DrugRepository;

import com.evdabex.telekardia.utils.AppUtils;

import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/*
		Home screen of the medication reminders flow,
		showing the user's medications for a chosen date.

		Android Activity lifecycle:
		onCreate → onStart → onResume → onPause → onStop → onDestroy
*/ 
public class MedicationHomeActivity extends BaseActivity {
	/**
	 * Prints the full weekday name, the full month name, the day without padding and a four-digit
	 * year.
	 */
	public static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("EEEE MMMM d, yyyy");
	View emptyState;
	View editButton;
	View plansContainer;
	TextView dateText;
	ProgressBar progressBar;
	/**
	 * The progress dialog of the current sync, if any. It is dismissed when a sync ends, fails or
	 * is restarted, so dialogs don't stack.
	 */
	private Dialog dialog;
	private Disposable countSubscription;
	private Disposable syncSubscription;

	private void loadPlanCount() {
		AppUtils.dispose(countSubscription);
		// Only the progress bar shows while counting; onPlanCountLoaded reveals one of the two
		// views.
		progressBar.setVisibility(View.VISIBLE);
		emptyState.setVisibility(View.GONE);
		plansContainer.setVisibility(View.GONE);
		// firstElement().isEmpty() emits true when no plan is emitted at all, and stops at the
		// first plan otherwise.
		countSubscription = DrugRepository
		.getInstance(this)
		.getAllPlans()
		.firstElement().isEmpty()
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(this::onPlanCountLoaded, e -> logCountError(e));
	}

	private void onPlanCountLoaded(boolean isEmpty) {
		timber.log.Timber.d("onDataLoaded: empty? %b", isEmpty);
		progressBar.setVisibility(View.GONE);
		if (isEmpty) {
			emptyState.setVisibility(View.VISIBLE);
			plansContainer.setVisibility(View.GONE);
			// The empty state starts fully transparent and animates to opaque, which fades it in.
			emptyState.setAlpha(0.0f);
			emptyState.animate().alpha(1.0f).start();
		}
		else {
			emptyState.setVisibility(View.GONE);
			plansContainer.setVisibility(View.VISIBLE);
			// The first view is always today; other dates come only from the date options.
			showDateFragment(LocalDate.now());
		}
	}

	private static void logCountError(Throwable error) throws Exception {
		timber.log.Timber.e(error,"Unexpected error counting drug plans");
	}

	private void onSyncFinished()  {
		if (dialog != null) dialog.dismiss();
		loadPlanCount();
	}

	/**
	 * Retry reruns the whole sync, which dismisses any old dialog and shows a new progress dialog.
	 */
	private void onSyncRetry(DialogInterface dialogInterface, int button) {
		startDrugSync();
	}

	private void onSyncError(Throwable error) {
		timber.log.Timber.e(error,"error awaiting drug sync");
		if (dialog != null) dialog.dismiss();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Both the negative button and cancelling the alert finish the activity; only retry keeps
		// it open.
		alert.setTitle(StringResources.syncErrorTitle)
			.setMessage(StringResources.syncErrorMessage)
			.setPositiveButton(StringResources.retryButton, 
				(dialogInterface, button) -> onSyncRetry(dialogInterface, button))
			.setNegativeButton(StringResources.cancelButton, 
				(dialogInterface, button) -> onSyncDismissed(dialogInterface, button))
			.setOnCancelListener(dialogInterface -> onSyncCancelled(dialogInterface))
			.create()
			.show();
	}

	private void onSyncDismissed(DialogInterface dialogInterface, int button)  {
		finish();
	}

	private void onSyncCancelled(DialogInterface dialogInterface)  {
		finish();
	}

	private void onDateChoiceMade(DialogInterface dialogInterface, int which)  {
		// which is the option's position in the showDateOptions list: 0 for today, 1 for choosing
		// a date.
		if (which == 0) showDateFragment(LocalDate.now());
		else showDatePicker();
	}

	private void showDateOptions(View view)  {
		List<String> options = new ArrayList<>();
		options.add(getString(StringResources.todayOption));
		options.add(getString(StringResources.chooseDateOption));

		AlertDialog.Builder builder = new AlertDialog.Builder(MedicationHomeActivity.this).setAdapter(
			new ArrayAdapter<>(
				MedicationHomeActivity.this,
				LayoutIds2.popupItemLayout, 
				options
			), 
			(dialogInterface, which) -> onDateChoiceMade(dialogInterface,which)
		);

		builder.create().show();
	}

	private void showDateFragment(LocalDate date)  {
		Fragment f = getSupportFragmentManager().findFragmentById(ResourceIds.remindersContainer);
		// Skips the swap when the shown fragment already has this date, so picking the same date
		// does not rebuild it.
		if (f instanceof DrugRemindersFragment && ((DrugRemindersFragment) f).getDate().isEqual(date)) {
			timber.log.Timber.d("User didn't pick a different date");
			return;
		}
		dateText.setText(dateFormatter.print(date));
		getSupportFragmentManager()
		.beginTransaction()
		.replace(ResourceIds.remindersContainer, 
			DrugRemindersFragment.createForDate(date)
		)
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		.setCustomAnimations(AttrIds.enterAnimation, AttrIds.exitAnimation)
		.commit();
	}

	private void onDatePicked(DatePicker datePicker, int year, int month, int day)  {
		// DatePicker months run 0 to 11 while Joda's run 1 to 12, so a picked month of 0 becomes
		// month 1, January.
		showDateFragment(LocalDate.now().withMonthOfYear(month + 1).withYear(year).withDayOfMonth(day));
	}

	private void startDrugSync() {
		AppUtils.dispose(syncSubscription);
		if (dialog != null) dialog.dismiss();
		dialog = AppUtils.showProgressDialog(this, StringResources.syncProgressMessage);
		emptyState.setVisibility(View.GONE);
		plansContainer.setVisibility(View.GONE);

		// Only the result is moved to the main thread, where onSyncFinished and onSyncError touch
		// views and dialogs.
		syncSubscription = DrugRepository.getInstance(this).syncInitialDrugs().observeOn(AndroidSchedulers.mainThread()).subscribe(
			() -> onSyncFinished(),
			error -> onSyncError(error)
		);
	}

	private void showDatePicker()  {
		LocalDate date = LocalDate.now();
		// The picker starts on today, and its month is given zero-based, hence the minus one.
		new DatePickerDialog(this, (datePicker, year, month, day) -> onDatePicked(datePicker,year,month,day), date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
	}

	// Activity Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.medicationHomeLayout);
		handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.contentRoot));
		
		emptyState = findViewById(ResourceIds.emptyStateId);
		editButton = findViewById(ResourceIds.editButtonId);
		plansContainer = findViewById(ResourceIds.plansContainerId);
		dateText = (TextView) findViewById(ResourceIds.dateTextId);
		progressBar = (ProgressBar) findViewById(ResourceIds.progressBarId);

		editButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(final View v) {
				startActivity(new Intent(MedicationHomeActivity.this, EditMedicationsActivity.class));
			}
		});
		dateText.setOnClickListener(view -> showDateOptions(view));

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeActionContentDescription(StringResources.upButtonDescription);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// Items other than home are reported as unhandled, without reaching the base class.
		return false;
	}

	@Override
	protected void onPause() {
		AppUtils.dispose(countSubscription);
		// A sync or count cut off here is restarted on the next resume, because no reminders
		// fragment will have been added yet.
		AppUtils.dispose(syncSubscription);
		super.onPause();
	}

	// Activity Lifecycle
	@Override
	protected void onResume() {
		super.onResume();
		Fragment f = getSupportFragmentManager().findFragmentById(ResourceIds.remindersContainer);
		// Coming back with reminders already shown, such as from the edit screen, neither resyncs
		// nor reloads the count.
		if (f == null) {
			startDrugSync();
		}
	}
}
