/*
 * A selector with five stops (hour, day, week, month, year), each made of a dot, a tappable button
 * and a label, plus a cursor that sits over the chosen stop. Each stop's button and label share
 * one click handler that calls applyTimespan. applyTimespan stores the range, moves the cursor
 * through positionCursor and optionally slides it from its old spot, then notifies the registered
 * listener. onLayout stretches the timeline bar between the hour and year dot centres and places
 * the cursor again. This has to happen after layout because every position is read from the
 * children's laid-out bounds.
 */
package com.evdabex.aliveecg.trends;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import logging.Logger2;

public class TimespanSelectionView extends FrameLayout {

    /**
     * The initial selection, used by positionCursor until applyTimespan is called.
     */
    private TimeRange timespan = TimeRange.WEEK;
    View yearDot;
    View monthDot;
    View weekDot;
    View dayDot;
    View hourDot;

    View yearLabel;
    View monthLabel;
    View weekLabel;
    View dayLabel;
    View hourLabel;

    View yearButton;
    View monthButton;
    View weekButton;
    View dayButton;
    View hourButton;
    View timelineBar;
    View cursor;
    private SpanLengthChangedListener spanListener;

    public TimespanSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds2.timespanSelectionView, this, true);
        hourDot = findViewById(ResourceIds.hourDot);
        hourButton = findViewById(ResourceIds.hourButton);
        hourLabel = findViewById(ResourceIds.hourLabel);

        dayDot = findViewById(ResourceIds.dayDot);
        dayButton = findViewById(ResourceIds.dayButton);
        dayLabel = findViewById(ResourceIds.dayLabel);

        weekDot = findViewById(ResourceIds.weekDot);
        weekButton = findViewById(ResourceIds.weekButton);
        weekLabel = findViewById(ResourceIds.weekLabel);

        monthDot = findViewById(ResourceIds.monthDot);
        monthButton = findViewById(ResourceIds.monthButton);
        monthLabel = findViewById(ResourceIds.monthLabel);

        yearDot = findViewById(ResourceIds.yearDot);
        yearButton = findViewById(ResourceIds.yearButton);
        yearLabel = findViewById(ResourceIds.yearLabel);

        timelineBar = findViewById(ResourceIds.timelineBar);
        cursor = findViewById(ResourceIds.cursor);


        // The button and the label of a stop both trigger the same handler; the dot is not bound
        // here.
        bindClickListeners(hourButton, hourLabel, this::onHourClicked);
        bindClickListeners(dayButton, dayLabel, this::onDayClicked);
        bindClickListeners(weekButton, weekLabel, this::onWeekClicked);
        bindClickListeners(monthButton, monthLabel, this::onMonthClicked);
        bindClickListeners(yearButton, yearLabel, this::onYearClicked);

    }

    private void onHourClicked(View view) {
        applyTimespan(TimeRange.HOUR, true);
    }

    private void onDayClicked(View view) {
        applyTimespan(TimeRange.DAY, true);
    }

    private void onWeekClicked(View view) {
        applyTimespan(TimeRange.WEEK, true);
    }

    private void onMonthClicked(View view) {
        applyTimespan(TimeRange.MONTH, true);
    }

    private void onYearClicked(View view) {
        // The year stop selects QUARTER, which lands in positionCursor's default branch and places
        // the cursor on the year dot.
        applyTimespan(TimeRange.QUARTER, true);
    }


    private void bindClickListeners(View dot, View label,
                                    OnClickListener listener) {
        dot.setOnClickListener(listener);
        label.setOnClickListener(listener);

    }

    /**
     * Position the cursor bar and return its X coord
     */
    private int positionCursor() {
        // Centres the cursor on the selected dot. Example: dot left 200, dot width 40, cursor
        // width 10 gives 200 + 15 = 215.
        int cursorLeft;
        switch (timespan) {
            case MONTH:
                cursorLeft = monthDot.getLeft() + (monthDot.getWidth() - cursor.getWidth()) / 2;
                break;
            case WEEK:
                cursorLeft = weekDot.getLeft() + (weekDot.getWidth() - cursor.getWidth()) / 2;
                break;
            case DAY:
                cursorLeft = dayDot.getLeft() + (dayDot.getWidth() - cursor.getWidth()) / 2;
                break;
            case HOUR:
                cursorLeft = hourDot.getLeft() + (hourDot.getWidth() - cursor.getWidth()) / 2;
                break;
            // Any range other than the four named cases, including QUARTER, maps to the year dot.
            default:
                cursorLeft = yearDot.getLeft() + (yearDot.getWidth() - cursor.getWidth()) / 2;
                break;

        }
        int cursorRight = cursorLeft + cursor.getWidth();

        Logger2.d(
                "hourDotLeft %d\ndayDotLeft %d\nweekDotLeft %d\nmonthDotLeft %d\nyearDotLeft %d",
                hourDot.getLeft(), dayDot.getLeft(), weekDot.getLeft(), monthDot.getLeft(),
                yearDot.getLeft()
        );
        Logger2.d("own left %d:", getLeft());

        Logger2.d("cursorLeft: %d cursorRight: %d cursorWidth: %d", cursorLeft, cursorRight,
                cursor.getWidth());


        // The bounds are set directly, without requesting layout; the next onLayout recomputes the
        // same spot from timespan.
        cursor.setLeft(cursorLeft);
        cursor.setRight(cursorRight);
        return cursorLeft;
    }

    public TimeRange getTimespan() {
        return timespan;
    }

    public void applyTimespan(TimeRange timespanLength, boolean animate) {
        timespan = timespanLength;
        // Read before positionCursor moves the cursor, so the animation can start from the old
        // spot.
        int previousLeft = cursor.getLeft();
        int cursorLeft = positionCursor();
        if (animate) {
            ObjectAnimator cursorAnimation =
                    ObjectAnimator.ofFloat(cursor, TRANSLATION_X, previousLeft - cursorLeft, 0);
            cursorAnimation.start();
        }
        // The listener is notified on every call, even when the range is unchanged or not
        // animated.
        if (spanListener != null) {
            spanListener.onSpanLengthChanged(timespanLength);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bar runs from the centre of the hour dot to the centre of the year dot.
        timelineBar.setLeft(hourDot.getLeft() + hourDot.getWidth() / 2);
        timelineBar.setRight(yearDot.getRight() - yearDot.getWidth() / 2);
        // Bounds set by positionCursor are lost when the children are laid out again, so the
        // cursor is placed again here.
        positionCursor();
    }

    public void setSpanLengthChangedListener(SpanLengthChangedListener listener) {
        spanListener = listener;
    }

    /**
     * Does not animate but still notifies the listener, if one is set.
     */
    public void setTimespan(TimeRange timespan) {
        applyTimespan(timespan, false);
    }

    public interface SpanLengthChangedListener {
        void onSpanLengthChanged(TimeRange timespanLength);

    }
}
