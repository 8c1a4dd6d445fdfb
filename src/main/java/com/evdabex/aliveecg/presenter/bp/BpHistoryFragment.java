/*
 * Shows the user's blood-pressure history as a scrollable list of readings plus a chart whose time
 * window can be moved and resized. Records come from a cursor loader that is restarted on each
 * resume. Each row's JSON is decoded into a BpDatabaseItem and handed to BpRecordsAdapter.
 * updateTimespan is the single place that sets spanStart, spanEnd and timespan, which the
 * forward/back buttons and the span selector read back. onLoadFinished records whether low or
 * crisis readings exist and then asks the tooltip ViewModel to reload, and the observed status
 * decides through showBpAlertDialogs which alert dialog to show.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.util.Pair2;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;
import app.util2.UpSellNavigator;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import analytics.ViewUtils2;

import app.dialog2.ActionSheetFragment;
import app.dialog2.BpInfoDialogFragment;
import app.dialog2.MessageDialog;

import app.ui.dialog.ToolTipDialogFragment;
import app.ui.dialog.ToolTipPromptDialogFragment;

import database.loader.RoomCursorLoader;

import logging.Logger2;

import format.DateFormatter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.BloodPressureDetermination;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceLabels;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.ToolTipHandlerViewModel;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.SendReportActivity;
import com.evdabex.aliveecg.kardiav2.ui.history.HistoryNavigator;
import com.evdabex.aliveecg.kardiav2.ui.history.NavigationType;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.trends.BpChartFragment;
import com.evdabex.aliveecg.trends.TimeRange;
import com.evdabex.aliveecg.trends.TimespanSelectionView;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import support.ids.MenuIds;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class BpHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ToolTipDialogFragment.ToolTipCallback {

    private ListView recordsList;
    private TextView headerText;
    private View dataPanel;
    private View statusContainer;

    private MenuItem menuItem;

    private BpChartFragment chartFragment;
    private View forwardButton;
    private View backButton;
    private TextView timespanLabel;
    private ActionSheetFragment addBottomDialog;

    private TimespanSelectionView timespanSelector;
    private TimeRange timespan;
    private DateTime spanStart;
    private DateTime spanEnd;
    private Disposable updateDisposable;
    private ToolTipDialogFragment crisisBpDialog;
    private ToolTipPromptDialogFragment lowBpDialog;
    private BpInfoDialogFragment crisisWarningDialog;

    /**
     * Null until a load finds a LOW reading; once set to true it stays true for this fragment
     * instance, even if a later load is empty.
     */
    private Boolean lowBpFound;
    /**
     * Null until a load finds a CRISIS reading; like lowBpFound it is only ever set to true, never
     * cleared.
     */
    private Boolean crisisFound;
    /**
     * True when the crisis warning dialog was shown for the latest crisis record, false when that
     * record had already been warned about; it suppresses the crisis tooltip in onToolTipEvent.
     */
    private Boolean crisisWarningShown;

    private BpRecordsAdapter adapter;
    private ToolTipHandlerViewModel toolTipViewModel;

    /**
     * Defaults to true, so a fragment created without arguments still checks for new crisis
     * readings.
     */
    private boolean showCrisisWarning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragmentBpHistory, container, false);
        toolTipViewModel = new ViewModelProvider(this).get(ToolTipHandlerViewModel.class);

        bindViews(view);
        // The toolbar's navigation action pops this fragment, and its extra action opens the
        // add/report action sheet.
        AppUtils.setupToolbar(view.findViewById(ResourceIds.toolbar), this::popBackStack, DrawableResources.icBack, StringResources.bpHistoryTitle, this::showAddDialog);

        if (getArguments() != null) {
            // A missing key keeps the default true, so only callers that explicitly pass false
            // skip the crisis warning.
            showCrisisWarning = getArguments().getBoolean("show_crisis_warning_for_new_recordings", true);
            Logger2.d("checkAndShowCrisisWarning %s", this.showCrisisWarning);
        }

        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so a recreated view does not get duplicate callbacks.
        toolTipViewModel.getToolTipStatus().observe(getViewLifecycleOwner(), this::onToolTipEvent);
        return view;
    }

    /**
     * Basic users are sent to the upsell screen instead of the report flow. Other users get the
     * report screen in generate-report mode. The mode travels as an enum ordinal, so the receiving
     * screen must map it back by ordinal.
     */
    private void startReportFlow(View view) {
        if (AppUtils.isBasicUser()) {
            UpSellNavigator.INSTANCE.openUpSellForResult(requireActivity(),
                    null, AnalyticsTracker.bloodPressureHistoryLabel);
        } else {
            Intent sendReportIntent = new Intent(getContext(), SendReportActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("SEND_REPORT_MODE_KEY", SendReportViewModel.ReportType.GENERATE_REPORT.ordinal());
            sendReportIntent.putExtras(extras);

            // Started from the hosting activity, so the result is delivered to the activity rather
            // than to this fragment.
            requireActivity().startActivityForResult(sendReportIntent, 144);
        }
    }

    /**
     * When a parent fragment can navigate, the trend/export destination is handled inside it.
     * Otherwise a standalone container activity is opened with the CSV export flag set.
     */
    private void openBpExport(View view) {
        if (getParentFragment() instanceof HistoryNavigator) {
            ((HistoryNavigator) getParentFragment()).navigate(NavigationType.BloodPressureTrendNavigation.INSTANCE);
        } else {
            Intent fragmentContainerIntent = new Intent(requireContext(), FragmentContainerActivity.class);
            fragmentContainerIntent.putExtra("EXPORT_BP_CSV", true);
            startActivity(fragmentContainerIntent);
        }
    }

    /**
     * Uses the midpoint of the current window as the anchor, so changing the span length keeps the
     * new window around the same moment instead of jumping back to now.
     */
    private void refreshTimespan(TimeRange newSpan) {
        updateTimespan(AppUtils.midpoint(spanStart, spanEnd), newSpan);
    }

    private void popBackStack() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * The crisis tooltip counts as already shown if the crisis warning dialog was just shown or
     * the stored status says so. Boolean.TRUE.equals copes with crisisWarningShown still being
     * null before any load.
     */
    private void onToolTipEvent(ToolTipHandlerViewModel.NewBpToolTipStatus status) {
        showBpAlertDialogs(crisisFound, lowBpFound, Boolean.TRUE.equals(crisisWarningShown) || status.isCrisisToolTipShown(), status.isLowBpToolTipShown());
    }

    @Override
    public void onToolTipDismissed() {
        // Reloading the status makes the observer run onToolTipEvent again, so the next applicable
        // dialog can be evaluated after one is dismissed.
        toolTipViewModel.loadToolTipStatus();
    }

    /**
     * The dialog is created once and reused, made non-cancelable, and told not to show the history
     * option.
     */
    private void showCrisisWarningDialog() {
        if (this.crisisWarningDialog == null) {
            this.crisisWarningDialog = new BpInfoDialogFragment();
            Bundle arg = new Bundle();
            arg.putBoolean("show_history", false);
            this.crisisWarningDialog.setArguments(arg);
            this.crisisWarningDialog.setCancelable(false);
        }

        // The dialog is shown only when it has no dialog yet or its dialog is hidden, which avoids
        // stacking a second copy on repeated loads.
        if (this.crisisWarningDialog.getDialog() == null ||
                (this.crisisWarningDialog.getDialog() != null && !this.crisisWarningDialog.getDialog().isShowing())) {
            this.crisisWarningDialog.show(getChildFragmentManager(), "crisis_warning_dialog");
        }
    }

    /**
     * The crisis tooltip takes priority. Example: crisis=true with crisisWarningShown=false shows
     * the crisis tooltip. crisis=true with crisisWarningShown=true, lowBp=true and
     * lowBpDismissed=false falls through to the low-BP prompt. The last two parameters are unboxed
     * and must not be null.
     */
    private void showBpAlertDialogs(Boolean crisis, Boolean lowBp, Boolean crisisWarningShown, Boolean lowBpDismissed) {
        if (crisis != null && crisis && !crisisWarningShown) {
            if (crisisBpDialog == null) {
                crisisBpDialog = new ToolTipDialogFragment();
            }

            // Same guard as the crisis warning: show again only if there is no dialog or it is not
            // currently showing.
            if (crisisBpDialog.getDialog() == null ||
                    (crisisBpDialog.getDialog() != null && !crisisBpDialog.getDialog().isShowing())) {
                crisisBpDialog.show(getChildFragmentManager(), "crisis_bp_dialog");
            }
        } else {
            if (lowBp != null && lowBp && !lowBpDismissed) {
                if (lowBpDialog == null) {
                    lowBpDialog = new ToolTipPromptDialogFragment();
                }

                if (lowBpDialog.getDialog() == null ||
                        (lowBpDialog.getDialog() != null && !lowBpDialog.getDialog().isShowing())) {
                    lowBpDialog.show(getChildFragmentManager(), "low_bp_dialog");
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.bpHistory, menu);
        menuItem = menu.findItem(ResourceIds.bpHistoryAction);
    }

    /**
     * Must run before anything calls updateTimespan, because that method writes to timespanLabel
     * and chartFragment, which are looked up here.
     */
    protected void bindViews(View v) {
        ConstraintLayout statusLayout;
        recordsList = v.findViewById(ResourceIds.bpHistoryList);
        headerText = v.findViewById(ResourceIds.bpHistoryEmptyText);
        dataPanel = v.findViewById(ResourceIds.bpHistoryDataPanel);
        statusContainer = v.findViewById(ResourceIds.bpHistoryStatusContainer);
        timespanSelector = v.findViewById(ResourceIds.bpHistoryTimespanSelector);
        forwardButton = v.findViewById(ResourceIds.bpHistoryForwardButton);
        backButton = v.findViewById(ResourceIds.bpHistoryBackButton);
        timespanLabel = v.findViewById(ResourceIds.bpHistoryTimespanLabel);

        TextView statusText = v.findViewById(ResourceIds.upsellTitle);
        TextView statusSubText = v.findViewById(ResourceIds.upsellMessage);
        Button viewSubBtn = v.findViewById(ResourceIds.upsellButton);
        ImageView closeButton = v.findViewById(ResourceIds.upsellCloseButton);
        statusLayout = v.findViewById(ResourceIds.upsellBanner);

        statusText.setText(getString(StringResources.bpUpsellTitle));
        statusSubText.setText(getString(StringResources.bpUpsellMessage));
        viewSubBtn.setText(getString(StringResources.bpUpsellButton));

        UserProfile userProfile = UserProfile.load();
        // The upsell banner's visibility comes from the stored profile's subscription state.
        statusLayout.setVisibility(UserProfile.getVisibilityForSubscription(requireContext(), userProfile));

        viewSubBtn.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                UpSellNavigator.INSTANCE.startUpSell(requireActivity());
            }
        });

        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Hides the banner for this view and saves the dismissal time in preferences.
                statusLayout.setVisibility(View.GONE);
                AppPreferencesActivity.setBpUpsellTimestamp(requireContext(),System.currentTimeMillis());
            }
        });

        forwardButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Advancing from the midpoint of the current window moves one span length forward
                // while keeping the same TimeRange.
                updateTimespan(timespan.advance(AppUtils.midpoint(spanStart, spanEnd)), timespan);
            }
        });
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                updateTimespan(timespan.retreat(AppUtils.midpoint(spanStart, spanEnd)), timespan);
            }
        });

        // The chart is a child fragment and is looked up here because updateTimespan on the next
        // line calls setTimeRange on it.
        chartFragment = (BpChartFragment) getChildFragmentManager().findFragmentById(ResourceIds.bpHistoryChart);
        // The initial window is one week around the current time. It is later recentred by the
        // first load and reset again in onResume.
        updateTimespan(DateTime.now(), TimeRange.WEEK);
        timespanSelector.setSpanLengthChangedListener(this::refreshTimespan);

        TextView learnMoreText = (v.findViewById(ResourceIds.bpHistoryLearnMore));
        // The string resource contains HTML markup, which fromHtml turns into styled text.
        learnMoreText.setText(Html.fromHtml(getString(StringResources.bpLearnMore)));
        learnMoreText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Opens an external reading guide in whatever app handles browsable links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://www.bp-info.example/understanding-blood-pressure-readings"));
                startActivity(intent);
            }
        });
    }

    // updates the current timespan and refreshes the chart.
    private void updateTimespan(DateTime timeInSpan, TimeRange timespanLength) {
        // Asks the TimeRange for the query interval containing timeInSpan, stores it as the
        // current window, updates the label and pushes the window to the chart.
        Logger2.d("updateTimespan: timeInSpan: %s timespanLength: %s",
                AppUtils.logDateFormatter.print(timeInSpan), timespanLength.name());
        Pair2<DateTime, DateTime> currentBounds = timespanLength.getQueryInterval(timeInSpan);
        Logger2.d("updateTimespan: New interval is %s - %s", currentBounds.first, currentBounds.second);
        // This only logs; a window starting in the future is still applied.
        if (currentBounds.first.isAfterNow()) {
            Logger2.d("startTime was after now");
        }

        Logger2.d("Calculated start time: %s and end time %s",
                AppUtils.logDateFormatter.print(currentBounds.first),
                AppUtils.logDateFormatter.print(currentBounds.second));

        // These three fields are the shared state read by the forward/back buttons and
        // refreshTimespan, so they must be set before the label and chart are updated.
        this.spanStart = currentBounds.first;
        this.spanEnd = currentBounds.second;
        this.timespan = timespanLength;

        String endLabel = formatSpanTime(currentBounds.second);
        String startLabel = formatSpanTime(currentBounds.first);
        // An HOUR window shows only its start label. Longer windows show both ends through the
        // date range format.
        if (this.timespan == TimeRange.HOUR) {
            this.timespanLabel.setText(startLabel);
        } else {
            this.timespanLabel.setText(getString(StringResources.dateRangeFormat, startLabel, endLabel));
        }

        chartFragment.setTimeRange(timespanLength, spanStart, spanEnd);
    }

    /**
     * A time falling on the current day is labelled with the localized "today" string; any other
     * time is shown as a formatted date.
     */
    private String formatSpanTime(DateTime time) {
        String label;

        if (DateTimeUtil.isToday(time)) {
            label = getString(StringResources.today);
        } else {
            label = AppUtils.formatDate(time.toDate());
        }

        return label;
    }

    @Override
    public void onDestroyView() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(null);
        // The action sheet lives in the activity's fragment manager, so it would outlive this view
        // unless it is dismissed here.
        if (addBottomDialog != null && addBottomDialog.isVisible()) {
            addBottomDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; there is only one loader, which reads the bp_records table.
        return new RoomCursorLoader(getContext(), "bp_records", "");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger2.d("onLoadFinished");

        // Each row stores a whole record as JSON in json_data, which is decoded with the app's
        // configured Gson.
        Gson gson = AliveECGApp.createGson();

        // A null or empty cursor takes the else branch and shows the empty-state text in place of
        // the list and panels.
        if (data != null && data.getCount() > 0) {
            List<BpDatabaseItem> items = new ArrayList<>(data.getCount());
            data.moveToFirst();
            do {
                // getColumnIndexOrThrow throws if the json_data column is missing, rather than
                // reading a wrong column.
                String json = data.getString(data.getColumnIndexOrThrow("json_data"));
                BpDatabaseItem item = gson.fromJson(json, BpDatabaseItem.class);
                items.add(item);
            } while (data.moveToNext());

            // On the first load the chart window is recentred on the first row's date, keeping the
            // current span length. Which record that is depends on the cursor's row order.
            if (adapter == null) {
                adapter = createAdapter(items);
                recordsList.setAdapter(adapter);
                updateTimespan(items.get(0).getDateTime(), this.timespan);
            } else {
                // On later loads the adapter is replaced but the scroll position is restored, so a
                // refresh does not jump back to the top.
                int firstVisible = recordsList.getFirstVisiblePosition();
                adapter = createAdapter(items);
                recordsList.setAdapter(adapter);
                recordsList.setSelection(firstVisible);
            }
            ViewUtils2.setVisible(recordsList);
            ViewUtils2.setGone(headerText);
            ViewUtils2.setVisible(dataPanel);
            ViewUtils2.setVisible(statusContainer);

            // Uses the stored determination of each record. The row icons are computed separately
            // from systolic/diastolic in getView.
            for (BpDatabaseItem item : items) {
                if (item.getDetermination() == BloodPressureDetermination.LOW) {
                    this.lowBpFound = true;
                } else if (item.getDetermination() == BloodPressureDetermination.CRISIS) {
                    this.crisisFound = true;
                }
            }

            // Only the first CRISIS record in cursor order is considered because of the break
            // below. Example: the stored ID is "A" and the first crisis record is "B", so the
            // dialog is shown and "B" is stored. The next load finds "B" again, so no dialog
            // appears and crisisWarningShown becomes false.
            if (this.showCrisisWarning) {
                for (BpDatabaseItem item : items) {
                    if (item.getDetermination() == BloodPressureDetermination.CRISIS) {
                        // skip re-showing the warning if it's been shown for the same item as the last item viewed.
                        String lastShownForItemId = AppPreferencesActivity.getLastCrisisWarningShownForBpId();
                        Logger2.d("Last crisis waring shown ID %s", lastShownForItemId);
                        if (lastShownForItemId == null) {
                            this.crisisWarningShown = true;
                            showCrisisWarningDialog();
                            AppPreferencesActivity.setLastCrisisWarningShownForBpId(item.getClientUuid());
                        } else if (!lastShownForItemId.equals(item.getClientUuid())) {
                            this.crisisWarningShown = true;
                            showCrisisWarningDialog();
                            AppPreferencesActivity.setLastCrisisWarningShownForBpId(item.getClientUuid());
                        } else {
                            // any item that has already been viewed will be fine.
                            this.crisisWarningShown = false;
                            Logger2.d("Last crisis waring shown is matched for ID %s, %s -  not showing dialog", lastShownForItemId, item.getClientUuid());
                        }
                        break;
                    }
                }
            }

            // Triggers the tooltip status reload after the flags above are updated, so
            // onToolTipEvent sees this load's results.
            toolTipViewModel.loadToolTipStatus();
        } else {
            Logger2.d("onLoadFinished: No data");
            // Hides the list, panel and status area and shows the empty text. The low/crisis flags
            // keep any earlier true values.
            ViewUtils2.setGone(recordsList);
            ViewUtils2.setVisible(headerText);
            ViewUtils2.setGone(dataPanel);
            ViewUtils2.setGone(statusContainer);
        }
    }

    /**
     * The adapter holds decoded objects rather than cursor rows, so nothing needs to be released
     * when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Renders decoded records; replaced by a new instance on every load through createAdapter.
     */
    protected class BpRecordsAdapter extends BaseAdapter {

        /**
         * Row timestamps use a fixed month-day-year pattern with a 12-hour clock.
         */
        private final DateFormatter dateFormatter = DateFormatter.ofPattern("MMM dd yyyy, h:mm a");

        private List<BpDatabaseItem> records;

        public BpRecordsAdapter(List<BpDatabaseItem> records) {
            this.records = records;
        }

        public int getCount() {
            return this.records.size();
        }

        public Object getItem(int position) {
            return this.records.get(position);
        }

        /**
         * The ID is just the position, so IDs are not stable across reloads.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a back stack of the main screen followed by the ECG recording screen. The main
         * intent clears the existing task first, and the extra tells the recording screen the
         * history tab started it.
         */
        private void startEkgTaskStack(Context context) {
            Intent mainActivityIntent = new Intent(context, MainActivity.class);

            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            TaskStackBuilder.create(context)
                    .addNextIntent(mainActivityIntent).addNextIntent(new Intent(context, ConsumerEkgActivity.class).putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.historyTabName)).startActivities();
        }

        /**
         * Rows are recycled, which is why every optional view below is set explicitly to VISIBLE
         * or GONE; skipping a branch would leak state from a previous record into the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View row;
            if (convertView == null) {
                row = LayoutInflater.from(getActivity()).inflate(LayoutIds2.itemBpHistory, parent, false);
            } else {
                row = convertView;
            }

            BpDatabaseItem item = this.records.get(position);
            row.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    BpDetailActivity.launch(getActivity(), item);
                }
            });

            String dateText = this.dateFormatter.format(item.getDateTime());
            ((TextView)row.findViewById(ResourceIds.bpItemDate)).setText(dateText);

            View ekgButton = row.findViewById(ResourceIds.bpItemEkgButton);

            // The category shown is recomputed from systolic and diastolic values rather than read
            // from the stored determination.
            BloodPressureDetermination determination = BloodPressureDetermination.fromValues(item.getSystolic(), item.getDiastolic());
            row.findViewById(ResourceIds.bpItemCategoryBackground).setBackgroundResource(determination.getBackgroundResId());
            ((TextView) row.findViewById(ResourceIds.bpItemCategoryText)).setText(determination.getLabelResId());
            // Any category without its own case, including normal, falls to the default icon.
            // HYPERTENSION_2 and LOW share the alert icon.
            switch (determination) {
                default:
                    ((ImageView) row.findViewById(ResourceIds.bpItemIcon)).setImageResource(DrawableResources.icBpNormal);
                    break;

                case ELEVATED:
                    ((ImageView) row.findViewById(ResourceIds.bpItemIcon)).setImageResource(DrawableResources.icBpElevated);
                    break;

                case HYPERTENSION_1:
                    ((ImageView) row.findViewById(ResourceIds.bpItemIcon)).setImageResource(DrawableResources.icBpStage1);
                    break;

                case HYPERTENSION_2:
                case LOW:
                    ((ImageView) row.findViewById(ResourceIds.bpItemIcon)).setImageResource(DrawableResources.icBpAlert);
                    break;

                case CRISIS:
                    ((ImageView) row.findViewById(ResourceIds.bpItemIcon)).setImageResource(DrawableResources.icBpCrisis);
                    break;
            }
            ((TextView) row.findViewById(ResourceIds.bpItemSystolic)).setText(String.format(Locale.getDefault(), "%.0f", item.getSystolic()));
            ((TextView) row.findViewById(ResourceIds.bpItemDiastolic)).setText(String.format(Locale.getDefault(), "%.0f", item.getDiastolic()));

            // The ECG button appears only for records linked to an ECG.
            if (TextUtils.isEmpty(item.getEkgUuid())) {
                ekgButton.setVisibility(View.GONE);
            } else {
                ekgButton.setVisibility(View.VISIBLE);
                ekgButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        // The returned Disposable is kept so onPause can cancel it. Only the
                        // latest tap's subscription is tracked.
                        updateDisposable = BpDetailActivity.showLinkedEcg(item, getActivity());
                    }
                });
            }

            // A pulse of zero or below hides both the label and the value.
            if (item.getPulse() > 0) {
                row.findViewById(ResourceIds.bpItemPulseLabel).setVisibility(View.VISIBLE);
                row.findViewById(ResourceIds.bpItemPulse).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(ResourceIds.bpItemPulse)).setText(String.format(Locale.getDefault(), "%.0f", item.getPulse()));
            } else {
                row.findViewById(ResourceIds.bpItemPulseLabel).setVisibility(View.GONE);
                row.findViewById(ResourceIds.bpItemPulse).setVisibility(View.GONE);
            }

            // True when no ECG is linked; it selects the irregular-heartbeat dialog content, whose
            // action starts the ECG recording stack.
            boolean displayFto = TextUtils.isEmpty(item.getEkgUuid());
            if (item.getIrregularHeartbeat()) {
                row.findViewById(ResourceIds.bpItemIrregularText).setVisibility(View.VISIBLE);
                row.findViewById(ResourceIds.bpItemIrregularIcon).setVisibility(View.VISIBLE);
                TextView irregular = row.findViewById(ResourceIds.bpItemIrregularText);
                irregular.setText(Html.fromHtml(getString(StringResources.irregularHeartbeatLink)));
                irregular.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        MessageDialog irregularDialog = new MessageDialog(view.getContext(), AppUtils.ihbDialogContent(displayFto),
                                () -> startEkgTaskStack(getActivity()));
                        irregularDialog.setCancelable(false);
                        // Casts the view's context to AppCompatActivity to reach its fragment
                        // manager, so the list must be hosted in one.
                        irregularDialog.show(((AppCompatActivity) view.getContext())
                                .getSupportFragmentManager(), "Dialog");
                    }
                });
            } else {
                row.findViewById(ResourceIds.bpItemIrregularText).setVisibility(View.GONE);
                row.findViewById(ResourceIds.bpItemIrregularIcon).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(item.getNote())) {
                row.findViewById(ResourceIds.bpItemNoteLabel).setVisibility(View.GONE);
                row.findViewById(ResourceIds.bpItemNote).setVisibility(View.GONE);
            } else {
                row.findViewById(ResourceIds.bpItemNoteLabel).setVisibility(View.VISIBLE);
                row.findViewById(ResourceIds.bpItemNote).setVisibility(View.VISIBLE);
                TextView noteText = row.findViewById(ResourceIds.bpItemNote);
                noteText.setText(item.getNote());
            }

            // The icon chosen from the category above is shown only for starred records.
            if (item.isStarred()) {
                row.findViewById(ResourceIds.bpItemIcon).setVisibility(View.VISIBLE);
            } else {
                row.findViewById(ResourceIds.bpItemIcon).setVisibility(View.GONE);
            }

            TextView deviceName = row.findViewById(ResourceIds.bpItemDeviceName);

            // Made visible first because recycled rows may have it hidden. Priority below: manual
            // entry, then a model label when TruReads exist, then source and model when a local
            // name exists; otherwise the name is hidden.
            deviceName.setVisibility(View.VISIBLE);

            // if it is a manual record
            if (item.isManualRecording()) {
                deviceName.setText(StringResources.manualEntry);
            } else if (item.getTruReads() != null && !item.getTruReads().isEmpty()) {
                deviceName.setText(IxdadexDeviceLabels.getModelLabel(item.getDeviceModel()));
            } else if (!TextUtils.isEmpty(item.getLocalName())) {
                String manufacturer = item.getSource();
                String model = item.getDeviceModel();

                // Hidden only when both source and model are empty. If just one is empty, the
                // format still receives the empty or null value.
                if (TextUtils.isEmpty(manufacturer) && TextUtils.isEmpty(model)) {
                    Logger2.w("No device name information by it's Local name");
                    deviceName.setVisibility(View.GONE);
                } else {
                    deviceName.setText(getString(StringResources.deviceNameFormat, manufacturer, model));
                }
            } else {
                deviceName.setVisibility(View.GONE);
            }

            // The divider is hidden on every row; spacing comes from padding instead.
            ViewUtils2.setGone(row.findViewById(ResourceIds.bpItemDivider));

            // The first row gets top and bottom padding and every other row only bottom padding.
            // With a spacing of 16px, the list starts 16px down and consecutive rows are 16px
            // apart.
            int padding = getResources().getDimensionPixelSize(IdResources.bpListItemSpacing);
            if (position == 0) {
                row.setPadding(0, padding, 0, padding);
            } else {
                row.setPadding(0, 0, 0, padding);
            }

            return row;
        }
    }

    /**
     * Overridable factory that onLoadFinished uses for both the first and later loads.
     */
    protected BpRecordsAdapter createAdapter(List<BpDatabaseItem> records) {
        return new BpRecordsAdapter(records);
    }

    private void showAddDialog() {
        // A new sheet is created on every tap. It is kept in a field so onDestroyView can dismiss
        // it.
        this.addBottomDialog = ActionSheetFragment.newInstance();
        // The row action starts the report flow and the button action opens the BP export or trend
        // screen.
        addBottomDialog.setRowClickListener(view -> this.startReportFlow(view));
        addBottomDialog.setButtonClickListener(view -> this.openBpExport(view));
        addBottomDialog.show(requireActivity().getSupportFragmentManager(), "add_bottom_dialog_fragment");
    }

    @Override
    public void onPause() {
        // Cancels any pending linked-ECG lookup started from a row so it does not complete after
        // the fragment pauses.
        if (updateDisposable != null && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks up the chart again in case the child fragment was recreated, since updateTimespan
        // calls it directly.
        chartFragment = (BpChartFragment) getChildFragmentManager().findFragmentById(ResourceIds.bpHistoryChart);
        // Resets the window to now with the current span length. A first load without an adapter
        // then recentres it on the first record.
        updateTimespan(DateTime.now(), this.timespan);
        // Restarting rather than initializing discards the previous result, so the list reloads on
        // every resume.
        getLoaderManager().restartLoader(99188, null, this);
    }

}
