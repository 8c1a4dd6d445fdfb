package ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.model.profile.ReminderListItem;

/**
 * Reminder row: the reminder type's icon, its title, and the days and times it fires.
 */
public class ReminderViewHolder extends RecyclerView.ViewHolder {
    private final ImageView icon;
    private final TextView titleText;
    private final TextView daysText;
    private final TextView timesText;

    public ReminderViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(ResourceIds.reminderIcon);
        titleText = itemView.findViewById(ResourceIds.reminderTitle);
        daysText = itemView.findViewById(ResourceIds.reminderDays);
        timesText = itemView.findViewById(ResourceIds.reminderTimes);
    }

    public void bind(ReminderListItem item) {
        if (item.getReminderType() != null) {
            icon.setImageResource(item.getReminderType().getIconResource());
        }
        titleText.setText(item.getTitle());
        daysText.setText(item.getDays());
        timesText.setText(item.getTimes());
    }
}
