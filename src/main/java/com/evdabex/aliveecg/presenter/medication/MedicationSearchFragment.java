/*
 * Drives a drug search screen: each edit of the search field is trimmed, has '|', '%' and '_'
 * escaped with '|', is lower-cased and starts a repository search, while empty or blank text
 * clears the results. Search results come back on the main thread to showResults, which creates
 * the adapter on the first result and updates it afterwards, with the list faded out during a
 * search and faded back in on completion. Running subscriptions are disposed on a new search, on
 * clearing and on pause. The host supplies a Navigator during attachment, used for drug taps and
 * the home button. When BooleanConstants.DISABLED is true, the search stream is also shared to
 * show its total time and emission count in a status text.
 */
package com.evdabex.aliveecg.presenter.medication;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.BooleanConstants;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.Drug;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.flowables.ConnectableFlowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.Timed;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.repository.DrugRepository;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

public class MedicationSearchFragment extends Fragment implements MedicationAdapter.DrugClickListener {
	/**
	 * Implemented by the host; the default navigateBack pops the activity's fragment back stack.
	 */
	public interface Navigator {
		void openDrug(MedicationSearchFragment fragment, Drug drug);

		default void navigateBack(MedicationSearchFragment fragment){
			fragment.getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Set only between onAttach and onDetach; onDrugClick and the home option call it without a
	 * null check.
	 */
	private Navigator navigator;
	/**
	 * Subscription delivering search results; timingDisposable holds the side subscription that
	 * builds the status text.
	 */
	private Disposable searchDisposable;
	private Disposable timingDisposable;

	private MedicationAdapter adapter;
	EditText searchEdit;
	View clearButton;
	RecyclerView resultsList;
	View emptyView;
	TextView statusText;

	@Override
	public void onDrugClick(Drug drug) {
		navigator.openDrug(this, drug);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Obtains the host as a Navigator from the attaching context.
		navigator = AppUtils.getListener(context, Navigator.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds2.medicationSearch, container, false);

		searchEdit = root.findViewById(ResourceIds.searchEdit);
		clearButton = root.findViewById(ResourceIds.clearButton);
		resultsList = root.findViewById(ResourceIds.resultsList);
		emptyView = root.findViewById(ResourceIds.emptyView);
		statusText = root.findViewById(ResourceIds.statusText);


		resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));

		// The editor action only hides the keyboard, and returning true consumes it.
		searchEdit.setOnEditorActionListener((textView, actionId, event) -> onSearchEditorAction(textView, actionId, event));

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable text) {
				Logger2.debug("afterTextChanged(): %d characters", text == null ? -1 : text.length());
				// Null or empty text falls through to clearResults after the if block.
				if (text != null && text.length() > 0) {
					String value = text.toString().trim();
					// Prefix '|', '%' and '_' with '|' as escape character
					value = value.replace("|", "||").replace("%", "|%").replace("_", "|_");
					String search = value.toLowerCase(Locale.getDefault());
					// Text of only spaces trims to empty and clears the results rather than
					// searching.
					if (TextUtils.isEmpty(search)) {
						clearResults(MedicationSearchFragment.this);
						return;
					} else {
						// startSearch disposes running subscriptions again, so this earlier
						// dispose overlaps with it.
						if (searchDisposable != null) searchDisposable.dispose();
						MedicationSearchFragment.triggerSearch(MedicationSearchFragment.this, search);
						return;
					}
				}
				clearResults(MedicationSearchFragment.this);

			}
		});

		// Same flag that turns on the timing branch in withTiming, so the status text is visible
		// only when it can be filled.
		if(BooleanConstants.DISABLED){
			statusText.setVisibility(View.VISIBLE);
		}


		return root;
	}

	@Override
	public void onDetach() {
		navigator = null;
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				navigator.navigateBack(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Disposing on pause stops results reaching a paused view; nothing in this class restarts
		// the search on resume.
		disposeSearches();
		super.onPause();
	}

	/**
	 * The fields are not nulled, so later checks see them as disposed rather than absent.
	 */
	private void disposeSearches() {
		if (searchDisposable != null && !searchDisposable.isDisposed())
			searchDisposable.dispose();
		if (timingDisposable != null && !timingDisposable.isDisposed())
			timingDisposable.dispose();
	}

	private static boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
		AppUtils.hideKeyboard(v);
		return true;
	}

	private static void clearResults(MedicationSearchFragment fragment) {
		fragment.resetResults();
	}

	/**
	 * Dropping the adapter makes the next showResults build a fresh one instead of diffing against
	 * a stale list; alpha 0 keeps the list hidden until onSearchComplete fades it in.
	 */
	private void resetResults() {
		adapter = null;
		resultsList.setAdapter(null);
		resultsList.setAlpha(0f);
		emptyView.setVisibility(View.GONE);
		resultsList.setVisibility(View.GONE);
		disposeSearches();
	}

	private void startSearch(String search) {
		disposeSearches();
		resultsList.animate().alpha(0f).start();
		MedicationSearchFragment fragment = this;
		// withTiming is composed after subscribeOn and before observeOn, so it shares the stream
		// while it runs on the io scheduler and results reach the view on the main thread. On
		// error only a log is written and onSearchComplete is never called, so the list stays at
		// alpha 0.
		searchDisposable = DrugRepository.getInstance(getActivity())
				.searchDrugs(search)
				.subscribeOn(Schedulers.io())
				.compose(this::withTiming)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(fragment::showResults,
						MedicationSearchFragment::logSearchError,
						fragment::onSearchComplete);
	}

	/**
	 * The throws clauses here and below match RxJava's functional interfaces, whose methods
	 * declare throws Exception.
	 */
	private static void logSearchError(Throwable error) throws Exception {
		Logger2.error(error, "huh?");
	}

	private void onSearchComplete() throws Exception {
		Logger2.debug("Search query complete");
		resultsList.animate().alpha(1f).start();
	}

	private static void triggerSearch(MedicationSearchFragment fragment, String query) {
		fragment.startSearch(query);
	}

	/**
	 * Keeps the later value and adds the two intervals; since timeInterval measures the first
	 * emission from subscription, intervals of 12, 30 and 5 ms sum to 47 ms, the time until the
	 * last emission.
	 */
	private static <T> Timed<T> sumTimed(Timed<T> t1, Timed<T> t2) throws Exception {
		return new Timed<>(t2.value(), t1.time(TimeUnit.MILLISECONDS) + t2.time(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
	}

	private static void logTimingError(Throwable error) throws Exception {
		Logger2.error(error, "Error timing search");
	}

	private void setStatusText(StringBuilder builder) throws Exception {
		statusText.setText(builder.toString());
	}

	/**
	 * The time is read in the Timed object's own unit, milliseconds as built by sumTimed, giving
	 * for example " In 47ms ".
	 */
	private static String formatTiming(Timed timed) throws Exception {
		return String.format(Locale.getDefault(), " In %dms ", timed.time());
	}

	private static void logSearchTime(Timed timed) throws Exception {
		Logger2.debug("profileSearchQuery: search completed in %dms", timed.time());
	}

	private static String formatResultCount(Long count) throws Exception {
		return String.format(Locale.getDefault(), " Returned %d items ", count);
	}

	private static void logResultCount(Long count) throws Exception {
		Logger2.debug("profileSearchQuery: search returned %d items", count);
	}

	// Shares the search stream to measure total time and result count for the status text
	private <T> Flowable<T> withTiming(Flowable<T> source) {
		// When the flag is false the source is returned untouched. Otherwise publish() lets both
		// timing branches subscribe here before the stream starts, and autoConnect connects on the
		// first subscription, the one made in startSearch, so all three see every emission.
		if (!BooleanConstants.DISABLED)
			return source;
		ConnectableFlowable<T> connectableFlowable = source.publish();
		MedicationSearchFragment fragment = this;
		// reduce sums the intervals and count counts emitted lists; an empty stream makes reduce
		// emit nothing, leaving only " Returned 0 items ". The two strings are appended in the
		// order the branches finish, for example " In 47ms  Returned 3 items ".
		timingDisposable = connectableFlowable
				.timeInterval(TimeUnit.MILLISECONDS)
				.reduce((t1, t2) -> sumTimed(t1, t2))
				.doAfterSuccess(timed -> logSearchTime(timed))
				.map(timed -> formatTiming(timed))
				.toFlowable()
				.mergeWith(connectableFlowable.count()
						.doAfterSuccess(count -> logResultCount(count))
						.map(count -> formatResultCount(count))
						.toFlowable())
				.collectInto(new StringBuilder(), StringBuilder::append)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(builder -> fragment.setStatusText(builder),
						error -> logTimingError(error));
		return connectableFlowable.autoConnect();
	}

	/**
	 * Runs on the main thread for each list the search emits; an empty list shows the empty view
	 * instead of the results.
	 */
	private void showResults(List<Drug> drugs) {
		Logger2.debug("updateList(): Updating with %d items", drugs.size());
		if(drugs.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
			resultsList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			resultsList.setVisibility(View.VISIBLE);
		}

		// The first result builds an adapter with default shape and color providers; later results
		// go through setDrugs and scroll back to the top.
		if (adapter == null) {
			adapter = new MedicationAdapter(drugs, this, null, null, getActivity());
			resultsList.setAdapter(adapter);
		} else {
			adapter.setDrugs(drugs);
			resultsList.scrollToPosition(0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reset on every start so the title is restored when returning to this screen.
		getActivity().setTitle(StringResources.medicationSearchTitle);
	}


}
