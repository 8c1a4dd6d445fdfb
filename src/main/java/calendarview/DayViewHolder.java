/*
 * Displays one day cell of a month grid in a RecyclerView and reports focused past or present days
 * as selected dates. bind must run before the cell can take focus: it stores the callback and tags
 * the day text with the day's Calendar, which the focus handler reads back. The original
 * background and text colours captured in the constructor are restored on every bind, so a
 * recycled holder drops the styling of its previous day.
 */
package calendarview;

import app.calendar.CalendarDay;
import app.calendar.CalendarMonth;
import app.calendar.ColorIds;
import app.calendar.DrawableIds;
import app.calendar.ViewIds;

import app.calendar2.CalendarCallback;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

public class DayViewHolder extends RecyclerView.ViewHolder {


    private boolean highlightToday;
    private CalendarCallback listener;
    TextView dayText;
    ImageView eventIndicator;
    private Drawable defaultBackground;
    private ColorStateList defaultTextColors;

    public DayViewHolder(View itemView, boolean highlightToday) {
        super(itemView);
        dayText = itemView.findViewById(ViewIds.weekdayRowId);
        eventIndicator = itemView.findViewById(ViewIds.calendarListId);
        defaultBackground = dayText.getBackground();
        defaultTextColors = dayText.getTextColors();

        // Only a true value is copied; otherwise the field keeps its default false.
        if (highlightToday) this.highlightToday = highlightToday;

        dayText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            onFocusChange(v, hasFocus);
        });

    }

    private Drawable loadDrawable(int drawableId) {
        return itemView.getContext().getDrawable(drawableId);
    }

    /**
     * Compares against the current instant, so any time later than now counts as future.
     */
    private boolean isInFuture(Calendar cal) {
        return cal.after(Calendar.getInstance());
    }

    /**
     * Matches on year, month and day-of-month only, ignoring the time of day.
     */
    private boolean isSameDay(CalendarDay day, Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int dayInt = cal.get(Calendar.DAY_OF_MONTH);
        return day.getDay() == dayInt && day.getMonth() == month && day.getYear() == year;
    }

    private void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus before any bind has set a listener throws, and future dates are ignored.
            if (listener == null) {
                throw new IllegalArgumentException("Calendar OnDateSelectedListener is not set!");
            } else if (!isInFuture((Calendar) dayText.getTag())) {
                listener.onDateSelected((Calendar) dayText.getTag());
            }
        }
    }

    public void bind(Calendar selectedDate, CalendarDay calendarDay, CalendarMonth month, CalendarCallback listener) {
        this.listener = listener;

        // Days from neighbouring months keep their cell but hide both text and indicator.
        if (calendarDay.getMonth() == month.getMonth()) {
            dayText.setText(String.valueOf(calendarDay.getDay()));
            dayText.setVisibility(View.VISIBLE);
            eventIndicator.setVisibility(calendarDay.hasEvents() ? View.VISIBLE : View.GONE);
        } else {
            dayText.setVisibility(View.GONE);
            eventIndicator.setVisibility(View.GONE);
        }

        dayText.setTag(calendarDay.toCalendar());

        dayText.setBackground(defaultBackground);
        dayText.setTextColor(defaultTextColors);

        if (isSameDay(calendarDay, selectedDate)) {
            dayText.setSelected(true);

            // When the selected day is today, it uses the today drawable and colour instead of the
            // selected state.
            if (calendarDay.isToday()) {
                dayText.setSelected(false);
                dayText.setBackground(loadDrawable(DrawableIds.dayDrawable));
                dayText.setTextColor(itemView.getContext().getColor(ColorIds.colorToday));
            }
        } else {
            dayText.setSelected(false);

            // Today, when not selected, only gets the plain text colour.
            if (calendarDay.isToday()) {
                dayText.setTextColor(itemView.getContext().getColor(ColorIds.colorText));
            }
        }

        // Applied last, so with highlightToday set a future day's colour and background override
        // the choices above.
        if (highlightToday) {
            if (isInFuture(calendarDay.toCalendar())) {
                dayText.setTextColor(itemView.getContext().getColor(ColorIds.colorSelected));
                dayText.setBackground(null);
            }
        }
    }
}
