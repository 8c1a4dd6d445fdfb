/*
 * Loads the events, ECG records and event tags that fall in a chosen time window, fills four
 * percentage bars with finding counts and builds one dot diagram per tag. onTimeRangeChanged tears
 * down the previous load, feeds a published event stream into a cached record lookup and a tag
 * join, and subscribes the five counts and the per-tag pipeline as one merged subscription before
 * the event query is connected. That query starts only when connectQuery runs after the loading
 * view has faded in, and onLoadComplete fades the view out once every branch completes.
 * diagramsByTagId is the state shared between creating a tag's diagram and adding records to it.
 */
package com.evdabex.aliveecg.trends;

import app.util.Pair2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.attrs.DrawableIds;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.Tag;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.data.CursorParser;
import app.data.EcgCursorFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;

import logging.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.evdabex.telekardia.utils.AppUtils;

import org.joda.time.DateTime;

public class EkgDataFragment extends HiltEkgDataFragmentBase {

	/**
	 * Set through EkgDataFragmentBinder.setRepository; all three cursor queries of a load go
	 * through it, so it must be set before onTimeRangeChanged runs.
	 */
	public EcgCursorFactory ecgRepository;

	private PercentageBarView nsrBar;
	private PercentageBarView afBar;
	private PercentageBarView undeterminedBar;
	private PercentageBarView naBar;
	private View loadingView;
	private ViewGroup recordsContainer;
	private View progressIndicator;

	/**
	 * Connection of the published events stream made in connectQuery; disposing it in onStop or on
	 * a new time range stops the shared event query.
	 */
	private Disposable loadDisposable;
	/**
	 * Holds the subscription to the merged counts and tag diagrams of the current load.
	 */
	private Disposable resultDisposable;
	/**
	 * Maps a tag's public id to its diagram; addTagDiagram fills it, addRecordToDiagram reads it,
	 * and connectQuery clears it along with the container for each new load.
	 */
	private final HashMap<String,FindingIndicatorDiagram> diagramsByTagId = new HashMap<>();

	@Override
	public int getTitleResId() {
		return DrawableIds.ekg_data_title;
	}

	@Override
	public int getSubtitleResId() {
		return StringResources.ekg_data_subtitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.fragment_ekg_data, parent, false);
		nsrBar = (PercentageBarView) view.findViewById(ResourceIds.nsr_bar);
		afBar = (PercentageBarView) view.findViewById(ResourceIds.af_bar);
		undeterminedBar = (PercentageBarView) view.findViewById(ResourceIds.undetermined_bar);
		naBar = (PercentageBarView) view.findViewById(ResourceIds.na_bar);
		loadingView = view.findViewById(ResourceIds.loading_view);
		recordsContainer = (ViewGroup) view.findViewById(ResourceIds.records_container);
		progressIndicator = view.findViewById(ResourceIds.progress_indicator);
		return view;
	}

	@Override
	public void onStop() {
		// Only the query connection is dropped here; the merged result subscription is disposed
		// later, in onDestroyView.
		if (loadDisposable != null && !loadDisposable.isDisposed()) {
			loadDisposable.dispose();
		}

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (resultDisposable != null && !resultDisposable.isDisposed()) {
			resultDisposable.dispose();
		}
		super.onDestroyView();
	}

	private ObservableSource<Pair2<EventTag, EcgRecord>> loadTaggedRecords(Observable<Pair2<EventTag, EcgRecord>> records) throws Exception {
		// The first pair of a tag group goes to addTagView to create the diagram, then concatWith
		// runs the whole group again, first pair included, into onTaggedRecord. Concat subscribes
		// to the second part only after the first completes, so the diagram exists before
		// addRecordToDiagram looks it up. A group of 3 records therefore emits 4 items. Both parts
		// run on the main thread because they touch views.
		return records.take(1)
				.doAfterNext(pair -> this.addTagView(pair))
				.subscribeOn(AndroidSchedulers.mainThread())
				.concatWith(records.doAfterNext(pair -> this.onTaggedRecord(pair))
						.subscribeOn(AndroidSchedulers.mainThread()))
				;
	}

	private void onTaggedRecord(Pair2<EventTag, EcgRecord> pair) throws Exception {
		addRecordToDiagram(pair.first.getTag(), pair.second);
	}

	private void updateProgress(Long count) throws Exception {
		// Receives the single total from the tag pipeline, for example 4 for one tag with 3
		// records; any positive count shows the indicator and zero hides it.
		progressIndicator.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void showTotalCount(Long count) throws Exception {
		Logger2.d("Counted %d total records", count);

		// Every bar shares the same maximum, the number of records in the window, while each
		// category count sets only its own bar's current value.
		nsrBar.setMax(count.intValue());
		afBar.setMax(count.intValue());
		undeterminedBar.setMax(count.intValue());
		naBar.setMax(count.intValue());
	}

	private static boolean isAtrialFibrillation(EcgRecord ecg) throws Exception {
		// A null flag counts as false, as in isNsr and isUndetermined; the category filters are
		// independent, so a record matching several of them is counted in each bar.
		return ecg.afibDetected != null && ecg.afibDetected;
	}

	private void showAfCount(Long count) throws Exception {
		Logger2.d("Counted %d AF records", count);
		afBar.setCurrent(count.intValue());
	}

	private static boolean isNsr(EcgRecord ecg) throws Exception {
		return ecg.normalSinusRhythm != null && ecg.normalSinusRhythm;
	}

	private void showNsrCount(Long count) throws Exception {
		Logger2.d("Counted %d NSR records", count);
		nsrBar.setCurrent(count.intValue());
	}

	private static int compareByDate(EcgRecord left, EcgRecord right) {
		// Ascending by dateRecorded, so loadRecordsForEvents emits the oldest record first.
		if (left.dateRecorded > right.dateRecorded) {
			return 1;
		} else if (left.dateRecorded < right.dateRecorded) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * A never-ending duration keeps every tag open to every event window, so which tags an event
	 * gets is decided only by the local id filter in pairEventWithTags, not by timing.
	 */
	private static ObservableSource<Object> tagObservable(EventTag eventTag) throws Exception {
		return Observable.never();
	}

	/**
	 * An event's join window stays open until both sources complete, so every tag reaches it
	 * whatever order the two cursors deliver in.
	 */
	private static ObservableSource<Event> eventObservable(ConnectableObservable<Event> events, Event event) throws Exception {
		return Observable.never();
	}

	private static boolean isUndetermined(EcgRecord ecg) throws Exception {
		return ecg.undetermined != null && ecg.undetermined;
	}

	private void showUndeterminedCount(Long count) throws Exception {
		Logger2.d("Counted %d Undetermined records", count);
		undeterminedBar.setCurrent(count.intValue());
	}

	// Noisy records and records shorter than 30 seconds count as N/A
	private static boolean isNaRecord(EcgRecord ecg) throws Exception {
		// 30 seconds converts to 30000 ms, so a 29999 ms record counts as N/A even when not noisy
		// while a 30000 ms one does not; a null record returns false.
		return ecg != null && ((ecg.noisy != null && ecg.noisy) || ecg.durationMs < TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS));
	}

	private void showNaCount(Long count) throws Exception {
		Logger2.d("Counted %d NA records", count);
		naBar.setCurrent(count.intValue());
	}

	private static void ignoreCount(Long count) throws Exception {
		// DO nothing
	}

	private static void logLoadError(Throwable error) throws Exception {
		Logger2.i(error, "Failed to fetch EKG data.");
		// An error from any merged branch ends the whole result subscription here, so
		// onLoadComplete does not run and the loading view is not faded out.
		FirebaseCrashlytics.getInstance().recordException(error);
	}

	private void onLoadComplete() throws Exception {
		// Runs only after the five counts and the tag pipeline have all completed, reversing the
		// fade-in started in onTimeRangeChanged.
		loadingView.animate()
				.alpha(0.0f);
		Logger2.d("Load complete");
	}

	private void connectQuery(ConnectableObservable<Event> query) {
		// Views and diagrams of the previous range are removed before connecting so they are not
		// mixed with the diagrams the new events will create.
		recordsContainer.removeAllViews();
		diagramsByTagId.clear();

		Logger2.d("Connecting to query observable");
		loadDisposable = query
				.connect();
	}

	private static boolean containsEventId(Map<Long, Event> events, EcgRecord ecg) throws Exception {
		// Records are limited to the time window only through this check against the id map of
		// in-range events.
		return events.containsKey(ecg.eventRowId);
	}

	private static Pair2<Event, Observable<EventTag>> pairEventWithTags(Event event, Observable<EventTag> eventTagObservable) throws Exception {
		// Every event's join window receives all tags, so this filter is what attaches a tag to
		// its event, by comparing local ids.
		return new Pair2<>(event, eventTagObservable.filter(tag -> matchesEventTag(event, tag)));
	}

	private ObservableSource<EcgRecord> loadRecordsForEvents(Map<Long, Event> events) throws Exception {
		// The events toMap emits once, so this runs one visible-ECG query on the io scheduler;
		// sorted collects every record before emitting any, so nothing reaches the counts until
		// the whole query is read.
		return ecgRepository.observeCursorRows(ecgRepository::getVisibleEcgs)
				.subscribeOn(Schedulers.io())
				.map(EcgRecord::fromCursor)
				.filter(ecg -> containsEventId(events, ecg))
				.sorted((ecg1, ecg2) -> compareByDate(ecg1, ecg2));
	}

	private static boolean hasLocalId(Event event) throws Exception {
		// Events without a local id are dropped because matchesEventTag calls equals on the local
		// id and would fail on null.
		return event.getLocalId() != null;
	}

	private static int compareEventsByDate(Event e1, Event e2) {
		if (e1.getDate() > e2.getDate()) {
			return 1;
		} else if (e1.getDate() < e2.getDate()) {
			return -1;
		} else {
			return 0;
		}
	}

	private static boolean isInRange(long end, long start, Event it) throws Exception {
		// Both bounds are exclusive: with start 1000 and end 2000, events dated 1001 to 1999 pass
		// and events at exactly 1000 or 2000 are dropped.
		return it.getDate() < end && it.getDate() > start;
	}

	private static ObservableSource<Event> attachTagsToEvent(Pair2<Event, Observable<EventTag>> pair) throws Exception {
		// Adds each matching tag to the event, then takeLast(1) emits the event once when its
		// window completes; an event with no matching tag emits nothing and so never reaches the
		// tag pipeline.
		return pair.second.doOnNext((tag) -> pair.first.addTag(tag))
				.map(tag -> eventFromPair(pair, tag))
				.takeLast(1);
	}

	private static ObservableSource<Pair2<Event, EcgRecord>> joinEventsWithRecords(Observable<EcgRecord> records, Map<Long, Event> eventMap) throws Exception {
		return records.<Pair2<Event,EcgRecord>>map((EcgRecord ecg) -> pairWithEvent(eventMap, ecg));
	}

	private static Pair2<Event, EcgRecord> pairWithEvent(Map<Long, Event> eventMap, EcgRecord ecg) throws Exception {
		// The map holds only events that got at least one tag, so records of untagged events pair
		// with null and are removed by hasEventAndRecord.
		return new Pair2<Event, EcgRecord>(eventMap.get(ecg.eventRowId), ecg);
	}

	private static boolean hasEventAndRecord(Pair2<Event, EcgRecord> pair) throws Exception {
		return pair.first != null && pair.second != null;
	}

	private static boolean hasTags(Pair2<Event, EcgRecord> it) throws Exception {
		return it.first.getTags() != null && !it.first.getTags().isEmpty();
	}

	private static Event eventFromPair(Pair2<Event, Observable<EventTag>> pair, EventTag t) throws Exception {
		return pair.first;
	}

	private static boolean matchesEventTag(Event event, EventTag tag) throws Exception {
		return event.getLocalId().equals(tag.getEventLocalId());
	}

	private static ObservableSource<Pair2<EventTag, EcgRecord>> expandTags(Pair2<Event, EcgRecord> it) throws Exception {
		// Emits one pair per tag of the event, each with the same record, so a record with two
		// tags lands in two tag groups.
		return Observable.fromIterable(it.first.getTags())
				.map(t -> pairTagWithRecord(it, t));
	}

	private static Pair2<EventTag, EcgRecord> pairTagWithRecord(Pair2<Event, EcgRecord> it, EventTag t) throws Exception {
		return new Pair2<>(t, it.second);
	}

	private static String tagPublicId(Pair2<EventTag, EcgRecord> it) throws Exception {
		return it.first.getTag().getPublicId();
	}

	private static ObservableSource<List<Pair2<EventTag, EcgRecord>>> toTagList(@io.reactivex.annotations.NonNull GroupedObservable<String, Pair2<EventTag, EcgRecord>> group) throws Exception {
		// Each tag group is collected into a list so the groups can be sorted by size before any
		// diagram is built.
		return group.toList()
				.toObservable();
	}

	private static int compareTagCounts(List<Pair2<EventTag, EcgRecord>> left, List<Pair2<EventTag, EcgRecord>> right) {
		// Descending by size: lists of 5 and 2 pairs compare as 2 - 5 = -3, so the 5-pair tag
		// comes first.
		return right.size() - left.size();
	}

	private void addTagView(Pair2<EventTag, EcgRecord> it) throws Exception {
		addTagDiagram(it.first.getTag());
	}

	private void addRecordToDiagram(Tag tag, EcgRecord ecg) {
		// Relies on addTagDiagram having run for this tag first, which the ordering in
		// loadTaggedRecords provides.
		FindingIndicatorDiagram diagram = diagramsByTagId.get(tag.getPublicId());
		diagram.addRecord(ecg);
	}

	private void addTagDiagram(Tag tag) {
		// Inflating with the container as parent but attachToRoot false gives the view the
		// container's layout params; addView attaches it afterwards.
		View tagDiagram = LayoutInflater.from(getActivity())
				.inflate(LayoutIds.view_finding_indicator, recordsContainer, false);

		((TextView) tagDiagram.findViewById(ResourceIds.tag_name)).setText(tag.getName());

		diagramsByTagId.put(tag.getPublicId(), (FindingIndicatorDiagram) tagDiagram.findViewById(ResourceIds.finding_indicator_diagram));

		recordsContainer.addView(tagDiagram);
	}

	@Override
	public void onTimeRangeChanged(TimeRange timeRange, DateTime windowStart, DateTime windowEnd) {
		Logger2.d("onSetDateRange: %s, ending %s", timeRange.toString(), AppUtils.LOG_FORMATTER.print(windowEnd));
		// Both previous subscriptions are disposed first so an older range cannot keep adding
		// views or counts once the new load starts.
		if (loadDisposable != null && !loadDisposable.isDisposed()) {
			loadDisposable.dispose();
		}
		if (resultDisposable != null && !resultDisposable.isDisposed()) {
			resultDisposable.dispose();
		}

		// Events are published so one cursor read feeds both the record lookup and the tag join,
		// and ecgs is cached so the five count branches and the tag pipeline share a single record
		// query.
		long startTs = windowStart.getMillis();
		long endTs = windowEnd.getMillis();

		// We will "sync" the events and ecgs on their keys, so we must create 2 observables.
		// And both of them need to start the query at the same time, so access the cursor once
		ConnectableObservable<Event> events =  ecgRepository.observeCursorRows(ecgRepository::getEventsSortedByDateDiff)
				.map(CursorParser::parseEventBasic)
				.filter(EkgDataFragment::hasLocalId)
				.filter(it -> isInRange(endTs, startTs, it))
				.subscribeOn(Schedulers.io())
				.publish();

		// map the events into a lookup table where EventID -> Event
		Observable<EcgRecord> ecgs = events.toMap(it -> it.getId()).toObservable()
				.flatMap(eventMap -> loadRecordsForEvents(eventMap))
				// This caches the records
				.cache()
				.observeOn(AndroidSchedulers.mainThread());

		// This read starts as soon as the merged subscription below is made, without waiting for
		// connect; because tag durations never end, the group join keeps every tag and hands it to
		// events that arrive later. The joined events are sorted by date and cached for the tag
		// pipeline.
		Observable<EventTag> tags = ecgRepository.observeCursorRows(ecgRepository::getAllEventTagsWithTags)
				.subscribeOn(Schedulers.io())
				.map(CursorParser::parseEventTag)
				.cache();

		// We'll "sync" the tags into their events using this observable
		Observable<Event> tagsWithEvents = events.groupJoin(tags,
				(e) -> eventObservable(events, e),
				(t) -> tagObservable(t),
				(e, ts) -> pairEventWithTags(e, ts)
		)
			.flatMap(pair -> attachTagsToEvent(pair))
			.sorted((e1, e2) -> compareEventsByDate(e1, e2))
			.cache();

		// Now rip out the [Tag] and [EcgRecord] from the event
		Observable<Long> processed = tagsWithEvents
				.toMap(it -> it.getId()).toObservable()
				.flatMap(eventMap -> joinEventsWithRecords(ecgs, eventMap))
				// Keep pairs where we have both
				.filter(EkgDataFragment::hasEventAndRecord)
				.filter(EkgDataFragment::hasTags)
				.flatMap(it -> expandTags(it))
				.groupBy(it -> tagPublicId(it))
				.flatMap(group -> toTagList(group))
				.sorted((list1, list2) -> compareTagCounts(list1, list2))
				.map(it -> Observable.fromIterable(it))
				.flatMap(records -> loadTaggedRecords(records))
				.count()
				.toObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.doAfterNext(this::updateProgress);

		// processed maps the tagged events by id, pairs each record with its tagged event, expands
		// one pair per tag, groups by tag public id, sorts the groups largest first and feeds each
		// to loadTaggedRecords, then emits only the number of items handled. It is merged here
		// with the total and four category counts, all subscribed before connect, and the merge
		// completes only when every branch has; the emitted values themselves are ignored.
		resultDisposable = Observable.merge(
				ecgs.count()
						.doAfterSuccess(this::showTotalCount)
						.toObservable()
						.mergeWith(ecgs.filter((ecg) -> isAtrialFibrillation(ecg))
								.count()
								.doAfterSuccess(this::showAfCount)
								.toObservable())
						.mergeWith(ecgs.filter((ecg) -> isNsr(ecg))
										.count()
										.doAfterSuccess(this::showNsrCount)
										.toObservable()
						)
						.mergeWith(ecgs.filter((ecg) -> isUndetermined(ecg))
										.count()
										.doAfterSuccess(this::showUndeterminedCount)
										.toObservable()
						)
						.mergeWith(ecgs.filter((ecg) -> isNaRecord(ecg))
										.count()
										.doAfterSuccess(this::showNaCount)
										.toObservable()
						)
				,
				processed
		)
				.subscribe(EkgDataFragment::ignoreCount,
						EkgDataFragment::logLoadError,
						this::onLoadComplete
				);

		// The query connects only once the fade-in ends, after every subscriber above is attached,
		// so no branch misses an event from the published stream.
		loadingView.animate()
				.alpha(1.0f)
				.withEndAction(() -> connectQuery(events))
				.start();
	}
}
