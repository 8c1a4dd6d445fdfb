package app.care.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.CarePlanDailyTask;

import org.joda.time.DateTime;

import app.util2.CarePlanFormats;

/**
 * One task of a day: its title, its time and whether it is done. The adapter decides whether the
 * row can be tapped.
 */
public class DailyTaskViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView timeText;
    CompoundButton checkBox;

    public DailyTaskViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(ResourceIds.dailyTaskTitle);
        timeText = itemView.findViewById(ResourceIds.dailyTaskTime);
        checkBox = itemView.findViewById(ResourceIds.dailyTaskCheck);
    }

    public void bind(CarePlanDailyTask task, DateTime date) {
        titleText.setText(task.getTitle());
        timeText.setText(CarePlanFormats.time24To12(task.getTime()));
        checkBox.setChecked(task.isChecked());
    }
}
