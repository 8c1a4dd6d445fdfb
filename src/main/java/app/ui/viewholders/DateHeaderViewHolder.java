/*
 * Draws the date header above the diary list and passes its taps to the view model. Tapping the
 * date opens the calendar, and the arrows ask the view model to move the selected date one day
 * forward or back. bindDate stores the date the arrows step from. Using the view model's validity
 * check, it either labels the date as today with a disabled next arrow or shows a short date with
 * an enabled one. The arrow handlers read selectedDate when tapped, so bindDate must run before
 * any arrow is used.
 */
package app.ui.viewholders;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.DialogStyles;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;

import org.joda.time.DateTime;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

public class DateHeaderViewHolder extends RecyclerView.ViewHolder {

    TextView dateText;
    ImageButton nextButton;
    ImageButton previousButton;
    /**
     * Holds the date last passed to bindDate, which the arrow handlers step from. For example, a
     * bound date of 5 March makes the next arrow request 6 March and the previous arrow request 4
     * March.
     */
    DateTime selectedDate;

    MainActivityViewModel viewModel;

    public DateHeaderViewHolder(View itemView, final MainActivityViewModel viewModel) {
        super(itemView);

        dateText = itemView.findViewById(ResourceIds.dateText);

        nextButton = itemView.findViewById(ResourceIds.nextDayButton);

        previousButton = itemView.findViewById(ResourceIds.previousDayButton);


        dateText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                viewModel.showCalendarView();
            }
        });

        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                viewModel.setSelectedDate(selectedDate.plusDays(1));
            }
        });

        previousButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                viewModel.setSelectedDate(selectedDate.minusDays(1));
            }
        });

        this.viewModel = viewModel;

    }


    public void bindDate(DateTime date) {
        selectedDate = date;
        // When the view model reports the selected date as valid, the text becomes the today
        // string, a comma and the month-day form. The next arrow is made unclickable and gets its
        // disabled drawable and background, so no later day can be requested from this header.
        if (viewModel.isSelectedDateValid()) {

            SpannableString dateString = new SpannableString(DateTimeUtil.formatMonthDayText(selectedDate));
            String todayString = dateText.getContext().getString(StringResources.today);
            dateText.setText(todayString + ", " + dateString);

            // disable the next button and change its look
            nextButton.setClickable(false);
            nextButton.setImageDrawable(ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.nextDisabledIcon));
            nextButton.setBackgroundResource(DrawableResources.nextDisabledBackground);
            nextButton.setImageTintList(AliveECGApp.getAppContext().getColorStateList(DialogStyles.dateArrowTint));
        } else {
            SpannableString dateString = new SpannableString(DateTimeUtil.formatDateShort(selectedDate));
            dateText.setText(dateString);

            // enable the next button
            nextButton.setClickable(true);
            nextButton.setImageDrawable(ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.nextIcon));
            nextButton.setBackgroundResource(DrawableResources.nextBackground);
            nextButton.setImageTintList(AliveECGApp.getAppContext().getColorStateList(DialogStyles.dateArrowTint));
        }
    }
}
