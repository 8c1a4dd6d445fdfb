/*
 * Shows a calendar as a seven-column RecyclerView grid whose cells come from a CalendarAdapter.
 * Construction reads the future-days-blocked flag from the XML attributes and inflates the layout
 * that holds the RecyclerView. setupCalendar then attaches the grid layout manager and the
 * adapter. The flag is copied into the adapter when the adapter is built, so setFutureDaysBlocked
 * only has an effect if it is called before setupCalendar.
 */
package com.evdabex.alivecorcalendar;

import app.calendar.AttrIds;
import app.calendar.CalendarAdapter;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.calendar2.CalendarCallback;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.HashMap;

public class EvdabexCalendarView extends ConstraintLayout {
    /**
     * Column count passed to the grid layout manager, so each row holds seven cells.
     */
    private final int spanCount = 7;
    private boolean futureDaysBlocked = false;
    private CalendarAdapter adapter;

    RecyclerView recyclerView;

    public EvdabexCalendarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context, attributeSet);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // In the layout editor nothing is read or inflated, which leaves recyclerView unset.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.styleableAttrs, 0, 0);
        try {
            // Falls back to false when the attribute is not set in XML.
            this.futureDaysBlocked = typedArray.getBoolean(AttrIds.styleableIndex, false);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, the layout is attached to it and this view is returned, so
        // the lookup below searches the inflated children.
        View view = layoutInflater.inflate(LayoutIds.dayItemLayout, this);
        recyclerView = view.findViewById(ViewIds.monthTitleId);
    }

    public void setupCalendar(Calendar startDate, Calendar endDate, HashMap<String, Integer> monthInfoMap, CalendarCallback calendarCallback) {
        recyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);

        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new CalendarAdapter(startDate, endDate, monthInfoMap, calendarCallback, futureDaysBlocked);

        recyclerView.setAdapter(adapter);
    }

    public void setFutureDaysBlocked(boolean futureDaysBlocked) {
        this.futureDaysBlocked = futureDaysBlocked;
    }
}
