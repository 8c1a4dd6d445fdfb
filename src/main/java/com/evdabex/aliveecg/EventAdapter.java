/*
 * Backs a sticky-header list of ECG events. Each row shows an item's time, note, tags, waveform
 * strip, analysis state and star, and rows from the same calendar day share one date header.
 * Callers pass lists to setItemsInternal. It merges each new list with the previous one by event
 * id and shows either a copy of that list or the view model's filtered list. It then queues a
 * DataLoadTask on a single background thread, which attaches stored records, analysis orders and
 * tags before notifying the list on the main thread. A request token shared by the adapter and
 * these tasks lets only the newest load publish its result. Row taps lead to popup menus, dialogs,
 * activities or the supplied listeners, and star and delete actions write to the repository off
 * the main thread.
 */
package com.evdabex.aliveecg;

import app.attrs.DrawableIds;
import app.attrs.ViewIds;
import share.ShareMenu;

import app.ecg.manager.TelekardiaManager;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity;
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity;
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity;
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel;
import com.evdabex.data.models.ClinicianReviewOderType;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventListItem;
import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.TranscriptionStatus;
import com.evdabex.ecg.record.EcgStripView;
import com.evdabex.overread.AnalysisOrder;
import com.evdabex.overread.AnalysisReportActivity;
import com.evdabex.sync.SyncManager;

import app.dialog2.AppDialogs;

import app.data.CursorParser;

import app.database.wrapper.AliveDaoFacade;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.ecg.record.EcgUtils;
import analytics.DeterminationMapper;
import analytics.Resource;
import analytics.ViewUtils2;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import logging.Logger2;

import format.DateFormatter;

import dagger.hilt.android.EntryPointAccessors;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.joda.time.DateTime;

/**
 * The adapter for the ECG list view.
 */
public class EventAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Prefix for the names of the worker threads created below.
	 */
	private static final String TAG = "B1";

	/**
	 * Static, so it outlives any one adapter; each constructor overwrites it with its own
	 * activity.
	 */
	private static Activity currentActivity;
	private final Activity context;

	/**
	 * Debug rows in bindDebugInfo appear only when this build flag is on.
	 */
	private final boolean debugEnabled = BuildConfig.DEBUG;
	/**
	 * Switches rows from the record's stored waveform to the sample strip. Only setFilteredItems
	 * assigns it, so once true it stays true for this adapter.
	 */
	private boolean filteredView = false;

	/**
	 * Identifies the newest background load. It is volatile because DataLoadTask reads it on the
	 * data thread while setItemsInternal writes it on the caller's thread.
	 */
	private volatile String requestToken;
	/**
	 * DataLoadTask posts through this to get back onto the main thread before it touches the
	 * adapter.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Last list passed to setItemsInternal after merging. Its reference is compared to tell a
	 * refresh from a new list.
	 */
	private List<EventListItem> items;
	/**
	 * List the adapter actually shows: either a copy of items or the view model's filtered list.
	 * Every position-based method indexes into this list, not items.
	 */
	private List<EventListItem> displayedItems;
	private final LayoutInflater inflater;
	private final EventDeletedListener deleteListener;
	private final EventSelectionListener itemCallbacks;
	private final ServerIdListener serverIdListener;
	private final DataChangeListener dataListener;
	private boolean refreshing;
	/**
	 * Future of the latest queued DataLoadTask, kept so that a newer load can cancel it before it
	 * starts.
	 */
	private Future<?> pendingTask;
	private com.evdabex.aliveecg.kardiav2.ui.history.EventListFragment host;

	private int selectedPosition = -1;
	private int counter = 0;
	/**
	 * Created lazily in confirmDelete and reused for later delete checks.
	 */
	private TelekardiaManager teleConsultHelper = null;

	private final DateFormatter monthDayYearFormat;
	private final DateFormatter fullDateFormat;
	private final DateFormatter shortDateFormat;
	private final DateFormatter timeFormat;
	private final DateFormatter time24Format;
	private EventActionListener actionListener;
	private SoldaTecViewModel filterViewModel;

	/**
	 * A single low-priority thread, so background loads run one at a time in the order they were
	 * submitted.
	 */
	private static final ExecutorService dataExecutor = Executors.newFixedThreadPool(1,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					final Thread dataItemProcessingThread = new Thread(r, TAG + "-sDataItemProcessingExecutor");
					dataItemProcessingThread.setPriority(Thread.MIN_PRIORITY);
					return dataItemProcessingThread;
				}
			});

	/**
	 * Five low-priority threads shared by all rows for loading waveform strips, kept apart from
	 * the data thread so strip loads and list loads don't queue behind each other.
	 */
	private static final Executor ecgExecutor = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				// Used only to number thread names; the first thread's name ends in
				// "-sEcgProcessingExecutor-1".
				int threadIndex = 0;

				@Override
				public Thread newThread(final Runnable r) {
					final Thread ecgProcessingThread = new Thread(r, TAG + "-sEcgProcessingExecutor-" + (++threadIndex));
					ecgProcessingThread.setPriority(Thread.MIN_PRIORITY);
					return ecgProcessingThread;
				}
			});

	/**
	 * Stores the listeners and the view model, and builds the date formatters once so binding rows
	 * doesn't rebuild them. The host fragment is used later to start activities for results and to
	 * reach its activity.
	 */
	public EventAdapter(com.evdabex.aliveecg.kardiav2.ui.history.EventListFragment host,
						Activity context,
						EventDeletedListener deleteListener,
						EventSelectionListener callbacks,
						DataChangeListener dataListener,
						ServerIdListener serverIdListener,
						AdapterCallbacks parentCallbacks,
						SoldaTecViewModel filterViewModel,
						EventActionListener actionListener) {
		this.context = context;
		currentActivity = context;
		this.host = host;
		inflater = LayoutInflater.from(context);
		this.deleteListener = deleteListener;
		this.itemCallbacks = callbacks;
		this.serverIdListener = serverIdListener;
		this.dataListener = dataListener;
		monthDayYearFormat = DateFormatter.forPattern("MMM d, yyyy");
		fullDateFormat = DateFormatter.forPattern("EEEE MMMM d, yyyy");
		shortDateFormat = DateFormatter.forPattern("MMM d");
		// Chooses "H:mm" or "h:mm a" from the device's 24-hour setting as read at construction;
		// bindRow may still switch to time24Format.
		timeFormat = DateFormatter.forPattern(DateFormat.is24HourFormat(AliveECGApp.getAppContext()) ? "H:mm" : "h:mm a");
		time24Format = DateFormatter.forPattern("H:mm");
		this.filterViewModel = filterViewModel;
		this.actionListener = actionListener;
	}

	/**
	 * Builds the per-row popup with download, share, action, delete, analysis and details entries,
	 * wires each to the given item and server id, then shows it below the anchor with the screen
	 * behind dimmed. Callers pass an item whose record is non-null, because the action and delete
	 * handlers read its rowId and serverId.
	 */
	private void showEditMenu(View anchorView, final EventListItem eventListItem, String serverId) {

		final PopupWindow popupWindow = new PopupWindow(context);
		LayoutInflater inflater = (LayoutInflater) AliveECGApp.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View container = inflater.inflate(LayoutIds.ecg_edit_menu, null);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(container);
		popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(1);
		popupWindow.setWidth(1);
		final Button deleteButton, analysisReportButton, viewDetailsButton;
		View ecgActionButton = container.findViewById(ViewIds.ecg_action_button);
		deleteButton = container.findViewById(ViewIds.delete_button);
		analysisReportButton = container.findViewById(ViewIds.analysis_report_button);
		viewDetailsButton = container.findViewById(ViewIds.view_details_button);
		Button downloadPdfButton = container
				.findViewById(ViewIds.download_pdf_button);
		Button sharePdfButton = container
				.findViewById(ViewIds.share_pdf_button);
		View overreadButton = container
				.findViewById(ViewIds.overread_item);
		View viewDetailItem = container
				.findViewById(ViewIds.view_detail_item);

		downloadPdfButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View v) {
				popupWindow.dismiss();
				downloadEkg(eventListItem);
			}
		});

		sharePdfButton.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View v) {
				popupWindow.dismiss();
				shareEkg(eventListItem);
			}
		});

		// Both handlers act first and then dismiss the popup, so it doesn't stay over the screen
		// or dialog they open.
		ecgActionButton.setOnClickListener(v->onEcgActionSelected(eventListItem, serverId, popupWindow, v));
		deleteButton.setOnClickListener(v->onDeleteSelected(eventListItem, popupWindow, v));

		List<AnalysisOrder> orders = eventListItem.getAnalysis();

		// For each order, a statement of exactly "Analysis in progress..." hides the overread
		// entry, and any other statement relabels the button. Every pass replaces the button's
		// listener, so a tap opens the report of the last order in the list.
		if (orders != null && orders.size() > 0) {
			for (int i = 0; i < orders.size(); i++) {
				AnalysisOrder order = orders.get(i);

				if ("Analysis in progress...".equals(order.statement)) {
					ViewUtils2.setGone(overreadButton);
				} else {
					analysisReportButton.setText(AliveECGApp.getAppContext().getString(StringResources.view_analysis));
				}
				analysisReportButton.setOnClickListener(new ClickListener() {
					@Override
					public void doClick(View view) {
						openAnalysisReport(order, serverId);
						popupWindow.dismiss();
					}
				});
			}
		} else {
			// With no orders, the button offers to request an analysis and routes through
			// openRecord.
			analysisReportButton.setText(AliveECGApp.getAppContext().getString(StringResources.get_analysis));
			analysisReportButton.setOnClickListener(new ClickListener() {
				@Override
				public void doClick(View v) {
					openRecord(eventListItem.getRecord());
					popupWindow.dismiss();
				}
			});
		}

		EcgRecord ecgRecord = eventListItem.getRecord();
		// Without a record, the details entry keeps its layout defaults and gets no listener.
		if (ecgRecord == null) {
		} else {
			// Records made by someone else show a details entry labelled with the sender's name;
			// the user's own records hide it.
			if (!ecgRecord.isRecordedByUser()) {
				ViewUtils2.setVisible(viewDetailItem);
				// The name is the first name plus the upper-cased initial of the last name. For
				// example, firstName "X" and lastName "yz" give "X Y.", a blank first name gives
				// "Y.", and both blank give "" and the unnamed label.
				String dpName = "";
				if (ecgRecord.firstName != null && ecgRecord.firstName.trim().length() > 0) {
					dpName = ecgRecord.firstName;
				}
				if (ecgRecord.lastName != null && ecgRecord.lastName.trim().length() > 0) {
					if (dpName.length() > 0) {
						dpName += " ";
					}

					dpName += ecgRecord.lastName.toUpperCase().charAt(0) + ".";
				}

				if (dpName.length() > 0) {
					viewDetailsButton.setText(AliveECGApp.getAppContext().getString(StringResources.details_with_name, dpName));
				} else {
					viewDetailsButton.setText(AliveECGApp.getAppContext().getString(StringResources.details_without_name));
				}
			} else {
				ViewUtils2.setGone(viewDetailItem);
			}

			viewDetailsButton.setOnClickListener(v->openDetails(ecgRecord, eventListItem,
					popupWindow, v));
		}

		// Checked after the order loop, so a disabled overread feature hides the entry whatever
		// the orders said.
		if (!UserProfile.load().isOverreadsEnabled()) {
			ViewUtils2.setGone(overreadButton);
		}

		popupWindow.setBackgroundDrawable(null);
		// Offsets are in pixels: 40 to the left and 20 down from the anchor's bottom-left corner.
		popupWindow.showAsDropDown(anchorView, -40, 20);
		// The dim can only be set after showAsDropDown, because the content's parent, the popup
		// window's root, exists only once the popup is attached. updateViewLayout then applies
		// FLAG_DIM_BEHIND with a 0.3 dim to that window.
		View parentView = (View) popupWindow.getContentView().getParent();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) parentView.getLayoutParams();
		p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		p.dimAmount = 0.3f;
		wm.updateViewLayout(parentView, p);

		// Counts menu opens on the timed journal event, when one is running.
		AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Journal Screen");
		if (event != null) {
			event.incrementProperty("ECG edit menu opened", 1);
		}

	}

	/**
	 * Decides where a request for analysis goes. Clinician-review eligible users hand the record
	 * to recordListener. Records with incomplete patient data first open the details screen in
	 * validation mode, expecting a result. All others go straight to openClinicianReview.
	 */
	private void openRecord(EcgRecord ecgRecord) {
		if (UserProfile.load().isClinicianReviewEligible()) {
				recordListener.onRecordSelected(ecgRecord);
		} else if(!ecgRecord.isPatientComplete()){
			Intent ecgDetailsActivity = new Intent(host.getActivity(), EcgDetailsActivity.class);
			ecgDetailsActivity.putExtra("rowid", ecgRecord.rowId);
			ecgDetailsActivity.putExtra("ecg_analysis_validation", true);
			// The result comes back to the host fragment under request code 9912.
			host.startActivityForResult(ecgDetailsActivity, 9912);
		} else {
			openClinicianReview(ecgRecord);
		}
	}

	/**
	 * Each order reveals one row. A statement of exactly "Analysis in progress..." shows the
	 * progress row, with text chosen by order type; any other statement shows the review row. Both
	 * rows get a new listener on every pass, so with several orders a tap on either row opens the
	 * last order's report. This relies on bindEventDetails having hidden both rows first.
	 */
	private void bindAnalysis(final List<AnalysisOrder> orders, String serverId, final EventViewHolder holder) {
		for (int i = 0; i < orders.size(); i++) {
			final AnalysisOrder order = orders.get(i);
			if ("Analysis in progress...".equals(order.statement)) {
				if (order.orderType ==  ClinicianReviewOderType.AUTOMATIC || order.orderType ==  ClinicianReviewOderType.UNLOCK) {
					holder.analysisButtonText.setText(AliveECGApp.getAppContext().getString(StringResources.analysis_in_progress_automatic));
				} else {
					holder.analysisButtonText.setText(AliveECGApp.getAppContext().getString(StringResources.analysis_in_progress));
				}
				ViewUtils2.setVisible(holder.analysisRow);
			} else {
				ViewUtils2.setVisible(holder.reviewRow);
				bindReviewButtons(holder, order);
			}

			holder.reviewRow.setOnClickListener(new ClickListener() {
				@Override
				public void doClick(View v) {
					openAnalysisReport(order, serverId);
				}
			});


			holder.analysisRow.setOnClickListener(new ClickListener() {
				@Override
				public void doClick(View v) {
					openAnalysisReport(order, serverId);
				}
			});
		}
	}

	/**
	 * Automatic and unlock orders get their own title and subtitle pair; every other order type
	 * uses the standard pair.
	 */
	private void bindReviewButtons(EventViewHolder holder, AnalysisOrder order) {
		String title, subtitle;

		if ( order.orderType ==  ClinicianReviewOderType.AUTOMATIC || order.orderType == ClinicianReviewOderType.UNLOCK) {
			title = AliveECGApp.getAppContext().getString(StringResources.review_title_automatic);
			subtitle = AliveECGApp.getAppContext().getString(StringResources.review_subtitle_automatic);
		} else {
			title = AliveECGApp.getAppContext().getString(StringResources.review_title);
			subtitle = AliveECGApp.getAppContext().getString(StringResources.review_subtitle);
		}

		holder.reviewTitleText.setText(title);
		holder.reviewSubtitleText.setText(subtitle);
	}

	/**
	 * Deletes the event and its record row on a pool thread and tells deleteListener only on
	 * success. The item must have a non-null record, because its rowId is read in the background.
	 */
	private void deleteEvent(final EventListItem eventListItem) {
		final EventListItem telekardiaEvent = eventListItem;

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... v) {
				if (!AppUtils.deleteEventRecord(telekardiaEvent.getId(), eventListItem.getRecord().rowId)) {
					Logger2.logWarning("bad day: deleteEventRecord failed");
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean passed) {
				super.onPostExecute(passed);

				// On failure, or when no listener was given, nothing is reported; the row stays
				// removed from the shown list either way.
				if (!passed || deleteListener == null) {
					return;
				}
				deleteListener.onDeleted();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Update the list right away, the database delete runs in the background
		displayedItems.remove(eventListItem);
		setItems(displayedItems);
	}

	/**
	 * Same as getCount, so it is zero until a list has been set.
	 */
	public int itemCount(){
		return getCount();
	}

	/**
	 * Indexes displayedItems, the shown and possibly filtered list, not items.
	 */
	public EventListItem getEventAt(int i) {
		return displayedItems.get(i);
	}

	/**
	 * Set through setRecordListener; openRecord calls it for clinician-review eligible users.
	 */
	private RecordActionListener recordListener;

	/**
	 * Exports the record as a PDF through the share menu. If the host, its activity, the item or
	 * its record is missing, it only logs.
	 */
	private void downloadEkg(EventListItem eventListItem) {
		if (host == null || host.getActivity() == null || eventListItem == null || eventListItem.getRecord() == null) {
			Logger2.logError("downloadEkg: Error in initiating download ekg");
			return;
		}
		ShareMenu.ShareOption.PDF.perform(host.getActivity(), eventListItem.getRecord(), eventListItem.getAnalysis());

	}

	/**
	 * Writes time zone and record fields into dateText only when the history-data preference is on
	 * in a debug build; otherwise dateText keeps its current visibility and text.
	 */
	private void bindDebugInfo (final EventViewHolder holder, final EventListItem item,
								DateTime itemDate) {
		if (AppPreferencesActivity.isEkgHistorData() && debugEnabled) {
			ViewUtils2.setVisible(holder.dateText);
			holder.dateText.setText("[DEBUG: TZ " + itemDate.getZone().toTimeZone().getDisplayName() + "]\n"
					+ "[DEBUG: TZ(raw) " + item.getTimezoneoffset() + "]" + "\n" +
					" serverId "+(item.getRecord() != null ? item.getRecord().getRecordId() : "?") +"\n recorded_on_basic: "+
					(item.getRecord() != null ? item.getRecord().recordedOnBasic : "?") +"\n basic_local_storage: "+
					(item.getRecord() != null ? item.getRecord().basicLocalStorage: "?")+"\n device_type: "+
					 (item.getRecord() != null ? item.getRecord().deviceType : "?")+"\n haveTcAppointment: "+
					 (item.getRecord() != null ? item.getRecord().isServerIdValid() : "?")
			);
		}
	}

	/**
	 * Attach tags to event-list items.
	 */
	private static void attachEventTags(final List<EventListItem> data) {

		Cursor curtags = null;

		try {
			Logger2.logDebug("EventAdaptergetAllEventTagsWithTags");
			// A single query fetches all current tags, grouped by local event id, so each item
			// then costs one map lookup rather than its own query.
			curtags = getRepository().queryCurrentCursor();
			// A null cursor leaves every item's tags as they were.
			if (curtags == null) {
				return;
			}

			Map<String, List<EventTag>> tagsMap = CursorParser.parseEventTagsByLocalId(curtags, true);
			for (Event event : data) {
				List<EventTag> tags = tagsMap.get(event.getLocalId());
				// Items without tags have both their tags and tag string cleared, so tags from an
				// earlier load don't linger.
				if (tags != null && !tags.isEmpty()) {
					event.setTags(tags);
					event.generateTagString();
				} else {
					event.setTagString(null);
					event.setTags(null);
				}
			}
		} finally {
			// Runs on every path, including the early return on a null cursor.
			AppUtils.closeQuietly(curtags);
		}
	}

	/**
	 * Only rows with a record and at least one order reach bindAnalysis; otherwise the rows hidden
	 * by bindEventDetails stay hidden.
	 */
	private void bindAnalysisSection(EventListItem item, EcgRecord ecgRecord, EventViewHolder holder) {
		if (ecgRecord == null) {
			return;
		}
		List<AnalysisOrder> orders = item.getAnalysis();
		if (orders != null && orders.size() > 0) {
			bindAnalysis(orders, ecgRecord.serverId, holder);
		}
	}


	/**
	 * Binds everything that depends on the record. Because rows are recycled, it first hides or
	 * resets every optional view and then turns on only what this record needs. A row without a
	 * record takes the no-record branch instead.
	 */
	private void bindEventDetails(EventViewHolder holder, EventListItem item, EcgRecord ecgRecord, boolean isFirst) {
		if (ecgRecord != null) {
			ViewUtils2.setVisible(holder.oldStripView);
			holder.oldStripView.setBackgroundColor(ContextCompat.getColor(AliveECGApp.getAppContext(), DialogStyles.strip_background));
			ViewUtils2.setGone(holder.analysisFrame);
			ViewUtils2.setGone(holder.pendingFrame);
			ViewUtils2.setGone(holder.noAnalysisFrame);
			ViewUtils2.setInvisible(holder.ratingText);
			ViewUtils2.setInvisible(holder.ratingSubText);
			ViewUtils2.setGone(holder.actionsFrame);
			ViewUtils2.setGone(holder.divider);
			ViewUtils2.setGone(holder.analysisRow);
			ViewUtils2.setGone(holder.reviewRow);

			// The isHealthKit flag counts here only when AppUtils.isHealthKitSupported() also
			// returns true.
			final boolean isHealthKitEnable = (AppUtils.isHealthKitSupported() && ecgRecord.isHealthKit);
			// A locally stored basic record, or a flagged one, shows the analysis frame if it has
			// orders or a valid server id; otherwise it shows the pending frame, except for
			// flagged records. Any other record shows the analysis frame with a valid server id.
			// Without one, it shows the no-analysis frame with the action disabled when dirty or
			// lacking a server id, and the analysis frame otherwise.
			if ((ecgRecord.basicLocalStorage &&ecgRecord.recordedOnBasic)||isHealthKitEnable) {
				if (item.getAnalysis() != null && item.getAnalysis().size() != 0) {
					ViewUtils2.setVisible(holder.analysisFrame);
					holder.actionButton.setEnabled(true);
					holder.actionButton.setText(AliveECGApp.getAppContext().getString(StringResources.action_available));
				} else if (ecgRecord.isServerIdValid()) {
					ViewUtils2.setVisible(holder.analysisFrame);
					holder.actionButton.setEnabled(true);
					holder.actionButton.setText(AliveECGApp.getAppContext().getString(StringResources.action_available));
				} else {
					if(!isHealthKitEnable) {
						ViewUtils2.setVisible(holder.pendingFrame);
					}
				}
			} else if (ecgRecord.isServerIdValid()) {
				ViewUtils2.setVisible(holder.analysisFrame);
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText(AliveECGApp.getAppContext().getString(StringResources.action_available));
			} else if (ecgRecord.dirty || TextUtils.isEmpty(ecgRecord.serverId)) {
				ViewUtils2.setVisible(holder.noAnalysisFrame);
				holder.actionButton.setEnabled(false);
				holder.actionButton.setText(AliveECGApp.getAppContext().getString(StringResources.action_unavailable));
			} else {
				ViewUtils2.setVisible(holder.analysisFrame);
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText(AliveECGApp.getAppContext().getString(StringResources.action_available));
			}

			// Whatever formatHeartRate returns, followed by " BPM".
			String bpmData = AppUtils.formatHeartRate(ecgRecord.heartRate) + " BPM";
			// There are three layouts. Flagged records, and records whose algorithm name contains
			// the checked marker, use the bpm frame with tag and colour; the two differ in which
			// rating text and details icon show. All other records use the older actions frame.
			if (ecgRecord.isHealthKit) {
				ViewUtils2.setVisible(holder.divider);
				ViewUtils2.setVisible(holder.ratingText);
				ViewUtils2.setGone(holder.detailsIcon);
				holder.bpmTextOld.setText(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord));
				holder.bpmFrame.setBackgroundResource(DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord));
				holder.bpmText.setText(bpmData);
			} else if (ecgRecord.getAlgorithm() != null && ecgRecord.getAlgorithm().contains("KAIv2")) {
				ViewUtils2.setVisible(holder.divider);
				ViewUtils2.setVisible(holder.ratingSubText);
				ViewUtils2.setVisible(holder.detailsIcon);
				holder.bpmTextOld.setText(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord));
				holder.bpmFrame.setBackgroundResource(DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord));
				holder.bpmText.setText(bpmData);
			} else {
				ViewUtils2.setVisible(holder.actionsFrame);
				holder.diagnosisText.setText(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord));
				holder.starredFrame.setBackgroundResource(DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord));
				holder.durationText.setText(bpmData);
			}
			// Both icons open the determination screen for the record's algorithm result and
			// package.
			holder.detailsIcon.setOnClickListener(v->onSummaryClick(ecgRecord, v));
			holder.diagnosisIcon.setOnClickListener(v->onSummaryTap(ecgRecord, v));

			// The share and email buttons share one listener, which passes the record id to
			// serverIdListener.
			if (ecgRecord.hasAudioFile) {
				ViewUtils2.setVisible(holder.shareFrame);

				ClickListener shareClick = new ClickListener() {
					@Override
					public void doClick(View view) {
						serverIdListener.onServerIdClicked(item.getRecord().getRecordId());
					}
				};

				holder.shareButton.setOnClickListener(shareClick);
				holder.emailButton.setOnClickListener(shareClick);
			} else {
				ViewUtils2.setGone(holder.shareFrame);
			}

			ViewUtils2.setGone(holder.transcriptionHint);
			// The hint shows only when the row has no note and no tags, audio is present or
			// awaiting upload, and no transcription exists yet.
			if (TextUtils.isEmpty(item.getNote()) && (item.getTags() == null || item.getTags().isEmpty())
					&& (ecgRecord.transcriptionStatus == TranscriptionStatus.NEED_UPLOAD || ecgRecord.hasAudioFile)
					&& !ecgRecord.hasAudioTranscription) {
				ViewUtils2.setVisible(holder.transcriptionHint);
			}

			// The tag area, the actions frame and the row body all open the event editor through
			// actionListener.
			holder.rowTapArea.setClickable(true);
			holder.divider.setOnClickListener(v->onTagsClick(ecgRecord, item, v));
			holder.actionsFrame.setOnClickListener(v->onAnalysisClick(ecgRecord, item, v));
			holder.rowTapArea.setOnClickListener(v->onNoteClick(ecgRecord, item, v));

			// Filtered views draw the named sample strip. Normal views load the record's stored
			// waveform by uuid, inverted when the record says so. Both load on ecgExecutor.
			if (filteredView) {
				holder.stripView.setVisibility(View.VISIBLE);
				holder.stripView.loadSample("nsrpvcs", false, ecgExecutor);
			} else {
				holder.oldStripView.setVisibility(View.VISIBLE);
				holder.stripView.setVisibility(View.GONE);
				holder.oldStripView.loadWaveform(item.getRecord().uuid, item.getRecord().isInverted(), ecgExecutor);
			}


			// Set after the layout branches, so the older diagnosis views always carry the current
			// tag and colour, whichever layout is visible.
			holder.diagnosisText.setText(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord));
			holder.starredFrame.setBackgroundResource(DeterminationMapper.INSTANCE.getRecordAnalysisColor(ecgRecord));

			// Tapping the strip flips starred in memory; analytics count it only when the record
			// goes from unstarred to starred.
			holder.oldStripView.setOnClickListener(new ClickListener() {
				@Override
				public void doClick(View v) {
					AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Journal Screen");
					if (event != null && !ecgRecord.starred) {
						event.incrementProperty("Starred", 1);
						AnalyticsTracker.trackStarredEcg();
					}
					ecgRecord.starred = !ecgRecord.starred;

					// Runs on its own thread so the database write doesn't block the UI thread.
					new Thread(() -> persistStarred(ecgRecord)).start();
				}

				// Writes the starred value for the row together with the current UTC time, then
				// asks SyncManager to restart syncing.
				private void persistStarred(EcgRecord ecgRecord) {
					getRepository().updateEventStarred(1,
							"0",
							DateTimeUtil.nowUtc().getMillis(),
							ecgRecord.starred ? 1 : 0,
							ecgRecord.rowId
					);
					SyncManager.getInstance().restartSync();
				}
			});

			// Tag chips are laid out by hand on one horizontal line. The available width is the
			// screen minus 64dp, and when there is more than one tag, the width of a "..." chip
			// plus 24dp is held back for the overflow chip.
			if (!TextUtils.isEmpty(item.getTagString())) {
				ViewUtils2.setVisible(holder.tagsLayout);

				holder.tagsLayout.setOrientation(LinearLayout.HORIZONTAL);
				holder.tagsLayout.removeAllViews();
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int tagSpacing = (int) AppUtils.dpToPx(5, AliveECGApp.getAppContext());
				int tagIncrement;
				param.setMargins(0, 0, tagSpacing, 0);

				int screenWidth = AppUtils.getScreenWidth(AliveECGApp.getAppContext());
				int tagTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, AliveECGApp.getAppContext().getResources().getDisplayMetrics());
				List<EventTag> tags = item.getTags();
				// Sorts the list returned by getTags in place by tag name, so chips appear in
				// alphabetical order.
				sortTags(tags);

				int runningWidth = 0;
				int reservedSpace = (int) (screenWidth - AppUtils.dpToPx(64, AliveECGApp.getAppContext()));
				int approvedLength = 1;
				TextView moreTextView = createMoreTagView();
				int showMoreButtonSpace = (int) (moreTextView.getMeasuredWidth() + AppUtils.dpToPx(24, AliveECGApp.getAppContext()));
				if (tags.size() == 1) {
					showMoreButtonSpace = 0;
				}

				// User tags longer than 15 characters are cut to as many characters as still fit;
				// other tags count at full width. Each accepted tag adds its width plus 5dp
				// spacing to runningWidth.
				for (EventTag tag : tags) {
					if (tag.getTag().isUserGenerated() && tag.getTag().getName().length() > 15) {
						approvedLength = measureFittingChars(tag.getTag().getName(), tagTextSize, reservedSpace, showMoreButtonSpace + tagSpacing, runningWidth);
						if (approvedLength > 0) {
							tagIncrement = measureTagWidth(tag.getTag().getName().substring(0, approvedLength), tagTextSize);
							runningWidth = runningWidth + tagIncrement + tagSpacing;
						}
					} else {
						tagIncrement = measureTagWidth(tag.getTag().getName(), tagTextSize);
						runningWidth = runningWidth + tagIncrement + tagSpacing;
					}

					// Example: with 300px available, a 40px reserve and chips of 100px each plus
					// 5px spacing, the first two chips give 105 and 210, both under 300 once 40 is
					// added. The third reaches 315, so the more chip is added instead and the loop
					// ends.
					if (fitsWidth(runningWidth + showMoreButtonSpace, reservedSpace) && (approvedLength > 0)) {
						TextView tagElment = new TextView(context);
						tagElment.setLayoutParams(param);
						tagElment.setBackgroundResource(DrawableIds.tag_background);
						int paddingLttr = (int) AppUtils.dpToPx(12, AliveECGApp.getAppContext());
						int paddingVert = (int) AppUtils.dpToPx(7, AliveECGApp.getAppContext());
						tagElment.setPadding(paddingLttr, paddingVert, paddingLttr, paddingVert);

						if (tag.getTag().isUserGenerated() && tag.getTag().getName().length() > 15) {
							tagElment.setText(tag.getTag().getName().substring(0,approvedLength)+"...");
						}else {
							tagElment.setText(tag.getTag().getName());
						}
						holder.tagsLayout.addView(tagElment);
					} else {
						// The single more-chip instance is added at most once, because the loop
						// stops right after it.
						holder.tagsLayout.addView(moreTextView);
						break;
					}
				}

			} else {
				ViewUtils2.setGone(holder.tagsLayout);
			}
		} else { // no record
			// Without a record, only the waveform, share, hint and analysis frames are hidden, and
			// the action button is disabled.
			ViewUtils2.setGone(holder.oldStripView);
			ViewUtils2.setGone(holder.shareFrame);
			ViewUtils2.setGone(holder.transcriptionHint);
			ViewUtils2.setGone(holder.pendingFrame);
			ViewUtils2.setGone(holder.analysisFrame);
			ViewUtils2.setGone(holder.noAnalysisFrame);
			holder.actionButton.setEnabled(false);
			holder.actionButton.setText(AliveECGApp.getAppContext().getString(StringResources.action_unavailable));
		}

		if (ecgRecord != null) {
			ViewUtils2.setVisible(holder.timestampText);
			// Flagged records show a fixed label in place of the device and sender.
			if (ecgRecord.isHealthKit) {
				holder.timestampText.setText(AliveECGApp.getAppContext().getString(StringResources.health_kit_label));
			} else if (!ecgRecord.isRecordedByUser()) {
				String dpName = "";
				if (ecgRecord.firstName != null && ecgRecord.firstName.trim().length() > 0) {
					dpName = ecgRecord.firstName;
				}
				if (ecgRecord.lastName != null && ecgRecord.lastName.trim().length() > 0) {
					if (dpName.length() > 0) {
						dpName += " ";
					}

					dpName += ecgRecord.lastName.toUpperCase().charAt(0) + ".";
				}

				if (dpName.length() <= 0) {
					dpName = AliveECGApp.getAppContext().getString(StringResources.default_sender_name);
				}

				String deviceTypeLabel = deviceTypeLabel(ecgRecord.deviceType, true);
				if (deviceTypeLabel != null) {
					SpannableStringBuilder builder = new SpannableStringBuilder(deviceTypeLabel);
					SpannableString boldName = new SpannableString(dpName);
					boldName.setSpan(new StyleSpan(Typeface.BOLD), 0, dpName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(boldName);

					holder.timestampText.setText(builder);
				} else {
					ViewUtils2.setGone(holder.timestampText);
				}
			} else {
				// The user's own records show only the device label; for an unknown device type it
				// is null, which TextView shows as empty text.
				holder.timestampText.setText(deviceTypeLabel(ecgRecord.deviceType, false));
			}

			if (ecgRecord.starred) {
				holder.starIcon.setImageResource(DrawableIds.star_filled);
			} else {
				holder.starIcon.setImageResource(DrawableIds.star_empty);
			}

			// Runs after the frame logic above, so the action button shows only for owners viewing
			// their own recordings, whatever the frames decided.
			if (filterViewModel.isKardiaMobileOwner() &&
					ecgRecord.isRecordedByUser()) {
				holder.actionButton.setVisibility(View.VISIBLE);
			} else {
				holder.actionButton.setVisibility(View.GONE);
			}

			// Unlike the strip tap, this updates the star icon at once through setFavoriteState,
			// then saves on a new thread.
			holder.starToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFavoriteState(!ecgRecord.starred, ecgRecord, holder.starIcon);
					new Thread(() -> persistStarredValues(ecgRecord)).start();
				}

				// Saves only the starred column for the row through the repository.
				private void persistStarredValues(EcgRecord ecgRecord) {
					ContentValues values = new ContentValues();
					values.put("starred", ecgRecord.starred ? 1 : 0);

					getRepository().updateStarred(ecgRecord.starred ?1 : 0, ecgRecord.rowId);
				}
			});
		}
	}

	/**
	 * Binds a row in a fixed order: time, debug info, note, menu icons, record details, then the
	 * analysis section. The analysis section must come last, because bindEventDetails hides the
	 * analysis rows that bindAnalysisSection may show again.
	 */
	private void bindRow(int position, final EventViewHolder holder, EventListItem item) {
		ViewUtils2.setVisible(holder.timeText);
		DateTime itemDate = item.getDateTime();
		holder.timeText.setText(timeFormat.format(itemDate));
		// The metric-units preference forces the 24-hour format; otherwise the format picked at
		// construction stays.
		if (AppPreferencesActivity.isMetricUnits()) {
			holder.timeText.setText(time24Format.format(itemDate));
		} else {
			holder.timeText.setText(timeFormat.format(itemDate));
		}


		bindDebugInfo(holder, item, itemDate);

		boolean isFirst = position == 0;

		if (!TextUtils.isEmpty(item.getNote())) {
			ViewUtils2.setVisible(holder.noteText);
			// The note is shown inside curly quotes.
			holder.noteText.setText("“" + item.getNote() + "”");
		} else {
			ViewUtils2.setGone(holder.noteText);
		}

		// The email icon and the PDF icon open the same menu; items without a record only log.
		holder.emailIcon.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View view) {
				if (item.getRecord() != null) {
					showEditMenu(view, item, item.getRecord().getRecordId());
				} else {
					Logger2.logError("EventAdapter: EcgRecord is null for %s", item);
				}
			}
		});
		holder.pdfIcon.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View view) {
				if (item.getRecord() != null) {
					showEditMenu(view, item, item.getRecord().getRecordId());
				} else {
					Logger2.logError("EventAdapter: EcgRecord is null for %s", item);
				}
			}
		});

		EcgRecord ecgRecord = item.getRecord();

		bindEventDetails(holder, item, ecgRecord, isFirst);
		bindAnalysisSection(item, ecgRecord, holder);
	}

	/**
	 * Clears any click listener left from the view's previous row before binding the new item.
	 */
	private void bindRowItem(int position, EventListItem eventListItem, View newView, final EventViewHolder holder) {
		newView.setOnClickListener(null);
		bindRow(position, holder, eventListItem);
	}

	/**
	 * Attaches the stored records and analysis orders to the list items.
	 */
	private static void attachRecords(final List<EventListItem> data) {

		// map event-ids to list-items
		LongSparseArray<EventListItem> eventIdsToListItems = new LongSparseArray<>(data.size());
		for (EventListItem senEvent : data) {
			eventIdsToListItems.put(senEvent.getId(), senEvent);
		}

		Cursor curs = null;

		try {
			Logger2.logDebug("EventAdapterfillRecords");
			// Each row of this cursor carries an event_row_id along with record and order columns.
			curs = getRepository().queryPendingCursor();
			if (curs == null) {
				return;
			}

			if (curs.moveToFirst()) {
				do {
					EventListItem eventListItem = eventIdsToListItems.get(
							curs.getLong(curs.getColumnIndex("event_row_id"))
					);
					// Rows for events not in the list are skipped; inside a do-while, continue
					// still runs moveToNext.
					if (eventListItem == null) {
						continue;
					}

					// An existing record object is updated in place, so anything already holding
					// it sees the new values; otherwise a new record is attached.
					EcgRecord record = eventListItem.getRecord();
					if (record == null) {
						record = new EcgRecord();
						eventListItem.setRecord(record);
					}

					record.readFromCursor(curs);
					// Orders are replaced for each row, so when several rows share an event id,
					// the last row's record values and orders remain.
					eventListItem.setAnalysis(AnalysisOrder.fromCursor(curs));

				} while (curs.moveToNext());
			}
		} finally {
			AppUtils.closeQuietly(curs);
		}

	}

	/**
	 * Packs the day of the year and the year into one int: day 45 of year Y gives 450000 + Y. Keys
	 * are distinct for all years from 0 to 9999.
	 */
	private int dayKey(final DateTime dateTime) {
		return dateTime.getDayOfYear() * 10000 + dateTime.getYear();
	}

	/**
	 * Receives the record when an eligible user asks for analysis.
	 */
	public interface RecordActionListener {
		void onRecordSelected(EcgRecord ecgRecord);
	}

	/**
	 * Receives the record id when a row's share or email button is tapped.
	 */
	public interface ServerIdListener {
		void onServerIdClicked(String serverId);
	}

	/**
	 * Called on the main thread after a background delete succeeds.
	 */
	public interface EventDeletedListener {
		void onDeleted();
	}

	public interface AdapterCallbacks {

	}

	/**
	 * Declares no methods; the constructor stores one as itemCallbacks.
	 */
	public interface EventSelectionListener {

	}

	/**
	 * onDataChanged fires on every setItemsInternal call. onDataLoaded fires once records and tags
	 * are attached, or at once when the list is empty.
	 */
	public interface DataChangeListener {
		void onDataLoaded();
		void onDataChanged();
	}

	/**
	 * Resolves the repository through the Hilt entry point on the application context on each
	 * call, so static methods and background threads can reach it without an adapter instance.
	 */
	static public AliveDaoFacade getRepository() {
		RepositoryProvider repositoryProvider = EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), RepositoryProvider.class);
		return repositoryProvider.dBRepository();
	}

	/**
	 * Interface that EntryPointAccessors resolves against the application component to hand out
	 * the repository.
	 */
	public interface RepositoryProvider {
		AliveDaoFacade dBRepository();
	}

	/**
	 * Holds a row's views after the first inflate, so rebinding a recycled row skips every
	 * findViewById.
	 */
	private static class EventViewHolder {
		TextView timeText;
		TextView dateText;
		ImageView emailIcon;
		ImageView pdfIcon;
		ImageView diagnosisIcon;
		ImageView detailsIcon;
		TextView headerText;
		TextView noteText;
		TextView transcriptionHint;

		LinearLayout tagsLayout;

		EcgStripView oldStripView;
		EcgStripView stripView;
		View rowTapArea;
		View shareFrame;
		View shareButton;
		View emailButton;
		View analysisFrame;
		View noAnalysisFrame;
		View pendingFrame;
		TextView ratingText;
		TextView ratingSubText;

		TextView diagnosisText;
		View starredFrame;
		TextView durationText;
		TextView bpmTextOld;
		View bpmFrame;
		TextView bpmText;
		View divider;

		TextView timestampText;
		View starToggle;
		ImageView starIcon;

		View analysisRow;
		View reviewRow;
		TextView reviewTitleText;
		TextView reviewSubtitleText;
		TextView analysisButtonText;
		TextView actionButton;
		View actionsFrame;
	}

	/**
	 * Holds the header's text view in the same way for recycled headers.
	 */
	private static class DateHeaderHolder {
		TextView dateHeaderText;
	}

	/**
	 * Background load for one setItemsInternal call. It attaches records, orders and tags to the
	 * given items, then publishes only if the adapter still exists and its token still matches.
	 */
	private static class DataLoadTask implements Runnable {
		/**
		 * Weak, so a queued task doesn't keep a discarded adapter alive.
		 */
		private final WeakReference<EventAdapter> adapterRef;
		private final String token;

		private final List<EventListItem> items;

		DataLoadTask(final EventAdapter adapter, final List<EventListItem> items,
					 final String token) {
			this.adapterRef = new WeakReference<>(adapter);
			this.token = token;
			this.items = items;
		}

		@Override
		public void run() {
			// These change the item objects even when the result is later dropped, since the same
			// objects sit in the adapter's lists.
			attachRecords(items);
			attachEventTags(items);

			final EventAdapter adapter = adapterRef.get();
			if (adapter == null) {
				return;
			}

			// A newer setItemsInternal call has replaced the token and its own task will publish,
			// so this task stays silent.
			final String currentToken = adapter.requestToken;
			if (!token.equals(currentToken)) {
				return;
			}

			// The listener and notifyDataSetChanged run on the main thread, since the list may
			// only be changed from there.
			adapter.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adapter.dataListener != null) {
						adapter.dataListener.onDataLoaded();
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}


	/**
	 * Builds or reuses a header view and shows the formatted day of the item at that position.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final DateHeaderHolder holder;

		final EventListItem currentItem = getEventAt(position);

		if (convertView == null) {
			holder = new DateHeaderHolder();
			convertView = inflater.inflate(LayoutIds.event_list_header, parent, false);
			holder.dateHeaderText = convertView.findViewById(ViewIds.date_header_text);
			convertView.setTag(holder);
		} else {
			holder = (DateHeaderHolder) convertView.getTag();
		}

		holder.dateHeaderText.setText(DateTimeUtil.formatDateHeader(currentItem.getDateTime()));

		return convertView;
	}

	/**
	 * The sticky-header library groups consecutive rows with equal ids under one header, so the id
	 * is the day key.
	 */
	@Override
	public long getHeaderId(int position) {
		final EventListItem currentItem = getEventAt(position);

		// items of the same day share one header
		return dayKey(currentItem.getDateTime());
	}

	/**
	 * On first use it inflates the row and stores its views in a new holder; otherwise it reuses
	 * the holder from the recycled view. It then binds the item at that position.
	 */
	public View createRowView(final int position, View convertView, final ViewGroup viewGroup) {

		final EventViewHolder holder;
		EventListItem currentItem = getEventAt(position);

		if (convertView == null) {
			holder = new EventViewHolder();

			convertView = inflater.inflate(LayoutIds.event_list_row, viewGroup, false);
			holder.timeText = convertView.findViewById(ViewIds.time_text);

			holder.dateText = convertView.findViewById(ViewIds.date_text);
			holder.dateText.setTypeface(AliveECGApp.getRegularTypeface());

			holder.emailIcon = convertView.findViewById(ViewIds.email_icon);
			holder.pdfIcon = convertView.findViewById(ViewIds.pdf_icon);
			holder.diagnosisIcon = convertView.findViewById(ViewIds.diagnosis_icon);
			holder.detailsIcon = convertView.findViewById(ViewIds.details_icon);
			holder.tagsLayout = convertView.findViewById(ViewIds.tags_layout);

			holder.noteText = convertView.findViewById(ViewIds.note_text);
			holder.noteText.setTypeface(AliveECGApp.getRegularTypeface());

			holder.oldStripView = convertView.findViewById(ViewIds.old_strip_view);
			holder.stripView = convertView.findViewById(ViewIds.strip_view);
			holder.rowTapArea = convertView.findViewById(ViewIds.row_tap_area);
			holder.transcriptionHint = convertView.findViewById(ViewIds.transcription_hint);
			holder.shareFrame = convertView.findViewById(ViewIds.share_frame);
			holder.shareButton = convertView.findViewById(ViewIds.share_button);
			holder.emailButton = convertView.findViewById(ViewIds.email_button);
			holder.pendingFrame = convertView.findViewById(ViewIds.pending_frame);
			holder.analysisFrame = convertView.findViewById(ViewIds.analysis_frame);
			holder.noAnalysisFrame = convertView.findViewById(ViewIds.no_analysis_frame);
			holder.ratingText = convertView.findViewById(ViewIds.rating_text);
			holder.ratingSubText = convertView.findViewById(ViewIds.rating_sub_text);
			holder.divider = convertView.findViewById(ViewIds.divider);
			holder.actionsFrame = convertView.findViewById(ViewIds.actions_frame);


			holder.diagnosisText = convertView.findViewById(ViewIds.diagnosis_text);
			holder.starredFrame = convertView.findViewById(ViewIds.starred_frame);
			holder.durationText = convertView.findViewById(ViewIds.duration_text);
			holder.bpmTextOld = convertView.findViewById(ViewIds.bpm_text_old);
			holder.bpmFrame = convertView.findViewById(ViewIds.bpm_frame);
			holder.bpmText = convertView.findViewById(ViewIds.bpm_text);

			holder.headerText = convertView.findViewById(ViewIds.header_text);

			holder.timestampText = convertView.findViewById(ViewIds.timestamp_text);
			holder.starToggle = convertView.findViewById(ViewIds.star_toggle);
			holder.starIcon = convertView.findViewById(ViewIds.star_icon);

			holder.analysisRow = convertView.findViewById(ViewIds.analysis_row);
			holder.analysisButtonText = convertView.findViewById(ViewIds.analysis_button_text);
			holder.reviewRow = convertView.findViewById(ViewIds.review_row);
			// These texts are looked up inside reviewRow, so their ids are searched only within
			// that row.
			holder.reviewTitleText = holder.reviewRow.findViewById(ViewIds.review_title_text);
			holder.reviewSubtitleText = holder.reviewRow.findViewById(ViewIds.review_subtitle_text);
			holder.actionButton = convertView.findViewById(ViewIds.action_button);

			// The unkeyed tag holds the holder and the keyed tag below holds the item, so the two
			// don't overwrite each other.
			convertView.setTag(holder);

		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		// store the item so we know the item id when clicking a view
		convertView.setTag(ViewIds.event_item_tag, currentItem);

		bindRowItem(position, currentItem, convertView, holder);

		return convertView;
	}

	/**
	 * Returns the shown item, which may differ from items when a filter is active.
	 */
	@Override
	public Event getItem(final int position) {
		return displayedItems.get(position);
	}

	/**
	 * The position doubles as the id, which matches hasStableIds returning false.
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return createRowView(position, convertView, parent);
	}

	/**
	 * Null-safe: zero before any list is set.
	 */
	@Override
	public int getCount() {
		return (displayedItems == null ? 0 : displayedItems.size());
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}


	/**
	 * Returns how many leading characters of s to keep when it is cut. The space is availableWidth
	 * minus 24dp, the more-chip reserve and the width already used. The loop stops at the first
	 * prefix length i that no longer fits and returns i - 2, one fewer than the longest fitting
	 * prefix. If 7 characters fit and 8 don't, it returns 6. A string that fits whole returns
	 * length - 1, and one whose first character doesn't fit returns -1, which callers treat as no
	 * room.
	 */
	public int measureFittingChars(String s, int tagTextSize, int availableWidth, int showMoreButtonSpace, int runningWidth) {
		Rect bounds = new Rect();
		Paint p = new Paint();
		p.setTextSize(tagTextSize);
		p.setTypeface(Typeface.DEFAULT);
		p.getTextBounds(s, 0, s.length(), bounds);
		int reservedSpace = availableWidth - (int) AppUtils.dpToPx(24, AliveECGApp.getAppContext()) - showMoreButtonSpace - runningWidth;

		int i = 1;
		while(i <= s.length()){
			if (p.measureText(s,0,i) > reservedSpace) {
				break;
			}
			i++;
		}

		return i-2;
	}

	/**
	 * Estimates a chip's width as the text bounds, measured from the origin to their right edge,
	 * plus 18dp.
	 */
	public int measureTagWidth(String s, int tagTextSize) {
		Rect bounds = new Rect();
		Paint p = new Paint();
		p.setTextSize(tagTextSize);
		p.setTypeface(Typeface.DEFAULT);
		p.getTextBounds(s, 0, s.length(), bounds);

		return bounds.left + bounds.width() + (int) AppUtils.dpToPx(18, AliveECGApp.getAppContext());
	}

	/**
	 * Orders tags by name with String.compareTo, which is case-sensitive; the list is changed in
	 * place.
	 */
	public void sortTags(List<EventTag> tags) {
		Collections.sort(tags, new Comparator<EventTag>() {
			@Override
			public int compare(final EventTag object1, final EventTag object2) {
				return object1.getTag().getName().compareTo(object2.getTag().getName());
			}
		});
	}

	/**
	 * Strict comparison: a value equal to the width doesn't fit.
	 */
	public boolean fitsWidth(int value, int width) {
		return value < width;
	}

	/**
	 * Builds the "..." overflow chip with the same background and padding as the tag chips.
	 */
	private TextView createMoreTagView() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tagElment = new TextView(context);
		tagElment.setLayoutParams(param);
		tagElment.setBackgroundResource(DrawableIds.tag_background);
		int paddingLttr = (int) AppUtils.dpToPx(12, AliveECGApp.getAppContext());
		int paddingVert = (int) AppUtils.dpToPx(7, AliveECGApp.getAppContext());
		tagElment.setPadding(paddingLttr, paddingVert, paddingLttr, paddingVert);
		tagElment.setText("...");
		// measure(0, 0) passes unspecified specs, so getMeasuredWidth is valid before layout;
		// bindEventDetails reads it to size the reserve.
		tagElment.measure(0, 0);

		return tagElment;
	}

	/**
	 * Maps four known device type strings to three labels. The prefix form ends in a space so a
	 * name can follow it. Unknown types return null. deviceType must not be null, because a switch
	 * on a null String throws NullPointerException.
	 */
	private String deviceTypeLabel(String deviceType, boolean withDoctorName) {
		switch (deviceType) {
			case "kardia_card": {
				if (withDoctorName) {
					return AliveECGApp.getAppContext().getResources().getString(StringResources.kardia_card_prefix) + " ";
				}
				return AliveECGApp.getAppContext().getResources().getString(StringResources.kardia_card_label);
			}

			case "triangle_six":
			case "triangle_single": {
				if (withDoctorName) {
					return AliveECGApp.getAppContext().getResources().getString(StringResources.triangle_prefix) + " ";
				}
				return AliveECGApp.getAppContext().getResources().getString(StringResources.triangle_label);
			}

			case "kardia_mobile": {
				if (withDoctorName) {
					return AliveECGApp.getAppContext().getResources().getString(StringResources.kardia_mobile_prefix) + " ";
				}
				return AliveECGApp.getAppContext().getResources().getString(StringResources.kardia_mobile_label);
			}
		}

		return null;
	}

	/**
	 * The summary and diagnosis icons both lead to the same determination screen.
	 */
	private void onSummaryClick(EcgRecord ecgRecord, View view) {
		openDetermination(ecgRecord.algorithmDetermination, ecgRecord.algorithmPackage);
	}

	private void onSummaryTap(EcgRecord ecgRecord, View view) {
		openDetermination(ecgRecord.algorithmDetermination, ecgRecord.algorithmPackage);
	}

	/**
	 * The tag, analysis and note handlers all open the same event editor for the record.
	 */
	private void onTagsClick(EcgRecord ecgRecord, EventListItem item, View view) {
		openEventEditor(ecgRecord.rowId, item, ecgRecord.serverId);
	}

	private void onAnalysisClick(EcgRecord ecgRecord, EventListItem item, View view) {
		openEventEditor(ecgRecord.rowId, item, ecgRecord.serverId);
	}

	private void onNoteClick(EcgRecord ecgRecord, EventListItem item, View view) {
		openEventEditor(ecgRecord.rowId, item,ecgRecord.serverId);
	}

	/**
	 * Runs on the main thread after fetchFilterState; it shows the filtered list and publishes its
	 * count.
	 */
	private void applyFilter(Pair<List<EventListItem>, Integer> pair) throws Exception {
		setItems(pair.first);
		filterViewModel.getFilterResult().setValue(Resource.Companion.fromCount(pair.second));
	}

	/**
	 * Runs on an io thread inside loadEventsAsync.
	 */
	private Pair<List<EventListItem>, Integer> fetchFilterState() throws Exception {
		return new Pair<>(filterViewModel.computeFilteredItems(), filterViewModel.getFilteredCount());
	}

	/**
	 * Publishes -1 as the count, so observers of the filter result can tell a failure from a real
	 * count.
	 */
	private void onFilterError(Throwable throwable) throws Exception {
		Logger2.logException(throwable, "Error in setEkgFilter");
		filterViewModel.getFilterResult().setValue(Resource.Companion.fromCount(-1));
	}

	/**
	 * Passes the row to actionListener with the record's rowId, then closes the menu.
	 */
	private void onEcgActionSelected(EventListItem eventListItem, String serverId,
									 PopupWindow popupWindow, View v) {
		actionListener.onEventAction(eventListItem.getRecord().rowId, eventListItem, serverId);
		popupWindow.dismiss();
	}

	/**
	 * Counts the delete in analytics, then shows the confirmation dialog. The item's record must
	 * be non-null.
	 */
	private void onDeleteSelected(EventListItem eventListItem, PopupWindow popupWindow,
								  View v) {
		AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Journal Screen");
		if (event != null) {
			event.incrementProperty("Deleted entry", 1);
		}
		confirmDelete(eventListItem, eventListItem.getRecord().serverId);
		popupWindow.dismiss();
	}

	/**
	 * Opens the record details with both the record row id and the event row id, then closes the
	 * menu.
	 */
	private void openDetails(EcgRecord ecgRecord, final EventListItem eventListItem,
							final PopupWindow popupWindow, View view) {
		Intent intent = new Intent(context, EcgDetailsActivity.class);
		intent.putExtra("rowid", ecgRecord.rowId);
		intent.putExtra("event_row_id", eventListItem.getId());
		context.startActivity(intent);
		popupWindow.dismiss();
	}

	/**
	 * Fills gaps in newly supplied items from earlier items with the same event id, so a new list
	 * keeps records, orders and tags that a background load already attached. Only null fields are
	 * filled, so values in the new items win. For example, a new item with id 7 and no record
	 * takes the record of the old item 7. The returned list is newItems itself.
	 */
	private List<EventListItem> mergeEvents(List<EventListItem> newItems, List<EventListItem> existingItems) {
		if ((existingItems == null) || (newItems == null) || (newItems.size() == 0) || (existingItems.size() == 0)) {
			// we have nothing to merge
			return newItems;
		}

		if (newItems == existingItems) {
			// same instance, nothing to merge
			return newItems;
		}

		LongSparseArray<EventListItem> itemMap = new LongSparseArray<>();

		// fill map for later use
		for (EventListItem senEvent : existingItems) {
			itemMap.put(senEvent.getId(), senEvent);
		}

		for (EventListItem senEvent : newItems) {
			EventListItem ei = itemMap.get(senEvent.getId());
			if (ei == null) {
				// nothing to merge with this one
				continue;
			}

			// items are corresponding
			if (senEvent.getRecord() == null) {
				senEvent.setRecord(ei.getRecord());
			}
			if (senEvent.getAnalysis() == null) {
				senEvent.setAnalysis(ei.getAnalysis());
			}
			if (senEvent.getTags() == null) {
				senEvent.setTags(ei.getTags());
				// Keeps the tag string in step with the copied tags.
				senEvent.generateTagString();
			}
		}

		return newItems;
	}

	/**
	 * Opens the report for the order and the ECG server id with the app's transition animation,
	 * and counts the visit. An order with an empty public id only logs.
	 */
	private void openAnalysisReport(final AnalysisOrder order, String serverID) {

		String pubId = order.publicId;

		if (pubId.isEmpty()) {
			Logger2.logError("Order without public ID");
			return;
		}

		Bundle extras = new Bundle();
		extras.putString("order_public_id", pubId);
		extras.putString("ecg_public_id", serverID);
		Intent intent = new Intent(context, AnalysisReportActivity.class);
		intent.putExtras(extras);
		context.startActivity(intent);
		context.overridePendingTransition(AttrIds.enter_animation, AttrIds.exit_animation);

		AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Journal Screen");
		if (event != null) {
			event.incrementProperty("ECG Analysis opened from Journal", 1);
		}
	}

	/**
	 * Replaces the shown list without merging or a background load; items must not be null. An
	 * empty list invalidates the data set and a non-empty one notifies a change. In both cases the
	 * view model's visible count is updated.
	 */
	void setItems(final List<EventListItem> items) {
		displayedItems = items;
		if (displayedItems.size() == 0) {
			// Show nothing on the display
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}

		filterViewModel.getVisibleCount().setValue(displayedItems.size());
	}

	/**
	 * Merges the new list with the current one, applies the active filters and
	 * loads records and tags in the background.
	 */
	public void setItemsInternal(List<EventListItem> items) {

		List<EventListItem> filteredList;
		// Read before setAllItems below receives the merged list.
		filteredList = filterViewModel.getFilteredItems();
		// The same reference as last time marks a refresh: no new token is made and no background
		// load starts.
		final boolean refresh = (EventAdapter.this.items == items);
		this.items = mergeEvents(items, EventAdapter.this.items);
		if (this.items != null) {
			filterViewModel.setAllItems(EventAdapter.this.items);
		}

		if (filterViewModel.getActiveChipFilters().size() == 0) {
			// there are no need to filter
			List<EventListItem> itemsList = new ArrayList<>(items == null ? 1 : items.size()+1);
			if (items != null) {
				itemsList.addAll(items);
			}

			setItems(itemsList);
		} else {
			// With chips active, the view model's filtered list is shown and its count is
			// published.
			setItems(filteredList);
			int listSize = filterViewModel.getFilteredCount();
			filterViewModel.getFilterResult().setValue(Resource.Companion.fromCount(listSize));
		}

		if (dataListener != null) {
			dataListener.onDataChanged();
		}

		if (!refresh) {
			// A new token makes any running or queued DataLoadTask drop its result.
			requestToken = UUID.randomUUID().toString();
		}

		// check if items list is empty
		if ((items == null) || items.isEmpty()) {
			if (dataListener != null) {
				dataListener.onDataLoaded();
			}
			return;
		}

		if (!refresh) {
			// if there is pending task remove it from waiting queue
			if ((pendingTask != null) && !pendingTask.isDone()) {
				// try to cancel
				pendingTask.cancel(false);
				// cleanup reference
				pendingTask = null;
			}
			// not refresh, try to load attachments in background task
			EventAdapter.DataLoadTask dataLoadTask = new EventAdapter.DataLoadTask(this, items, requestToken);
			// Runs after any earlier task on the single data thread.
			pendingTask = dataExecutor.submit(dataLoadTask);
		}
	}

	public void setRecordListener(RecordActionListener recordListener) {
		this.recordListener = recordListener;
	}
	/**
	 * Same as setItemsWithCallback with isTestInProgress set to false.
	 */
	public void setItemsWithListener(List<EventListItem> items, EventActionListener actionListener) {
		setItemsWithCallback(items, actionListener, false);
	}

	/**
	 * Replaces the action listener used by the menu and editor handlers, then loads the list.
	 */
	public void setItemsWithCallback(List<EventListItem> items,
									 EventActionListener actionListener, boolean isTestInProgress) {
		this.actionListener = actionListener;
		setItemsInternal(items);
	}

	/**
	 * Shows the items directly and switches rows to the sample strip from then on.
	 */
	public void setFilteredItems(List<EventListItem> items) {
		setItems(items);
		this.filteredView = true;
	}

	public void setLoading(boolean loading) {
		this.refreshing = loading;
	}


	/**
	 * Chooses one of four dialogs. Deletion is refused while any order's statement contains "in
	 * progress". With orders otherwise, it confirms deleting an ECG that has analysis. Without
	 * orders, deletion is refused when the helper reports a server record for srid; otherwise the
	 * plain confirmation shows. Only the two confirmation dialogs call deleteEvent.
	 */
	private void confirmDelete(final EventListItem eventListItem, String srid) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		List<AnalysisOrder> orders = eventListItem.getAnalysis();
		if (teleConsultHelper == null){
			teleConsultHelper = new TelekardiaManager();
		}
		if (eventListItem.getRecord() != null){
			// hasServerRecord is also called for this log line, so the check may run twice for one
			// delete.
			Logger2.logDebug("Start trying to delete - serverId ="+eventListItem.getRecord().serverId +" haveTeleConsultation = "+
					(srid != null ? teleConsultHelper.hasServerRecord(srid) : false));
		}else {
			Logger2.logDebug("Start trying to delete - event record is null");
		}
		if (orders != null && orders.size() > 0) {
			boolean analysisPending = false;
			for (int i = 0; i < orders.size(); i++) {
				AnalysisOrder order = orders.get(i);
				String analysisComment = order.statement;
				// A substring match, broader than the exact statement checked in showEditMenu and
				// bindAnalysis.
				if (analysisComment != null && analysisComment.contains("in progress")) {
					// An analysis is still in progress
					adb.setTitle(StringResources.cannot_delete_title).setMessage(StringResources.cannot_delete_analysis_pending)
							.setPositiveButton(android.R.string.ok, null);
					analysisPending = true;
					break;
				}
			}
			if (!analysisPending) {
				adb.setTitle(StringResources.delete_with_analysis_title).setMessage(StringResources.delete_with_analysis_message)
						.setPositiveButton(StringResources.delete_with_analysis_confirm,
								new DialogInterface.OnClickListener () {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteEvent(eventListItem);
									}
								})
						.setNegativeButton(android.R.string.cancel, null);
			}
		} else if (eventListItem.getRecord() != null && srid != null && teleConsultHelper.hasServerRecord(srid)) {
			// Reached only when there are no orders and the helper reports a server record for a
			// non-null server id.
			Logger2.logDebug("Cannot delete which has TC appointment - serverId =" + eventListItem.getRecord().serverId );
			adb.setTitle(StringResources.cannot_delete_title).setMessage(StringResources.cannot_delete_tele_consultation)
					.setPositiveButton(android.R.string.ok, null);
		} else {
			adb.setTitle(StringResources.delete_title)
					.setMessage(StringResources.delete_message)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteEvent(eventListItem);
						}
					})
					.setNegativeButton(android.R.string.no, null);
		}
		adb.show();
	}

	/**
	 * Publishes a loading state, computes the filtered list and count on an io thread, and applies
	 * them on the main thread. doOnError reports the failure. The empty error consumer keeps
	 * RxJava from treating the error as unhandled, which would crash by default.
	 */
	public void loadEventsAsync() {
		filterViewModel.getFilterResult().setValue(Resource.Companion.loading(-1));
		Flowable.fromCallable(this::fetchFilterState)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnError(this::onFilterError)
				.subscribe(this::applyFilter, throwable -> {
					// Already logged and reported by onFilterError.
				});
	}

	/**
	 * With no active filters, it resets the filter result to -1 and re-shows the current list;
	 * otherwise it recomputes the filtered list in the background.
	 */
	public void reload() {
		if (filterViewModel.hasNoActiveFilters()) {
			filterViewModel.getFilterResult().setValue(Resource.Companion.fromCount(-1));
			refreshAdapter();
		} else {
			loadEventsAsync();
		}
	}

	/**
	 * Passes the current list back in. Because it is the same reference, setItemsInternal treats
	 * it as a refresh, so no new token is made and no background load starts.
	 */
	public void refreshAdapter() {
		setItemsInternal(this.items);
		notifyDataSetChanged();
	}

	/**
	 * Users under 18, going by the record's birth date, get a generic error instead of clinician
	 * review.
	 */
	public void openClinicianReview(EcgRecord ecgRecord) {
		if (AppUtils.isUnderAge(18, ecgRecord.dob)) {
			AppDialogs.showGenericError(host.getActivity());
			return;
		}
		ClinicianReviewActivity.Companion.startFromHistory(host, ecgRecord, 3, AnalyticsTracker.instantAnalysisLabel);
	}



	/**
	 * No-analysis and too-short results open the general determination screen. Any other result
	 * opens the details screen at the index EcgUtils derives from the determination and algorithm
	 * package.
	 */
	public void openDetermination(AlgorithmDetermination determination,
								  String algorithmPackage) {
		if (determination == AlgorithmDetermination.NO_ANALYSIS ||
				determination == AlgorithmDetermination.SHORT) {
			context.startActivity(new Intent(context, DeterminationActivity.class));

		} else {
			int kpi = EcgUtils.getDetailsIndex(determination,
					algorithmPackage);

			Intent intent = new Intent(context,
					DeterminationDetailsActivity.class);
			intent.putExtra("details_screen_index", kpi);
			context.startActivity(intent);
		}
	}

	/**
	 * Every event-editor tap ends here, so actionListener must be set before rows are tapped.
	 */
	public void openEventEditor(long rowId, EventListItem eventListItem, String serverId) {
		actionListener.onEventAction(rowId, eventListItem, serverId);
	}

	/**
	 * Updates the icon, sends a marked or unmarked analytics event with the record's analysis tag,
	 * and then sets starred; saving is left to the caller.
	 */
	private void setFavoriteState(boolean isChecked, EcgRecord ecgRecord, ImageView starIcon) {
		if (isChecked) {
			starIcon.setImageResource(DrawableIds.star_filled);
			AnalyticsTracker.sendEvent("Marked as favorite",
					AppUtils.buildProps("EKG Analysis",
							DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord)));
		} else {
			starIcon.setImageResource(DrawableIds.star_empty);
			AnalyticsTracker.sendEvent("Un-marked favorite",
					AppUtils.buildProps("EKG Analysis",
							DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord)));
		}
		ecgRecord.starred = isChecked;
	}

	/**
	 * Sends the record by email through the share menu. If the host, its activity, the item or its
	 * record is missing, it only logs.
	 */
	private void shareEkg(EventListItem eventListItem) {
		if (host == null || host.getActivity() == null || eventListItem == null || eventListItem.getRecord() == null) {
			Logger2.logError("shareEkg: Error in initiating share ekg");
			return;
		}
		ShareMenu.ShareOption.EMAIL.perform(host.getActivity(), eventListItem.getRecord(), eventListItem.getAnalysis());
	}


	/**
	 * Receives a row's id, item and server id from the menu's action entry and the editor taps.
	 */
	public interface EventActionListener {
		void onEventAction(long rowId, EventListItem eventListItem, String serverId);
	}

}
