package app.care.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.CarePlanTime;

import app.util2.CarePlanFormats;

/**
 * Reminder time row: the time in 12-hour form and a switch showing whether it reminds.
 */
public class CarePlanTimeViewHolder extends RecyclerView.ViewHolder {
    public CarePlanTime time;
    public CompoundButton reminderSwitch;
    TextView timeText;

    public CarePlanTimeViewHolder(View itemView) {
        super(itemView);
        timeText = itemView.findViewById(ResourceIds.carePlanTimeText);
        reminderSwitch = itemView.findViewById(ResourceIds.carePlanReminderSwitch);
    }

    public void bind(CarePlanTime time) {
        this.time = time;
        timeText.setText(CarePlanFormats.time24To12(time.getTime()));
        reminderSwitch.setChecked(time.getReminder());
    }
}
