/*
 * Shows the user's weight records as a list, alongside a chart, over a selectable time span.
 * onCreateView inflates the layout and wires the link, previous/next, back and span-length
 * controls. onResume looks up the child chart, sets the span around now, and restarts a loader
 * over the weight_records table. onLoadFinished either binds the cursor through
 * WeightCursorAdapter and re-centers the span on the first row's date, or shows the empty view.
 * The span fields spanStart, spanEnd and spanUnit are shared by the buttons, the selector and
 * updateTimespan, which relabels the header and pushes the range to the chart.
 */
package com.evdabex.aliveecg.presenter.weight;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.util.Pair2;
import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.ViewUtils2;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.trends.TimeRange;
import com.evdabex.aliveecg.trends.TimespanSelectionView;
import com.evdabex.aliveecg.trends.WeightChartFragment;
import com.evdabex.data.models.WeightItem;

import database.loader.RoomCursorLoader;

import logging.Logger2;

import format.DateFormatter;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public class WeightListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    private TextView emptyView;
    private View contentView;
    private WeightChartFragment chartFragment;

    private TimespanSelectionView timespanSelector;
    private View previousButton;
    private View nextButton;
    private View backButton;
    private TextView timespanLabel;
    /**
     * Null until the first updateTimespan in onResume; the previous/next handlers take the
     * midpoint of these two values.
     */
    private DateTime spanStart;
    private DateTime spanEnd;

    /**
     * Kept across pauses, so onResume reopens the last chosen unit rather than resetting to a
     * week.
     */
    private TimeRange spanUnit = TimeRange.WEEK;

    protected class WeightCursorAdapter extends CursorAdapter {

        /**
         * These three values are read once per adapter; each load builds a new adapter, so unit or
         * profile changes show up on the next load.
         */
        private final DateFormatter dateFormat = DateFormatter.forPattern("MMM dd yyyy, h:mm a");
        private final boolean useMetric = AppPreferencesActivity.isMetricUnits();
        private final float defaultHeight = new UserProfile().load2().height;

        public WeightCursorAdapter(Context context, Cursor c) {
            // autoRequery is false; the loader, not the adapter, is responsible for refreshing the
            // cursor.
            super(context, c, false);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // Read before parsing, so the click still opens the detail screen for this uuid even
            // if the numeric columns fail to parse.
            final String clientUuid = cursor.getString(cursor.getColumnIndexOrThrow("client_uuid"));
            view.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    WeightDetailActivity.launchFor(WeightListFragment.this.getContext(), clientUuid);
                }
            });

            // These defaults survive a parse failure: weight shows 0.0, the BMI stays 0 (orange
            // icon through the final else branch), and the category text stays null.
            String weightStr = "";
            DateTime dateTime = null;

            String bmiTagStr = null;
            float bmi = 0.0F;
            float weight = 0.0F;
            try {
                weightStr = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String heightStr = cursor.getString(cursor.getColumnIndexOrThrow("height"));
                weight = Float.parseFloat(weightStr);
                // An empty or non-positive stored height falls back to the profile height, so a
                // BMI can still be computed for old rows.
                float height = TextUtils.isEmpty(heightStr) ? defaultHeight : Float.parseFloat(heightStr);
                if (height <= 0) {
                    height = defaultHeight;
                }
                bmi = AppUtils.calculateBmi(height, weight);
                bmiTagStr = getString(WeightItem.findingForBmi(WeightListFragment.this.getResources(), bmi));

                String dateStr = cursor.getString(cursor.getColumnIndexOrThrow("recorded_at"));
                // The column value is multiplied by 1000 and used as a millisecond offset; for
                // example, 3600 becomes 3,600,000 ms, which is UTC+01:00.
                int offsetSec = (int) (1000 * cursor.getLong(cursor.getColumnIndexOrThrow("recorded_at_offset")));
                // withOffsetParsed keeps the offset written in the string, and withZone then
                // re-expresses the same instant in the stored offset for display.
                dateTime = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed().parseDateTime(dateStr)
                        .withZone(DateTimeZone.forOffsetMillis(offsetSec));
            } catch (IllegalArgumentException e) {
                Logger2.i(e, "bindView(): Something is up with the data!! (non-number weight/height? bad query??)");
            }

            // Thresholds are checked from the top down: a BMI of 31 is red, 27.3 is orange, 22 is
            // green, and 17 is orange again through the else branch.
            if (bmi >= 30.0F) {
                view.findViewById(IdResources.itemWeightResultIcon).setBackgroundResource(DrawableResources.ic_weight_risk_red);
            } else if (bmi >= 25.0F) {
                view.findViewById(IdResources.itemWeightResultIcon).setBackgroundResource(DrawableResources.ic_weight_risk_orange);
            } else if (bmi >= 18.5F) {
                view.findViewById(IdResources.itemWeightResultIcon).setBackgroundResource(DrawableResources.ic_weight_risk_green);
            } else {
                view.findViewById(IdResources.itemWeightResultIcon).setBackgroundResource(DrawableResources.ic_weight_risk_orange);
            }

            // Weight is stored in kilograms; the imperial branch divides by kilograms per pound,
            // so 70 kg shows as 154.3 lb.
            if (useMetric) {
                ((TextView) view.findViewById(IdResources.itemWeightResult)).setText(String.format(Locale.getDefault(), "%.1f", weight));
            } else {
                ((TextView) view.findViewById(IdResources.itemWeightResult)).setText(String.format(Locale.getDefault(), "%.1f", weight / 0.453592F));
            }
            // flag image matching rank
            ((ImageView) view.findViewById(IdResources.itemWeightFlag)).setImageResource(WeightItem.flagResForBmi(bmi));
            // Star
            view.findViewById(ResourceIds.itemStar)
                    .setVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("starred")) != 0 ? View.VISIBLE : View.GONE);
            // bmi number
            ((TextView) view.findViewById(IdResources.itemWeightBmiResult)).setText(String.format(Locale.getDefault(), "%.1f", bmi));
            // risk category
            ((TextView) view.findViewById(IdResources.itemWeightCategoryResult)).setText(bmiTagStr);
            // Weight units
            final TextView weightUnits = ((TextView) view.findViewById(IdResources.textViewWeightUnits));
            weightUnits.setText(useMetric
                    ? WeightListFragment.this.getString(StringResources.unitKg)
                    : WeightListFragment.this.getString(StringResources.unitLb));

            ((TextView) view.findViewById(IdResources.itemWeightDate)).setText(dateFormat.format(dateTime));
            final int spacing = WeightListFragment.this.getResources().getDimensionPixelSize(ResourceIds.listItemSpacing);
            // The first row also gets top padding, so the list starts one spacing below its top
            // edge.
            if (cursor.getPosition() == 0) { // First element
                view.setPadding(0, spacing, 0, spacing);
            } else {
                view.setPadding(0, 0, 0, spacing);
            }

            // The per-item actions area is always hidden in this list.
            ViewUtils2.setGone(view.findViewById(IdResources.itemWeightActions));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView attaches the row itself.
            return LayoutInflater.from(context).inflate(LayoutIds2.weightListItem, parent, false);
        }
    }

    /**
     * Shows today's dates as a localized "today" word and other dates through AppUtils.formatDate.
     */
    private String formatDate(DateTime dateTime) {
        // check to see if it's today
        if (DateTimeUtil.isToday(dateTime)) {
            return getString(StringResources.today);
        }
        return AppUtils.formatDate(dateTime.toDate());
    }

    /**
     * Re-centers on the midpoint of the current span; for example, switching from a week to a day
     * shows the day in the middle of that week.
     */
    private void onSpanUnitChanged(TimeRange unit) {
        DateTime centerTime = AppUtils.midpoint(spanStart, spanEnd);
        updateTimespan(centerTime, unit);
    }

    /**
     * Requires timespanLabel and chartFragment to be set; onCreateView and onResume assign them
     * before any call.
     */
    private void updateTimespan(DateTime timeInSpan, TimeRange timespanLength) {
        Logger2.d("updateTimespan: timeInSpan: %s timespanLength: %s", AppUtils.LOG_FORMATTER.print(timeInSpan), timespanLength.name());
        // The interval is derived from the given time by the TimeRange, so callers only pass a
        // time inside the desired span.
        Pair2<DateTime, DateTime> newInterval = timespanLength.getQueryInterval(timeInSpan);
        Logger2.d("updateTimespan: New interval is %s - %s", newInterval.first, newInterval.second);

        // A future start is only logged; the interval is used unchanged.
        if (newInterval.first.isAfterNow()) {
            Logger2.d("startTime was after now");
        }

        Logger2.d("Calculated start time: %s and end time %s",
                AppUtils.LOG_FORMATTER.print(newInterval.first), AppUtils.LOG_FORMATTER.print(newInterval.second));

        // update member variables
        spanStart = newInterval.first;
        spanEnd = newInterval.second;
        spanUnit = timespanLength;
        String endDate = formatDate(newInterval.second);
        String startDate = formatDate(newInterval.first);

        // An HOUR span shows only its start label, and every other unit shows a start–end range.
        switch (timespanLength) {
            case HOUR: {
                timespanLabel.setText(startDate);
                break;
            }

            default: {
                timespanLabel.setText(getString(StringResources.timespanRange, startDate, endDate));
                break;
            }
        }

        // notify chart that the time range has changed
        chartFragment.setTimeRange(timespanLength, newInterval.first, newInterval.second);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        //noinspection unchecked
        return new RoomCursorLoader(getContext(), "weight_records", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.weightHistoryFragment, container, false);
        listView = (ListView)view.findViewById(IdResources.listViewWeightResults);
        emptyView = (TextView)view.findViewById(IdResources.textViewEmptyWeightHistory);
        contentView = view.findViewById(IdResources.weightHistoryContent);

        timespanSelector = (TimespanSelectionView) view.findViewById(IdResources.timeSpanSelector);
        previousButton = view.findViewById(IdResources.timespanPrevious);
        nextButton = view.findViewById(IdResources.timespanNext);
        backButton = view.findViewById(IdResources.buttonBack);
        timespanLabel = (TextView) view.findViewById(IdResources.timespanLabel);

        // Must run after the lookups above, because it sets listeners on previousButton,
        // nextButton and timespanSelector.
        setupClickListeners(view);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Back pops this fragment off the parent's back stack, not the activity's.
                getParentFragmentManager().popBackStack();
            }
        });

        return view;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up again here because updateTimespan on the next line calls into the chart.
        chartFragment = (WeightChartFragment) getChildFragmentManager().findFragmentById(IdResources.weightChartFragment);
        // Each resume resets the span around now; onLoadFinished may then move it to the first
        // record's date.
        updateTimespan(DateTime.now(), spanUnit);

        // restartLoader discards any earlier load and requeries, so the list reflects records
        // changed while this screen was away.
        getLoaderManager().restartLoader(71871, null, this);
    }

    /**
     * Protected hook so a subclass can supply a different row adapter.
     */
    protected CursorAdapter createCursorAdapter(final Cursor cursor) {
        return new WeightCursorAdapter(getActivity(), cursor);
    }

    protected void setupClickListeners(View view) {
        TextView linkTextView = (TextView)view.findViewById(IdResources.textViewBmiLink);
        // Html.fromHtml renders the markup held in the string resource, making the text look like
        // a link.
        linkTextView.setText(Html.fromHtml(getString(StringResources.bmiLinkText)));
        linkTextView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                linkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                linkIntent.setData(Uri.parse("https://www.vendor.example/understanding-bmi-readings"));
                startActivity(linkIntent);
            }
        });

        chartFragment = (WeightChartFragment) getChildFragmentManager().findFragmentById(IdResources.weightChartFragment);

        previousButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Moves one unit back from the span's midpoint; updateTimespan then derives the
                // new interval from that time.
                DateTime currentTimeStart = spanUnit.retreat(AppUtils.midpoint(spanStart, spanEnd));
                shiftTimespan(WeightListFragment.this, currentTimeStart, spanUnit);
            }
        });

        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // Moves one unit forward from the span's midpoint, the mirror of the previous
                // button.
                DateTime currentTimeStart = spanUnit.advance(AppUtils.midpoint(spanStart, spanEnd));
                shiftTimespan(WeightListFragment.this, currentTimeStart, spanUnit);
            }
        });

        // The selector reports a new unit, and the span is rebuilt around the current midpoint.
        timespanSelector.setSpanLengthChangedListener(unit -> WeightListFragment.this.onSpanUnitChanged(unit));
    }

    /**
     * Package-level static accessors let other code in this package read or shift the private span
     * state.
     */
    static void shiftTimespan(WeightListFragment fragment, DateTime time, TimeRange spanUnit) {
        fragment.updateTimespan(time, spanUnit);
    }

    static DateTime getSpanEnd(WeightListFragment fragment) {
        return fragment.spanEnd;
    }

    static DateTime getSpanStart(WeightListFragment fragment) {
        return fragment.spanStart;
    }

    static TimeRange getSpanUnit(WeightListFragment fragment) {
        return fragment.spanUnit;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Logger2.d("onLoadFinished(): data count? " + data.getCount());
        if (data.getCount() > 0) {
            listView.setAdapter(createCursorAdapter(data));

            // The cursor is moved to the first row so WeightItem.fromCursor reads that row; which
            // record comes first depends on the loader's query order.
            data.moveToFirst();
            updateTimespan(WeightItem.fromCursor(data).getDateTime(), spanUnit);

            ViewUtils2.setVisible(listView);
            ViewUtils2.setGone(emptyView);
            ViewUtils2.setVisible(contentView);
        }

        else {
            ViewUtils2.setGone(listView);
            ViewUtils2.setVisible(emptyView);
            ViewUtils2.setGone(contentView);
            // The empty branch also hides the whole graph area, not just the list.
            ViewUtils2.setGone(getView().findViewById(IdResources.weightGraphLayout));
        }
    }

}
