package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.kardiav2.model.profile.ReminderListItem;
import com.evdabex.aliveecg.kardiav2.ui.care.plan.CarePlanDetailEditActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.BasicReminderActivity;

import java.util.List;

import app.util2.ClickListener;
import ui.viewholder.ReminderViewHolder;

/**
 * Reminder rows, one per list entry. A null list is shown as zero rows.
 */
public class ReminderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReminderListItem> reminders;

    public ReminderListAdapter(List<ReminderListItem> reminders) {
        this.reminders = reminders;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null list or a stale position leaves the holder unbound instead of throwing. Each bind
        // wraps the entry in a new ReminderListItem.
        if (reminders == null || position >= reminders.size()) return;

        ReminderListItem item = new ReminderListItem(reminders.get(position));
        ((ReminderViewHolder) holder).bind(item);
        // A basic reminder opens its own screen, on its summary once it has days, else in the edit
        // form; a care plan reminder opens its task, whose details lead to the task's editor.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                Intent intent;
                if (item.getCarePlanTask() != null) {
                    intent = new Intent(view.getContext(), CarePlanDetailEditActivity.class);
                    intent.putExtra("care_plan_details", AliveECGApp.getGson().toJson(item.getCarePlanTask()));
                } else {
                    intent = new Intent(view.getContext(), BasicReminderActivity.class);
                    intent.putExtra(BasicReminderActivity.ModifyReminderKey, !item.getDays().isEmpty());
                    intent.putExtra("local_reminder", item.getReminderType().getBasicReminder().name());
                    intent.putExtra("key_title", item.getTitle());
                    intent.putExtra("key_icon", item.getReminderType().getIconResource());
                    intent.putExtra("key_time", item.getTimes());
                    intent.putExtra("key_days", item.getDays());
                }
                view.getContext().startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.reminderItem, parent, false);

        return new ReminderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reminders != null ? reminders.size() : 0;
    }
}
