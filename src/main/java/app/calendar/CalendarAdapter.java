/*
 * Feeds a RecyclerView with the day cells of one month. The constructor builds a CalendarMonth
 * from the given month and event map. Each position then binds its CalendarDay, together with
 * today, the month and the callback, to a DayViewHolder. Every holder gets the same selectable
 * flag when it is created.
 */
package app.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar2.CalendarCallback;

import calendarview.DayViewHolder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Calendar today;
    private boolean selectable;

    private CalendarMonth monthData;
    private List<CalendarDay> days;
    private CalendarCallback callback;

    /**
     * The event map must be non-null: CalendarMonth fills its day list only when given one, and
     * getItemCount reads that list's size.
     */
    public CalendarAdapter(Calendar calendarInstance,
                           Calendar today,
                           HashMap<String, Integer> eventMap,
                           CalendarCallback callback,
                           boolean selectable) {
        monthData = new CalendarMonth(calendarInstance, eventMap);
        days = monthData.getDays();
        this.today = today;
        this.selectable = selectable;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DayViewHolder.
        DayViewHolder viewHolder = (DayViewHolder) holder;
        viewHolder.bind(today, days.get(position), monthData, callback);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.monthItemLayout, parent, false);
        return new DayViewHolder(view, selectable);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
