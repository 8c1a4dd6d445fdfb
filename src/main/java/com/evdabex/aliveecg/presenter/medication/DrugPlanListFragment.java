/*
 * Lists the user's drug plans that are still active, one row per plan showing its drug, and
 * reports row taps and the add action to the hosting listener. On each resume it reloads all plans
 * off the main thread, drops ended ones, looks up each plan's drug, sorts the pairs by drug name
 * and builds the adapter once loading completes. Plans and drugs are kept in two parallel lists
 * whose indexes match, so the adapter's row position also picks that plan's shape and colors. The
 * listener is bound in onAttach and cleared in onDetach.
 */
package com.evdabex.aliveecg.presenter.medication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.DrugRepository;

import com.evdabex.telekardia.utils.AppUtils;

import app.util.Pair2;
import support.ids.MenuIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugPlan;
import com.evdabex.data.models.MedicationShape;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DrugPlanListFragment extends Fragment implements MedicationAdapter.DrugClickListener {

	private RecyclerView recyclerView;
	private View emptyView;
	private View listContainer;
	/**
	 * Parallel to drugs: entry i is the plan whose drug is drugs[i]. Both lists are filled
	 * together by addLoadedPair and replaced together on resume.
	 */
	private List<DrugPlan> plans = new ArrayList<>();
	private List<Drug> drugs = new ArrayList<>();
	/**
	 * The current load. It is disposed before each reload and on pause, so no result lands after
	 * the fragment is paused.
	 */
	private Disposable loadSubscription;
	private DrugPlanListListener listener;

	@Override
	public void onDrugClick(Drug drug) {
		timber.log.Timber.d("User selected drug %s",drug);
		// The row is found by identity first, so each plan keeps its own row even when two plans
		// share a drug. Lookup by equals is used only when no row holds this exact instance.
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			if (drugs.get(i) == drug) {
				index = i;
				break;
			}
		}
		if (index < 0) index = drugs.indexOf(drug);
		if (index < 0) {
			timber.log.Timber.w("Could not find index for drug %s",drug);
			return;
		}
		// This index is valid for plans because the two lists grow in step, so a drug's index is
		// also its plan's index.
		DrugPlan plan = plans.get(index);
		listener.onExistingPlanSelected(this, plan, drug);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Resolved from the host. onDrugClick and onOptionsItemSelected use it without a null
		// check, so they rely on the fragment being attached.
		listener = AppUtils.getListener(context, DrugPlanListListener.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.planList, menu);
	}

	@Override
	public View onCreateView(
		final LayoutInflater inflater,
		final ViewGroup container, final Bundle savedInstanceState
	) {
		View root = inflater.inflate(LayoutIds2.drugPlanListLayout,container,false);

		emptyView = root.findViewById(ResourceIds.emptyViewId);
		listContainer = root.findViewById(ResourceIds.listContainerId);
		recyclerView = (RecyclerView) root.findViewById(ResourceIds.recyclerViewId);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		return root;
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ResourceIds.menuAddId) {
			listener.onNewPlanRequested(DrugPlanListFragment.this);
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		timber.log.Timber.d("onPause()");
		if (loadSubscription != null && !loadSubscription.isDisposed()) loadSubscription.dispose();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		timber.log.Timber.d("onResume()");
		if (loadSubscription != null && !loadSubscription.isDisposed()) loadSubscription.dispose();
		// The lists are replaced because addLoadedPair only appends, and a reload would otherwise
		// duplicate rows.
		plans = new ArrayList<>();
		drugs = new ArrayList<>();
		// sorted collects every pair before emitting anything. That way the unordered results of
		// the per-plan drug lookups in flatMap reach the lists in name order, and the adapter is
		// built only in the completion callback. On error the error is only logged and the list is
		// not refreshed.
		loadSubscription = DrugRepository.getInstance(getContext()).getAllPlans().subscribeOn(Schedulers.io()).filter(plan -> isPlanActive(plan)).flatMap(plan -> loadDrugForPlan(plan)).sorted((a, b) -> compareByDrugName(a, b)).doOnNext(drug -> logLoadedPlan(drug)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
				planDrugPair -> addLoadedPair(planDrugPair),
				error -> logLoadError(error),
				() -> onListLoadComplete()
		);
	}

	private static int compareByDrugName(Pair2<DrugPlan, Drug> a, Pair2<DrugPlan, Drug> b) {
		return a.second.getName().compareToIgnoreCase(b.second.getName());
	}

	private Publisher<Pair2<DrugPlan, Drug>> loadDrugForPlan(DrugPlan plan) throws Exception {
		return DrugRepository.getInstance(getContext()).getDrugByPublicId(plan.getDrugId()).toFlowable().map(drug -> pairPlanWithDrug(plan, drug));
	}

	private static Pair2<DrugPlan, Drug> pairPlanWithDrug(DrugPlan plan, Drug drug) throws Exception {
		return new Pair2<>(plan, drug);
	}

	/**
	 * A plan with no end time never expires. Otherwise it stays listed until the midnight that
	 * starts the day after its end. For example, an end time of 14:00 on some day keeps the plan
	 * until 00:00 of the next day.
	 */
	private static boolean isPlanActive(DrugPlan plan) throws Exception {
		return plan.getEndTime() == null || DateTime.now().isBefore(plan.getEndTime().plusDays(1).withTimeAtStartOfDay());
	}

	private static void logLoadedPlan(Pair2<DrugPlan, Drug> drug) throws Exception {
		timber.log.Timber.d("Loaded plan %s",drug.first);
	}

	private static void logLoadError(Throwable throwable) throws Exception {
		timber.log.Timber.e(throwable,"Error querying drug plan db");
	}

	private void addLoadedPair (Pair2<DrugPlan, Drug> planDrugPair) throws Exception {
		plans.add(planDrugPair.first);
		drugs.add(planDrugPair.second);
	}

	private void onListLoadComplete() throws Exception {
		timber.log.Timber.d("List load complete with %d/%d items",plans.size(),drugs.size());
		refreshList();
	}

	/**
	 * Chooses between the empty view and the list by the drug count. It is reached only from the
	 * completion of a load.
	 */
	private void refreshList() {
		if (drugs.isEmpty()) {
			listContainer.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			listContainer.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// A new adapter is built over the whole list on each load. Its two callbacks map an
			// adapter position to the same index in plans.
			MedicationAdapter adapter = new MedicationAdapter(drugs, this, (owner, position) -> getShapeAt(owner, position), (owner, position) -> getColorsAt(owner, position), getContext());
			recyclerView.setAdapter(adapter);
		}
	}

	private MedicationShape getShapeAt(MedicationAdapter adapter, int i) {
		return MedicationShape.lookup(plans.get(i).getShape());
	}

	private Pair2<String, String> getColorsAt(MedicationAdapter adapter, int i) {
		return new Pair2<>(plans.get(i).getPrimaryColor(), plans.get(i).getSecondaryColor());
	}

	public interface DrugPlanListListener {
		void onNewPlanRequested(DrugPlanListFragment fragment);

		void onExistingPlanSelected(DrugPlanListFragment fragment, DrugPlan plan, Drug drug);
	}

}
