package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.kardiav2.model.profile.ReminderListItem;

import java.util.List;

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

        ((ReminderViewHolder) holder).bind(new ReminderListItem(reminders.get(position)));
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
