/*
 * Hosts the trends screen: a timespan selector, previous/next buttons with a date range label, an
 * EKG fragment, and primary and comparison chart slots. The chart slots are filled from a fixed
 * chart list through a popup picker. The shared time state is startTime and timespan.
 * updateTimespan floors a time to the span, works out the end, updates the label and chart
 * headers, and gives the same range to the EKG fragment and every chart fragment present.
 * Fragments report dates back through onStartDateChanged and onEndDateChanged, which enable or
 * disable the previous and next buttons. The start time, span and chosen chart indices are saved
 * in the instance bundle; fragments are found again by container id after recreation.
 */
package com.evdabex.aliveecg.trends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.evdabex.telekardia.utils.AppUtils;

import app.util2.DateTimeUtil;

import logging.Logger2;

import org.joda.time.DateTime;

/**
 * Drives the Trends data view
 * <ul>
 *     <li> Maintains a single timeline which all "chart data" fragments can subscribe to
 *     <li> Contains a single fragment which shows ECG waveforms
 *     <li> Contains a row of "Chart data" fragments which can be switched out dynamically
 *     <li> Maintains a "programmer model" of time across all fragments </ul>
 */
public class TrendsActivity extends HiltTrendsActivity
        implements TimespanSelectionView.SpanLengthChangedListener, TrendFragment.TimeRangeListener {
    TimespanSelectionView timespanView;
    View previousButton;
    View nextButton;
    TextView rangeLabel;
    ImageView primaryIcon;
    TextView primaryTitle;
    View primaryPickerButton;
    ImageView comparisonIcon;
    TextView comparisonTitle;
    View comparisonPickerButton;

    private EkgDataFragment ekgFragment;
    private TrendFragment primaryFragment;
    private TrendFragment comparisonFragment;
    /**
     * The floored start of the displayed span, set only by updateTimespan and onCreate.
     */
    private DateTime startTime;
    private PopupWindow chartPopup;
    private TimeRange timespan;

    /**
     * The list order defines the picker positions that primaryChartIndex and comparisonChartIndex
     * refer to, so reordering it changes which saved row is highlighted.
     */
    private static final List<ChartEntry> CHART_ENTRIES = new ArrayList<>();

    static {
        // Entry 0 is the same chart type that onCreate puts in the primary slot by default,
        // matching primaryChartIndex's default of 0.
        CHART_ENTRIES.add(
                new ChartEntry(DrawableResources.bpChart2Icon, StringResources.bpChart2Title, BpChartFragment2::new));
        CHART_ENTRIES.add(
                new ChartEntry(DrawableResources.bpChartIcon, StringResources.bpChartTitle, BpChartFragment::new));
        CHART_ENTRIES.add(
                new ChartEntry(DrawableResources.filteredTrendIcon, StringResources.filteredTrendTitle, FilteredTrendFragment::new));
        CHART_ENTRIES.add(
                new ChartEntry(DrawableResources.weightChartIcon, StringResources.weightChartTitle, WeightChartFragment::new));
    }


    //
    //  Logic
    //
    private DateTime previousSpanStart(DateTime startTime, TimeRange spanLength) {
        return spanLength.retreat(startTime);
    }

    private String formatDate(DateTime time) {
        // Today's date is shown as the "today" string instead of a formatted date.
        if (DateTimeUtil.isToday(time)) {
            return getString(StringResources.today);
        } else {
            return AppUtils.formatDateMedium(time.toDate());
        }
    }

    private DateTime nextSpanStart(DateTime startTime, TimeRange spanLength) {
        return spanLength.advance(startTime);
    }

    private void bindChartHeader(TextView textView, ImageView imageView, TrendFragment trendFragment) {
        // A slot without a fragment, such as the empty comparison slot, hides its header instead
        // of showing stale text.
        if (trendFragment == null) {
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);

        } else {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            textView.setText(trendFragment.getSubtitleResId());
            imageView.setImageResource(trendFragment.getTitleResId());
        }

    }

    private void updateTimespan(DateTime timeInSpan, TimeRange timespanLength) {
        Logger2.d("updateTimespan: timeInSpan: %s timespanLength: %s",
                AppUtils.dateTimeFormatter.print(startTime),
                timespanLength.name()
        );
        // The start is always aligned to the span boundary, so any time inside a span gives the
        // same start.
        DateTime newStartTime = timespanLength.floor(timeInSpan);
        // A floored start later than now is rejected and the current start is kept, so navigation
        // cannot move into a span that lies wholly in the future.
        if (newStartTime.isAfterNow()) newStartTime = startTime;
        DateTime newEndTime = timespanLength.advance(newStartTime);
        Logger2.d("Calculated start time: %s and end time %s",
                AppUtils.dateTimeFormatter.print(newStartTime),
                AppUtils.dateTimeFormatter.print(newEndTime)
        );
        this.startTime = newStartTime;
        timespan = timespanLength;

        String formattedEndDate = formatDate(newEndTime);
        String formattedStartDate = formatDate(newStartTime);
        // HOUR shows only the start date; every other span shows a start-end range.
        if (timespanLength == TimeRange.HOUR) {
            rangeLabel.setText(formattedStartDate);
        } else {
            rangeLabel.setText(getString(StringResources.dateRange, formattedStartDate, formattedEndDate));
        }
        // The date bounds are cleared before the fragments get the new range, so prev/next are
        // recomputed only from what they report for it.
        earliestDate = null;
        latestDate = null;
        // The EKG fragment always receives the range; the chart slots receive it only when filled.
        ekgFragment.setTimeRange(timespanLength, newStartTime, newEndTime);
        if (primaryFragment != null) {
            bindChartHeader(primaryTitle, primaryIcon, primaryFragment);
            primaryFragment.setTimeRange(timespanLength, newStartTime, newEndTime);
        }
        if (comparisonFragment != null) {
            bindChartHeader(comparisonTitle, comparisonIcon, comparisonFragment);
            comparisonFragment.setTimeRange(timespanLength, newStartTime, newEndTime);
        }
    }

    private DateTime latestDate;
    private DateTime earliestDate;
    private int primaryChartIndex;
    /**
     * -1 means no comparison chart has been picked, so no picker row matches it.
     */
    private int comparisonChartIndex = -1;

    /** The latest time we've seen data from any fragment */
    @Override
    public void onEndDateChanged(DateTime reqEnd) {
        // Keeps the latest date reported so far; it is reset in each updateTimespan.
        if (latestDate == null) {
            latestDate = reqEnd;
        } else if (reqEnd.isAfter(latestDate)) {
            latestDate = reqEnd;
        }
        // Next is enabled only when a reported date lies after the end of the current span.
        setNextEnabled(latestDate.isAfter(timespan.advance(startTime)));
    }

    /** The earliest time we've seen data from any fragment */
    @Override
    public void onStartDateChanged(DateTime reqStart) {
        if (earliestDate == null) {
            earliestDate = reqStart;
        } else if (reqStart.isBefore(earliestDate)) {
            earliestDate = reqStart;
        }
        // Previous is enabled only when a reported date lies before the current start.
        setPrevEnabled(earliestDate.isBefore(startTime));
    }


    // Callbacks
    //
    private void onTimespanSelected(TimeRange timespanLength) {
        // Keeps the current start time and re-floors it to the new span length.
        updateTimespan(startTime, timespanLength);
    }

    private void onPreviousClicked(View v) {
        // The new span start comes from TimeRange.retreat and is floored again in updateTimespan.
        updateTimespan(previousSpanStart(startTime, timespan), timespan);
    }

    private void onNextClicked(View v) {
        updateTimespan(nextSpanStart(startTime, timespan), timespan);
    }

    private void onPrimaryPickerClicked(View v) {
        showChartPicker(primaryPickerButton, true);
    }

    private void onComparisonPickerClicked(View v) {
        showChartPicker(comparisonPickerButton, false);
    }


    /**
     * Cleared so that chartPopup refers only to a popup that is still showing.
     */
    private void onPopupDismissed() {
        chartPopup = null;
    }

    private void commitChartFragment(TrendFragment chartFragment, int containerId) {

        // replace removes whatever fragment the container held before adding the new one.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, chartFragment)
                .setTransition(4097)
                .setCustomAnimations(AttrIds.chartEnter, AttrIds.chartExit)
                .commit();
    }

    private void setNextEnabled(boolean enabled) {
        Logger2.d("setNextBtnEnabled: %b", enabled);
        nextButton.setEnabled(enabled);
        // A disabled button is shown at 30% opacity.
        nextButton.setAlpha(enabled ? 1f : .3f);
    }

    private void setPrevEnabled(boolean enabled) {
        Logger2.d("setPrevBtnEnabled: %b", enabled);
        previousButton.setEnabled(enabled);
        previousButton.setAlpha(enabled ? 1f : .3f);
    }

    private void showChartPicker(View buttonView, boolean isPrimary) {

        // Inflated without a parent; the popup's size comes from the wrap-content window layout
        // mode set below.
        View popupView = LayoutInflater.from(this).inflate(LayoutIds2.chartPickerPopup, null);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(ResourceIds.chartPickerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // isPrimary decides which slot a choice fills and which saved index is highlighted.
        recyclerView.setAdapter(new ChartPickerAdapter(CHART_ENTRIES, isPrimary));

        PopupWindow popup = new PopupWindow(popupView);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pop gets dismissed if you click ouside its area
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(DrawableResources.popupBackground));
        popup.setOnDismissListener(this::onPopupDismissed);
        popup.showAsDropDown(buttonView);
        // Kept so selectChart can dismiss the popup after a choice.
        chartPopup = popup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityTrends);
        handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.trendsRoot));

        timespanView = findViewById(ResourceIds.timespanSelection);
        previousButton = findViewById(ResourceIds.previousButton);
        nextButton = findViewById(ResourceIds.nextButton);
        rangeLabel = findViewById(ResourceIds.rangeLabel);
        primaryIcon = findViewById(ResourceIds.primaryIcon);
        primaryTitle = findViewById(ResourceIds.primaryTitle);
        primaryPickerButton = findViewById(ResourceIds.primaryPicker);
        comparisonIcon = findViewById(ResourceIds.comparisonIcon);
        comparisonTitle = findViewById(ResourceIds.comparisonTitle);
        comparisonPickerButton = findViewById(ResourceIds.comparisonPicker);

        //
        // Initialize the Ekg and ChartFragments
        //
        ekgFragment = (EkgDataFragment) getSupportFragmentManager().findFragmentById(ResourceIds.ekgFragment);
        // After recreation the FragmentManager restores the chart fragments itself, so they are
        // looked up by container instead of being created again.
        if (savedInstanceState != null) {
            // Restore from state
            startTime = new DateTime(savedInstanceState.getLong("start time"));
            // The span is saved by ordinal, so the order of the TimeRange constants must stay
            // stable for restore to pick the same value.
            timespan = TimeRange.values()[savedInstanceState.getInt("timespan length", 0)];
            primaryFragment =
                    (TrendFragment) getSupportFragmentManager().findFragmentById(ResourceIds.primaryChartContainer);
            comparisonFragment = (TrendFragment) getSupportFragmentManager().findFragmentById(ResourceIds.comparisonChartContainer);
            primaryChartIndex = savedInstanceState.getInt("primary chart idx", 0);
            comparisonChartIndex = savedInstanceState.getInt("comparison chart idx", -1);
        } else {
            // A fresh start shows the week containing now, with the primary slot filled and the
            // comparison slot empty.
            startTime = DateTime.now();
            timespan = TimeRange.WEEK;
            primaryFragment = new BpChartFragment2();
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceIds.primaryChartContainer, primaryFragment)
                    .commit();
        }

        bindChartHeader(primaryTitle, primaryIcon, primaryFragment);
        bindChartHeader(comparisonTitle, comparisonIcon, comparisonFragment);

        // Start state
        updateTimespan(startTime, timespan);

        // Runs before the listener is registered below, so it only positions the selector and does
        // not trigger a second updateTimespan.
        timespanView.setTimespan(timespan);

        // Subscribe to events
        timespanView.setSpanLengthChangedListener(this::onTimespanSelected);
        previousButton.setOnClickListener(this::onPreviousClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        primaryPickerButton.setOnClickListener(this::onPrimaryPickerClicked);
        comparisonPickerButton.setOnClickListener(this::onComparisonPickerClicked);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putLong("start time", startTime.getMillis());
        outState.putInt("timespan length", timespan.ordinal());
        outState.putInt("comparison chart idx", comparisonChartIndex);
        outState.putInt("primary chart idx", primaryChartIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSpanLengthChanged(final TimeRange timespanLength) {
        // Same effect as onTimespanSelected: the start time is kept and floored to the new span.
        updateTimespan(startTime, timespanLength);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ChartPickerAdapter
    //

    /**
     * Data structure for displaying a ChartFragment selection and launching it on demand
     */
    private static class ChartEntry {
        final int iconRes;
        final int titleRes;
        /**
         * Called once for each selection, so every pick gets a new fragment instance.
         */
        final Callable<TrendFragment> factory;

        ChartEntry(int iconResource, int titleResource, Callable<TrendFragment> chartFragmentFactory) {
            iconRes = iconResource;
            titleRes = titleResource;
            factory = chartFragmentFactory;
        }
    }

    /**
     * A non-static inner class, so selection can update the activity's fragments, indices and
     * headers directly.
     */
    class ChartPickerAdapter extends RecyclerView.Adapter<ChartPickerAdapter.ChartViewHolder> {

        private final List<ChartEntry> charts;
        private final boolean primary;

        ChartPickerAdapter(List<ChartEntry> charts, boolean primary) {
            this.charts = charts;
            this.primary = primary;
        }

        private void selectChart(ChartEntry chartEntry, int position, View view) {
            TrendFragment chartFragment;
            try {
                // Creating the fragment, committing it and reloading the range all sit in one try,
                // so a failure in any of them is rethrown unchecked.
                chartFragment = chartEntry.factory.call();
                commitChartFragment(chartFragment, primary ? ResourceIds.primaryChartContainer : ResourceIds.comparisonChartContainer);
                if (primary) {
                    bindChartHeader(primaryTitle, primaryIcon, chartFragment);
                    primaryFragment = chartFragment;
                    primaryChartIndex = position;

                } else {
                    bindChartHeader(comparisonTitle, comparisonIcon, chartFragment);
                    comparisonFragment = chartFragment;
                    comparisonChartIndex = position;
                }
                // Reload its time range
                updateTimespan(startTime, timespan);

            } catch (Exception e) {
                throw new RuntimeException("chartFragmentFactory failed", e);
            }
            // chartPopup is the popup that holds this list, since the adapter exists only inside
            // it.
            chartPopup.dismiss();
        }

        class ChartViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;

            ChartViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(ResourceIds.chartEntryIcon);
                title = (TextView) view.findViewById(ResourceIds.chartEntryTitle);
            }
        }

        @Override
        public void onBindViewHolder(ChartViewHolder holder, int position) {
            ChartEntry chartEntry = charts.get(position);

            // Update view state
            if (primary && position == primaryChartIndex) {
                holder.itemView.setBackgroundResource(DrawableResources.selectedChartBackground);
            } else if (!primary && position == comparisonChartIndex) {
                holder.itemView.setBackgroundResource(DrawableResources.selectedChartBackground);
            } else {
                // Recycled rows are cleared so a highlight from an earlier binding does not
                // remain.
                holder.itemView.setBackground(null);
            }

            holder.icon.setImageResource(chartEntry.iconRes);
            holder.title.setText(chartEntry.titleRes);
            // The position is captured when the row is bound and stored as that slot's chart index
            // when selected.
            holder.itemView.setOnClickListener(v -> selectChart(chartEntry, position, v));
        }

        @Override
        public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for layout params but not attached; the RecyclerView attaches
            // the row itself.
            return new ChartViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.chartPickerItem, parent, false));
        }

        @Override
        public int getItemCount() {
            return charts.size();
        }
    }

}
