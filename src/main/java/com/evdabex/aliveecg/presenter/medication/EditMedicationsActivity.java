/*
 * Hosts the medication screens in one container and moves between them as the fragments call back.
 * On resume with an empty container, it either starts at search because of the intent extra, or
 * checks whether any plan exists and adds the list or the search. Picking a drug in search first
 * checks that drug for an active plan, then either pushes a new plan editor or shows a message.
 * Picking a listed plan pushes its editor. The appearance picker's result is passed to the editor
 * in the container, and saving a plan finishes the activity. Both subscriptions are disposed on
 * pause.
 */
package com.evdabex.aliveecg.presenter.medication;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialog2.MessageDialog2;
import app.repository.DrugRepository;
import styles.AlertIconStyle;

import com.evdabex.telekardia.utils.AppUtils;

import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugPlan;
import com.evdabex.data.models.MedicationShape;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/*
		A container activity for medication management fragments.
		 
		If the user has no plans saved, request the medication search fragment.
		If user has saved plans, request the drug list fragment

		DrugPlanListFragment - shows existing plans
		MedicationSearchFragment - allows user to find medication
		DrugPlanEditFragment - edit drug plan

		Android Activity lifecycle:
		onCreate → onStart → onResume → onPause → onStop → onDestroy
*/ 
public class EditMedicationsActivity extends BaseActivity implements MedicationSearchFragment.Navigator, DrugPlanEditFragment.PlanEditListener,
		DrugPlanListFragment.DrugPlanListListener, MedicationAppearanceFragment.SelectionListener {

	/**
	 * Used only as the view that the keyboard is hidden from after a drug is picked.
	 */
	FrameLayout container;
	/**
	 * The initial check for whether any plan exists, started from onResume.
	 */
	private Disposable loadSubscription;
	/**
	 * The active-plan check for the drug picked in search. A new pick disposes the previous check,
	 * so only the latest result navigates.
	 */
	private Disposable checkSubscription;

	/**
	 * The four animations are enter, exit, pop-enter and pop-exit, so going back plays the same
	 * push animations.
	 */
	private void setFragmentTransition(FragmentTransaction transaction) {
		transaction.setCustomAnimations(
			AttrIds.pushEnterAnimation, AttrIds.pushExitAnimation, 
			AttrIds.pushEnterAnimation, AttrIds.pushExitAnimation
		);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	// shows the medication search fragment, optionally adding it to the back stack
	private void showDrugSearch(boolean addToBackStack) {
		MedicationSearchFragment searchFragment = new MedicationSearchFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
		.beginTransaction().replace(
			ResourceIds.fragmentContainer,
			searchFragment
		);
		if (addToBackStack) transaction.addToBackStack("edit drug plan");
		setFragmentTransition(transaction);
		transaction.commit();
	}

	// noActivePlans is true when the drug has no active plan yet
	private void onPlanExistenceChecked(Drug drug, Boolean noActivePlans) throws Exception {
		// No active plan exists, so a new editor for the drug is pushed on the back stack, and
		// back returns to search.
		if (noActivePlans) {
			DrugPlanEditFragment planFragment = DrugPlanEditFragment.forDrug(drug.getPublicId());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
			.replace(
				ResourceIds.fragmentContainer, 
				planFragment
			).addToBackStack("add drug plan");
			setFragmentTransition(transaction);
			transaction.commit();
		} else {
			// The drug already has an active plan, so only a message dialog is shown and the user
			// stays on search.
			MessageDialog2.create(
				this,
				StringResources.planExistsTitle,
				StringResources.planExistsMessage, 
				AlertIconStyle.style, 
				DrawableResources.planExistsIcon, 
				StringResources.planExistsButton, 
				null
			).show();
		}
	}

	private static void logPlanCheckError(Throwable error) throws Exception {
		timber.log.Timber.e(error,"Could not check for existing drug plan");
	}

	private void onPlansLoaded(Boolean isEmpty) throws Exception {
		// The flag is true when there are no plans, so it is inverted here: no plans leads to the
		// search screen.
		showInitialFragment(!isEmpty);
	}

	private static void logPlansLoadError(Throwable error) throws Exception {
		timber.log.Timber.e(error,"Way unexpected error checking user drug plans");
	}

	// Shows the plan list when the user has plans, otherwise the medication search
	private void showInitialFragment(boolean hasData) {
		timber.log.Timber.d("Data loaded.  Has plans? %b", hasData);
		// add is used rather than replace because this runs only when the container is empty. No
		// back-stack entry is made, so back from this first screen leaves the activity.
		if (hasData) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction().add(ResourceIds.fragmentContainer, new DrugPlanListFragment());
			fragmentTransaction
				.setCustomAnimations( AttrIds.enterAnimation, AttrIds.exitAnimation, AttrIds.enterAnimation, AttrIds.exitAnimation)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
		else {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction().add(ResourceIds.fragmentContainer, new MedicationSearchFragment());	
			fragmentTransaction
				.setCustomAnimations( AttrIds.enterAnimation, AttrIds.exitAnimation, AttrIds.enterAnimation, AttrIds.exitAnimation	)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public void openDrug(MedicationSearchFragment searchFragment, Drug drug) {
		timber.log.Timber.d("User chose drug for new plan: %s", drug);
		if (checkSubscription != null && !checkSubscription.isDisposed()) checkSubscription.dispose();
		// firstElement().isEmpty() yields true when the query emits no active plan, and that flag
		// is handed to onPlanExistenceChecked on the main thread.
		checkSubscription = DrugRepository.getInstance(this)
			.getActivePlansForDrug(drug)
			.subscribeOn(Schedulers.io())
			.firstElement()
			.isEmpty()
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(noActivePlans -> onPlanExistenceChecked(drug, noActivePlans), 
				error -> logPlanCheckError(error));
		AppUtils.hideKeyboard(container);
	}

	@Override
	public void onPlanUpdated(DrugPlanEditFragment drugPlanEditFragment, DrugPlan plan) {
		timber.log.Timber.d("User saved drug plan: %s", plan);
		// Saving ends the whole activity rather than popping back to the list.
		finish();
	}

	@Override
	public void onExistingPlanSelected(DrugPlanListFragment fragment, DrugPlan plan, Drug drug) {
		timber.log.Timber.d("User selected existing drug %s", "omitted");
		// Opens the editor for the selected plan on the back stack, so back returns to the list.
		DrugPlanEditFragment planFragment = DrugPlanEditFragment.forPlan(plan);
		FragmentTransaction transaction = getSupportFragmentManager()
			.beginTransaction().replace(
				ResourceIds.fragmentContainer, 
				planFragment
			).addToBackStack("edit drug plan");
		setFragmentTransition(transaction);
		transaction.commit();
	}

	@Override
	public void onEditRequested(DrugPlanEditFragment fragment, Drug drug, DrugPlan plan) {
		final MedicationAppearanceFragment medicationFragment = new MedicationAppearanceFragment();
		// The chosen shape comes back through onAppearanceSelected, not through this call.
		medicationFragment.show(getSupportFragmentManager(), "edit drug shape");
	}

	@Override
	public void onAppearanceSelected( MedicationAppearanceFragment fragment, MedicationShape shape, String primaryColor, String secondaryColor) {
		// The picker is dismissed first. The result is applied only if the fragment in the
		// container is still a plan editor; otherwise it is dropped.
		fragment.dismiss();
		Fragment editFragment = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
		if (editFragment instanceof DrugPlanEditFragment) {
			((DrugPlanEditFragment) editFragment).bindShape(shape, primaryColor, secondaryColor);
		}
	}

	@Override
	public void onNewPlanRequested(DrugPlanListFragment fragment) {
		timber.log.Timber.d("User is creating new drug plan");
		showDrugSearch(true);
	}

	// Activity Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.editMedicationsLayout);
		handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.contentRoot));
		container = (FrameLayout) findViewById(ResourceIds.fragmentContainer);
		ActionBar actionBar = getSupportActionBar();

		timber.log.Timber.d("Hey just so you know the actionbar is %s",actionBar);
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeActionContentDescription(StringResources.upButtonDescription);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { // back button
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Disposing here stops a pending check from navigating or showing a dialog after pause.
		// onResume does not rerun the check, so the drug must be picked again.
		if (loadSubscription != null && !loadSubscription.isDisposed()) loadSubscription.dispose();
		if (checkSubscription != null && !checkSubscription.isDisposed()) checkSubscription.dispose();
		super.onPause();
	}

	// Activity Lifecycle
	@Override
	protected void onResume() {
		super.onResume();

		// Callers may set this intent extra so that we start at the medication search.
		if (getIntent().hasExtra("start at search")
				&& getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer) == null) {
			timber.log.Timber.d("Starting at search");
			showDrugSearch(false);
		} else {
			Fragment f = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
			if (f == null) {
				timber.log.Timber.d("Empty UI.  Loading initial data");
				// Only the empty or non-empty answer is needed, and onPlansLoaded picks the first
				// fragment from it.
				loadSubscription = DrugRepository.getInstance(this).getAllPlans().isEmpty()
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						empty -> onPlansLoaded(empty),
						error -> logPlansLoadError(error)
				);
			}
			else {
				timber.log.Timber.d("UI is already showing Fragment %s", f);
			}
		}	
	}

	@Override
	public void navigateBack(MedicationSearchFragment medicationSearchFragment) {
		timber.log.Timber.d("User canceled drug search");
		// Cancelling search is handled like a back press, which pops the back stack or leaves the
		// activity when the stack is empty.
		onBackPressed();
	}
}
