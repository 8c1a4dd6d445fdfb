/*
 * Shows the ECG event history in a sticky-header list, reading rows off the main thread through
 * EventListLoader over the injected eventSource facade and syncing through SyncManager. A sync
 * runs as an Rx Completable held in refreshDisposable. Its completion stops the swipe spinner and
 * restarts the loader, so newly synced rows are read back from the database. Call order matters:
 * onCreate reads headerHeight and any tour deeplink, onCreateView binds views and starts the
 * loader, and onActivityCreated builds the adapter. While a tour deeplink is present, sample
 * records and a tooltip replace real data and the loader is never started. Otherwise menu
 * visibility gates scroll handling and unforced loads, and selecting a record leads through a
 * confirmation dialog to ordering an overread.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

import kotlin.Unit;

import app.audio2.AudioPlayerFragment;

import app.review.ReviewDialogFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.EventAdapter;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.viewholder.history.ekg.HistoryPremiumViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ConfirmOrderViewModel;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.evdabex.data.models.EventListItem;
import com.evdabex.data.models.OverreadOrder;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;

import app.activityresult.PassThroughIntentContract;
import app.data.CursorParser;
import app.database.wrapper.AliveDaoFacade;
import app.dialog2.ProgressDialog2;
import app.soldatec.viewholder.SoldaTecBottomSheetDialog;
import app.util2.ClickListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.Resource;
import analytics.ViewUtils2;

import app.alrirex.BasicTourNavigation;
import app.alrirex.BasicTourNavigation.Positive.KCTourStep;
import app.alrirex.SampleRecords;
import app.alrirex.TooltipPresenter;

import share.ShareMenu;

import widgets.ScrollTracker;

import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SyncManager;

public class EventListFragment extends BaseHistoryHiltFragment
      implements LoaderManager.LoaderCallbacks<List<EventListItem>>,
                                       EventAdapter.EventActionListener,
                                       EventAdapter.RecordActionListener {

  private EventListLoader loader;
  /**
   * Set from outside by EventListFragmentInjector. It must be non-null before onCreateLoader hands
   * it to EventListLoader, whose loadInBackground queries it.
   */
  public AliveDaoFacade eventSource;

  /**
   * Scoped to the activity, so each call returns the same stored instance, shared with anything
   * else using that activity's provider.
   */
  private ConfirmOrderViewModel getConfirmOrderViewModel() {
    return new ViewModelProvider(requireActivity()).get(ConfirmOrderViewModel.class);
  }

  private EcgRecord ecgRecord;
  private EventAdapter adapter;
  private SoldaTecViewModel soldaTecViewModel;
  private HistoryPremiumViewModel historyPremiumViewModel;
  /**
   * Non-null only when the arguments carried a KCTour or NiterraTour deeplink. A non-null value
   * puts the fragment in tour mode: startLoader, loadEvents and onCreateLoader all refuse to load.
   */
  private BasicTourNavigation.Positive tourType = null;
  /**
   * Set by showSoldaTec and never cleared, so onLoadFinished opens the filter sheet automatically
   * only if it has not yet been shown by this instance.
   */
  private boolean filterDialogShown = false;

  /**
   * Lazily cached; synchronized keeps the check and the assignment together.
   */
  private synchronized SoldaTecViewModel getSoldaTecViewModel() {
    if (soldaTecViewModel == null) {
      soldaTecViewModel = new ViewModelProvider(requireActivity()).get(SoldaTecViewModel.class);
    }
    return soldaTecViewModel;
  }
  private synchronized HistoryPremiumViewModel getHistoryPremiumViewModel() {
    if (historyPremiumViewModel == null) {
      historyPremiumViewModel = new ViewModelProvider(requireActivity()).get(HistoryPremiumViewModel.class);
    }
    return historyPremiumViewModel;
  }
  /**
   * Holds the current sync subscription. refreshEvents starts a new sync only when this is null or
   * disposed, and onSyncComplete sets it back to null.
   */
  private Disposable refreshDisposable;
  private Disposable pauseDisposable;
  private ScrollTracker scrollTracker;
  /**
   * Lower bound for the applied scroll offset, set to -headerHeight in onCreate so the sticky
   * header can slide up by at most its full height.
   */
  private int stickyOffset;
  /**
   * Last offset applied in onScroll, fed back into computeStickyOffset on the next scroll event.
   */
  private int scrollOffset;
  private int headerHeight;
  private StickyListHeadersListView listView;
  private SwipeRefreshLayout swipeRefresh;
  private View emptyView;

  protected RelativeLayout headerLayout;
  protected TextView headerTitle;
  protected TextView headerSubtitle;

  protected LinearLayout toolbarLayout;
  protected TextView titleView;
  protected TextView subtitleView;
  protected TextView summaryText;

  private TextView countBadge;
  private ConstraintLayout loadingContainer;

  private boolean menuVisible;
  private BroadcastReceiver contentReceiver;
  private InputMethodManager inputMethodManager;

  public static EventListFragment newInstance(Bundle arguments) {
    EventListFragment fragment = new EventListFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
          new PassThroughIntentContract(), result -> onOverreadResult(result));

  private final MutableLiveData<OverreadOrder> orderResult = new MutableLiveData<>();

  // Offset for the sticky header; zero while the list rests at its very top.
  private int computeStickyOffset(int scrollDelta, int scrollOffset) {
    int stickyOffset;
    // A positive delta while the stored offset is at or above -7 snaps to zero. Any other case
    // uses the magnitude of the sum. Example: offset 20 and delta -5 give 15; offset -2 and delta
    // 3 give 0.
    if (scrollDelta > 0 && scrollOffset >= -7) {
      stickyOffset = 0;
    } else {
      stickyOffset = Math.abs(scrollOffset + scrollDelta);
    }
    // This override applies only when the first row sits exactly at top 0; a partly scrolled first
    // row keeps the computed value.
    if ((listView.getWrappedList().getFirstVisiblePosition() == 0)) {
      View childAt = listView.getWrappedList().getChildAt(0);
      if (childAt != null && childAt.getTop() == 0) {
        stickyOffset = 0;
      }
    }
    return stickyOffset;
  }

  /**
   * The tag must match the "progress" tag used by showProgress, or the dialog stays up.
   */
  private void hideProgressDialog() {
    ProgressDialog2.Companion.dismiss(getChildFragmentManager(), "progress");
  }

  private void hideKeyboard(View view) {
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  private void startSync() {
    // Without a sync account no sync is started.
    if (AccountHelper.findAccount(getActivity()) != null) {
      refreshEvents(true);
    }
  }

  private boolean hasDeeplinkTour() {
    return tourType != null;
  }

  /**
   * Result callback for the detail screen launched by onEventAction. The list reloads only when
   * that screen reports RESULT_OK with is_deleted set.
   */
  private void onOverreadResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      Intent intent = result.getData();
      if (intent != null && intent.getBooleanExtra("is_deleted", false)) {
        reloadEvents();
      }
    }
  }

  private void refreshData() {
    reloadEvents();
  }

  private void showVoicePlayer(String ecgPublicId) {
    // The player replaces whatever is in the container. Adding to the back stack lets Back remove
    // it, and commitAllowingStateLoss lets the commit run even after state has been saved.
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    ft.replace(ResourceIds.voicePlayerContainer, AudioPlayerFragment.newInstance(ecgPublicId));
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    ft.addToBackStack("voiceplayerfragment");
    ft.commitAllowingStateLoss();
  }

  private void updateEmptyView(List<EventListItem> events) {
    // Does nothing once the view is gone, because this runs from a 500 ms delayed post in
    // onLoadFinished.
    if (listView != null) {
      if (events.size() == 0) {
        ViewUtils2.setVisible(emptyView);
      } else {
        ViewUtils2.setGone(emptyView);
      }
    }
  }

  /**
   * Posted one second after onResume. The loader restarts only if the fragment is still resumed by
   * then, but the forced sync is requested either way; refreshEvents ignores it while a sync is
   * live.
   */
  private void refreshOnResume() {
    if (isResumed()) {
      startLoader();
    }
    refreshEvents(true);
  }

  private void onSwipeRefresh() {
    // Ignored while a sync subscription is held.
    if (refreshDisposable == null) {
      startSync();
    }
  }

  private void onEventsStateChanged(Resource event) {
    // The data is the filtered count as an Integer. For example, 3 shows "3" on the badge, while 0
    // hides the badge.
    if (event.getData() != null) {
      int count = (Integer) event.getData();
      countBadge.setText("" + count);
      countBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // LOADING swaps the list for the loading container and SUCCESS swaps it back; any other status
    // leaves visibility unchanged.
    switch (event.getStatus()) {
      case LOADING:
        listView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        break;
      case SUCCESS:
        loadingContainer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        break;
    }

    // Jumps to the first row so the new filter result is seen from the top.
    if (adapter.getCount() > 0) {
      listView.setSelection(0);
    }
  }

  /**
   * Only Confirm acts. It needs a validated network, otherwise it toasts; a null record is only
   * logged. Every branch returns Unit.
   */
  private Unit onConfirmResult(EcgRecord record, ReviewDialogFragment.ClickAction clickAction) {
    if (clickAction instanceof ReviewDialogFragment.ClickAction.Confirm) {
      if (AliveECGApp.isNetworkValidated()) {
        if (record != null) {
          // The progress dialog shown here is dismissed in onOverreadOrderReceived whatever the
          // outcome.
          showProgress(getChildFragmentManager());
          orderOverread(record);
        } else {
          Logger2.error("Ecg record is null");
        }
      } else {
        Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), getString(StringResources.noNetworkConnection), Toast.LENGTH_SHORT).show();
      }
    }

    return Unit.INSTANCE;
  }

  private void onOverreadOrderReceived(OverreadOrder order) {
    // Dismissed first in both branches. A null order means the purchase failed and only a toast
    // follows.
    hideProgressDialog();
    if (order == null) {
      Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), getString(StringResources.orderFailed), Toast.LENGTH_SHORT).show();
    } else {
      openOverreadScreen();
    }
  }

  /**
   * Runs on the main thread after the sync ends. onErrorComplete in refreshEvents turns failures
   * into completion, so the spinner always stops and the loader re-reads the database. The throws
   * clause comes from the Rx Action signature.
   */
  private void onSyncComplete() throws Exception {
    swipeRefresh.setRefreshing(false);
    refreshDisposable = null;
    startLoader();
  }

  private void reloadEvents() {
    // A forced load plus a forced sync. Non-basic users also get true pushed into the shared
    // premium state.
    loadEvents(true);
    refreshEvents(true);
    if (!UserProfile.load().isBasic()) {
      getHistoryPremiumViewModel().getPremiumState().setValue(Boolean.TRUE);
    }
  }

  private void showDeleteConfirmation(EcgRecord record) {
    // The dialog's click result goes to onConfirmResult along with the captured record.
    ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment(item -> onConfirmResult(record, item));
    reviewDialogFragment.show(getChildFragmentManager(), "confirmation");
  }

  // The view model reports the placed order back through orderResult.
  private void orderOverread(EcgRecord record) {
    // The observer follows the view lifecycle and is attached before the purchase starts, so the
    // result the view model posts into orderResult reaches it.
    orderResult.observe(getViewLifecycleOwner(), this::onOverreadOrderReceived);
    getConfirmOrderViewModel().startPurchaseAsyncViaCredit(orderResult, record);
  }

  private void startLoader() {
    if (getActivity() != null && tourType == null) {
      // restartLoader drops any load in progress and builds a fresh EventListLoader through
      // onCreateLoader with id 1. The activity's loader manager owns it, not the fragment.
      getActivity().getSupportLoaderManager().restartLoader(1, null, this);
    }
  }

  private void bindViews(View host) {
    headerLayout = host.findViewById(ResourceIds.headerLayout);
    headerTitle = host.findViewById(ResourceIds.headerTitle);
    headerSubtitle = host.findViewById(ResourceIds.headerSubtitle);
  }

  private void showSoldaTec() {
    // Works only once onActivityCreated has built the adapter; the sheet filters that adapter
    // directly.
    if (adapter != null) {
      filterDialogShown = true;
      SoldaTecBottomSheetDialog soldaTecBottomSheetDialog =
          new SoldaTecBottomSheetDialog(adapter);
      soldaTecBottomSheetDialog.show(getChildFragmentManager(), "Ecg Filter");
    }
  }

  private void setupTour() {
    BasicTourNavigation.Positive tour = tourType;
    if (getView() == null || tour == null) return;

    // The CARE step anchors on an activity view right away. Other steps must wait for a layout
    // pass that has list rows, because showEkgSavedTour reads the first row.
    if (tourType == KCTourStep.CARE) {
      showCareTour();
    } else {
      listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
              int oldLeft, int oldTop, int oldRight, int oldBottom) {
          if (listView.getListChildCount() > 0) {
            // Removed on the first layout with rows, so the tooltip is shown only once.
            listView.removeOnLayoutChangeListener(this);
            showEkgSavedTour();
          }
        }
      });
    }
  }

  @Override public void onEventAction(long rowid, EventListItem item, String ecgPublicId) {
    // Marks the running "Custom Filter" timed event, if any, as having led to a selected result.
    AnalyticsTracker.TrackedEvent event = AnalyticsTracker.getTimedEvent("Custom Filter");
    if (event != null) {
      event.setBooleanProperty("Selected a Filtered Result", true);
    }
    Intent intent = new Intent(getActivity(), EcgHistoryDetailActivity.class);
    intent.putExtra("eventListItem", item);
    intent.putExtra("serverId", ecgPublicId);
    intent.putExtra("rowid", rowid);
    // Launched through activityLauncher so the detail screen's result returns to onOverreadResult.
    // The transition override follows the launch.
    activityLauncher.launch(intent);
    requireActivity().overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
  }

  private void showProgress(FragmentManager manager) {
    ProgressDialog2.Companion.show(manager, "progress", false);
  }

  private void openOverreadScreen() {
    Intent intent = new Intent(requireContext(), FragmentContainerActivity.class);
    intent.putExtra("niterra_cr_success", true);
    startActivity(intent);
  }

  private void refreshEvents(boolean forceSync) {
    if (refreshDisposable == null || refreshDisposable.isDisposed()) {
      Completable syncJob =
          forceSync ? SyncManager.getInstance().startEverythingSync()
                    : SyncManager.getInstance().joinSync();
      // The spinner is turned on here and turned off only by onSyncComplete or cancelRefresh.
      swipeRefresh.setRefreshing(true);
      refreshDisposable = syncJob.onErrorComplete()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onSyncComplete);
    }
  }

  private void registerContentReceiver() {
    if (contentReceiver == null) {
      // One receiver instance is reused for every register and unregister pair.
      contentReceiver = new ContentUpdateReceiver();
    }
    LocalBroadcastManager.getInstance(getActivity())
          .registerReceiver(contentReceiver, new IntentFilter("ecg_database_updated"));
  }

  private void cancelRefresh() {
    // Disposing means onSyncComplete will not run, so the spinner must be stopped here. The handle
    // stays disposed rather than null, and refreshEvents treats that as free.
    if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
      refreshDisposable.dispose();
      swipeRefresh.setRefreshing(false);
    }
  }

  private void unregisterContentReceiver() {
    if (contentReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contentReceiver);
    }
  }

  public int calculateScrollOffset(int scrollDelta) {
    // Combines the new delta with the offset stored by the previous onScroll call.
    return computeStickyOffset(scrollDelta, this.scrollOffset);
  }

  public void showCareTour() {
    View rootView = requireActivity().findViewById(ResourceIds.careTourAnchor);
    TooltipPresenter.show(
          requireContext(),
          getViewLifecycleOwner(),
          KCTourStep.CARE,
          rootView,
          false,
          null);
  }

  public void showEkgSavedTour() {
    // Expects the first list row to contain the anchor. The anchor is made visible before the
    // tooltip is attached.
    View rootView = listView.getWrappedList().getChildAt(0).findViewById(ResourceIds.savedTourAnchor);
    rootView.setVisibility(View.VISIBLE);
    TooltipPresenter.show(
          requireContext(),
          getViewLifecycleOwner(),
          KCTourStep.EKG_HISTORY_SAVED,
          rootView,
          false,
          null);
  }

  public void closeScreen() {
    // The keyboard is hidden before going back, while the view's window token still exists.
    if (getView() != null) {
      hideKeyboard(getView());
    }
    requireActivity().onBackPressed();
  }

  private final BroadcastReceiver pdfShareReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Intents arriving after the fragment is detached are ignored. The receiver is registered in
      // onResume and unregistered in onPause.
      if (intent != null && isAdded()) {

        if ((getActivity() == null) || (!getActivity().isFinishing())) {
          ShareMenu.handleSharePdf(getActivity(), intent);
        }
      }
    }
  };

  @Override public void onLoadFinished(Loader<List<EventListItem>> loader,
        List<EventListItem> result) {
    // Only loader id 1 is handled. A null result comes from a cursor that was already closed.
    if (loader.getId() == 1) {
      if (result != null) {
        // A result arriving before onActivityCreated has built the adapter is dropped.
        if (getActivity() != null && !getActivity().isFinishing() && adapter != null) {
          // Professional users get the adapter's loading mode switched on.
          boolean showServerEkg = UserProfile.isProfessional();

          if (result.size() > 0) {
            ViewUtils2.setVisible(listView);
            adapter.setLoading(showServerEkg);
            adapter.setItemsWithListener(result, this);
          } else {
            ViewUtils2.setGone(listView);
            adapter = null;
          }
          // Delayed 500 ms. updateEmptyView checks that the list view is still set.
          listView.postDelayed(() -> updateEmptyView(result), 500);
          if (getArguments() != null) {
            // When opened from the filter card, the filter sheet opens once rows exist and it has
            // not been shown yet.
            if (getArguments().getBoolean("is_from_ekg_filter_card")) {
              if (result.size() != 0) {
                if (!filterDialogShown) {
                  showSoldaTec();
                }
              }
            }
          }
        }

      }
    }
    // Cleared on every finish, whatever the result.
    this.loader = null;
  }

  private class ContentUpdateReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
    }
  }

  public void registerPdfReceiver() {
    LocalBroadcastManager.getInstance(getActivity())
          .registerReceiver(pdfShareReceiver, new IntentFilter("PDF_SHARING"));
  }

  /**
   * force bypasses only the menu-visibility check. A finishing activity, a detached fragment or
   * tour mode still blocks the load.
   */
  public void loadEvents(boolean force) {
    if (getActivity() != null && !getActivity().isFinishing() && isAdded() && tourType == null) {
      if (menuVisible || force) {
        startLoader();
      }
    }
  }

  /**
   * Runs after onCreateView, so listView exists here. The adapter is built before any tour or
   * scroll setup uses it.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      this.ecgRecord = (EcgRecord) savedInstanceState.getSerializable("shared ecg record");
    }

    scrollTracker = new ScrollTracker(listView.getWrappedList());
    adapter = new EventAdapter(this, getActivity(), this::refreshData,
          new HistoryCallbackAdapter(), new AdapterCallbacks(), this::showVoicePlayer,
          new HistoryCallbackHolder(this), getSoldaTecViewModel(), this);

    adapter.setRecordListener(this);
    listView.setAdapter(adapter);

    if (hasDeeplinkTour()) {
      // Tour mode shows bundled sample records and adds no scroll listener.
      List<EventListItem> records = SampleRecords.sampleEventList();
      adapter.setFilteredItems(records);
      setupTour();

    } else {
      inputMethodManager = (InputMethodManager) getActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE);

      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
              int totalItemCount) {
          // Scroll events are ignored while the fragment's menu is hidden.
          if (!menuVisible) {
            return;
          }

          int scrollDelta = scrollTracker.computeOffset(firstVisibleItem, visibleItemCount);
          int scrollOffset = calculateScrollOffset(scrollDelta);
          // The computed value is never negative, so the result lies between -headerHeight and 0.
          // With headerHeight 56, a computed 15 gives -15 and a computed 80 gives -56. The header
          // top then becomes 41 or 0.
          scrollOffset = Math.max(-scrollOffset, stickyOffset);
          EventListFragment.this.scrollOffset = scrollOffset;
          listView.setStickyHeaderTopOffset(headerHeight + scrollOffset);
          // The keyboard is hidden only on real movement while the input method is accepting text.
          if (scrollDelta != 0
                && inputMethodManager != null
                && inputMethodManager.isAcceptingText()) {
            hideKeyboard(view);
          }
        }
      });
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes 2 and 3 both force a reload on success. Code 9912 passes the returned "ecg"
    // record to the adapter's clinician review.
    if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
      loadEvents(true);
    } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
      loadEvents(true);
    } else if (requestCode == 9912 && resultCode == Activity.RESULT_OK) {
      EcgRecord ecgRecord = (EcgRecord) data.getSerializableExtra("ecg");
      adapter.openClinicianReview(ecgRecord);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
    // Same rule as in onCreateView: centered in portrait, pinned to the bottom with a margin
    // otherwise.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      params.bottomMargin = 0;
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.bottomMargin = (int) getResources().getDimension(IdResources.emptyViewBottomMargin);
    }
    emptyView.setLayoutParams(params);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A pixel value, reused for the sticky header offset and the swipe spinner position.
    headerHeight = getResources().getDimensionPixelSize(IdResources.headerHeight);
    stickyOffset = -headerHeight;

    Bundle args = getArguments();
    if (args != null) {
      // Only KCTour and NiterraTour parcels set a tour step; any other type, or none, leaves
      // tourType null.
      KardiaDeeplink deeplink = args.getParcelable("deeplink_type");
      if(deeplink instanceof KardiaDeeplink.KCTour){
        tourType = ((KardiaDeeplink.KCTour) args.getParcelable("deeplink_type")).getStep();
      }
      else if(deeplink instanceof KardiaDeeplink.NiterraTour){
        tourType = ((KardiaDeeplink.NiterraTour) args.getParcelable("deeplink_type")).getStep();
      }
    }
  }


  @Override public Loader<List<EventListItem>> onCreateLoader(int id, Bundle args) {
    // Returns null for any other id and in tour mode.
    if (id == 1) {
      if (tourType == null) {
        return this.loader = new EventListLoader(getActivity(),eventSource);
      }
    }
    return null;
  }
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    final View root = inflater.inflate(LayoutIds2.fragmentEventList, container, false);

    final View close = root.findViewById(ResourceIds.closeButton);

    close.setOnClickListener(new ClickListener() {
      @Override public void doClick(View v) {
        closeScreen();
      }
    });

    // Keeps the soft keyboard hidden when this screen's window gets focus.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    bindViews(root);

    swipeRefresh = root.findViewById(ResourceIds.swipeRefresh);
    // The spinner rests just below the header. With headerHeight 56 it starts at 56 and ends at
    // 84.
    swipeRefresh.setProgressViewOffset(false, headerHeight, headerHeight / 2 + headerHeight);
    swipeRefresh.setColorSchemeResources(StringIds.refreshColorPrimary, StringIds.refreshColorSecondary,
          StringIds.refreshColorTertiary, StringIds.refreshColorQuaternary);
    swipeRefresh.invalidate();

    toolbarLayout = root.findViewById(ResourceIds.toolbarLayout);
    titleView = root.findViewById(ResourceIds.headerTitle);
    subtitleView = root.findViewById(ResourceIds.headerSubtitle);
    summaryText = root.findViewById(ResourceIds.summaryText);

    countBadge = root.findViewById(ResourceIds.countBadge);
    loadingContainer = root.findViewById(ResourceIds.loadingContainer);

    listView = root.findViewById(ResourceIds.eventList);
    listView.setDivider(null);
    listView.setDividerHeight(0);

    emptyView = root.findViewById(ResourceIds.emptyView);
    int orientation = getResources().getConfiguration().orientation;
    RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      params.bottomMargin = 0;
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.bottomMargin = (int) getResources().getDimension(IdResources.emptyViewBottomMargin);
    }
    emptyView.setLayoutParams(params);

    final View filter = root.findViewById(ResourceIds.filterButton);
    filter.setOnClickListener(new ClickListener() {
      @Override public void doClick(View v) {
        showSoldaTec();
      }
    });

    // Started before onActivityCreated builds the adapter. The load runs in the background, and
    // onLoadFinished drops any result that arrives while the adapter is still null.
    startLoader();

    return root;
  }

  @Override public void onDestroy() {
    // Stops a pending sync so onSyncComplete does not touch the view after the fragment is
    // destroyed.
    cancelRefresh();
    unregisterContentReceiver();
    super.onDestroy();
  }

  @Override public void onLoaderReset(Loader<List<EventListItem>> loader) {
    this.loader = null;
  }

  @Override public void onPause() {
    // Stops the sync and removes both receivers that onResume registers.
    cancelRefresh();
    unregisterContentReceiver();
    unregisterPdfReceiver();

    if (pauseDisposable != null && !pauseDisposable.isDisposed()) {
      pauseDisposable.dispose();
    }
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    // Tour mode skips the receivers, the refresh and analytics; only the reference reset above
    // applies.
    loader = null;

    if (tourType == null) {
      if (menuVisible && adapter != null) {
        adapter.notifyDataSetChanged();
      }
      registerContentReceiver();
      registerPdfReceiver();
      // The loader restart and sync are deferred one second through refreshOnResume.
      swipeRefresh.postDelayed(this::refreshOnResume, 1000);

      AnalyticsTracker.startTimedEvent("Journal Screen");
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // Restored in onActivityCreated under the same key.
    outState.putSerializable("shared ecg record", this.ecgRecord);
    super.onSaveInstanceState(outState);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Tour mode gets no pull-to-refresh listener and no filter observer.
    if (hasDeeplinkTour()) return;

    notifyAdapterChanged();
    swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);
    // Filter results from the shared view model drive the badge, the loading state and the list
    // visibility.
    getSoldaTecViewModel().getFilterResult().observe(getViewLifecycleOwner(), this::onEventsStateChanged);
  }

  @Override public void setMenuVisibility(boolean visible) {
    super.setMenuVisibility(visible);
    menuVisible = visible;
    // When visible, the receiver is registered, the fragment joins any running sync, and an
    // unforced load runs if the adapter is missing or empty. loadEvents(false) passes because
    // menuVisible was just set. When hidden, the receiver and the sync are both stopped.
    if (visible) {
      registerContentReceiver();
      refreshEvents(false);
      if (adapter == null || adapter.getCount() == 0) {
        loadEvents(false);
      }
    } else {
      unregisterContentReceiver();
      cancelRefresh();
    }
  }

  public void unregisterPdfReceiver() {
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pdfShareReceiver);
  }

  @Override public void onRecordSelected(EcgRecord record) {
    // Any selected record goes through the confirmation dialog before an overread is ordered.
    showDeleteConfirmation(record);
  }

  private class AdapterCallbacks implements EventAdapter.DataChangeListener {
    @Override public void onDataLoaded() { }
    @Override public void onDataChanged() { }
  }

  public void notifyAdapterChanged() {
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  /**
   * Static, so it holds no reference to the fragment. It reads the facade passed in by
   * onCreateLoader.
   */
  private static class EventListLoader extends AsyncTaskLoader<List<EventListItem>> {
    AliveDaoFacade dataSource;
    EventListLoader(Context context, AliveDaoFacade dataSource) {
      super(context);
      this.dataSource = dataSource;
      // Marks content as changed so the first onStartLoading forces a load.
      onContentChanged();
    }

    @Override public List<EventListItem> loadInBackground() {
      Cursor c = null;
      try {
        // Professional users read from queryPendingCountCursor; everyone else reads from
        // queryDirtyEventsCursor.
        if (UserProfile.isProfessional()) {
          Logger2.debug("EventListFragmentgetEvents");
          c = dataSource.queryPendingCountCursor();
        } else {
          Logger2.debug("EventListFragmentgetEventsPaidOnlyForAllUserAccountTypes");
          c = dataSource.queryDirtyEventsCursor();
        }
        if (!c.isClosed()) {
          return CursorParser.parseEventListItems(c);
        } else {
          return null;
        }
      } finally {
        // The cursor is closed on every path, including after parsing.
        AppUtils.closeQuietly(c);
      }
    }

    @Override protected void onStartLoading() {
      // Loads only when content was marked changed, so restarting on a stable loader does not
      // query again.
      if (takeContentChanged()) {
        forceLoad();
      }
    }

    @Override protected void onStopLoading() {
      cancelLoad();
    }
  }
}
