/*
 * Lists reminder times and forwards each row's reminder switch to the view model, which flips the
 * reminder at that index. A flip is requested only when the switch state differs from the time's
 * stored reminder flag. The times list is held by reference, so its contents are shared with the
 * caller.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.data.models.CarePlanTime;

import java.util.List;

import app.care.ui.CarePlanTimeViewHolder;

public class CarePlanTimeAdapter extends RecyclerView.Adapter<CarePlanTimeViewHolder> {

    private final List<CarePlanTime> times;
    private final CarePlanTasksViewModel viewModel;

    public CarePlanTimeAdapter(List<CarePlanTime> times, CarePlanTasksViewModel viewModel) {
        this.times = times;
        this.viewModel = viewModel;
        notifyDataSetChanged();
    }

    private void onReminderToggled(int position, CarePlanTimeViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        // Reads the time from the holder's own field rather than from times.get(position). The
        // button view is not used.
        toggleReminder(position, holder.time, isChecked);
    }

    @Override
    public void onBindViewHolder(@NonNull CarePlanTimeViewHolder holder, int position) {
        holder.bind(times.get(position));

        // The lambda captures the position at bind time. It is the index sent to flipReminder, so
        // it matches the list only while no rows move without a rebind.
        holder.reminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onReminderToggled(position, holder, buttonView, isChecked));
    }

    @NonNull
    @Override
    public CarePlanTimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.carePlanTimeItem, parent, false);

        return new CarePlanTimeViewHolder(view);
    }

    public void toggleReminder(int position, CarePlanTime time, boolean checked) {
        // Equivalent to getReminder() != checked. With reminder false and checked true it flips.
        // With reminder true and checked true nothing happens, so a repeated callback with an
        // unchanged state does not flip twice.
        if ((!time.getReminder() && checked) || (time.getReminder() && !checked)) {
            viewModel.flipReminder(position);
        }
    }

    @Override
    public int getItemCount() {
        return times.size();
    }
}
