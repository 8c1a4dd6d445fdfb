/*
 * Edits a shared list of times. Each row has a remove button and an edit button. Removal marks the
 * time deleted, takes it out of the list and rebinds everything. Editing hands the row index to
 * the view model's selectedIndex. At least one time must always remain: removal refuses the last
 * entry, and the remove button is disabled whenever only one row exists.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.data.models.CarePlanTime;

import java.util.List;

import app.care.ui.CarePlanTimeEditViewHolder;
import app.util2.ClickListener;

public class CarePlanTimeEditAdapter extends RecyclerView.Adapter<CarePlanTimeEditViewHolder> {

    private final List<CarePlanTime> times;
    private final CarePlanTasksViewModel viewModel;

    public CarePlanTimeEditAdapter(List<CarePlanTime> times, CarePlanTasksViewModel viewModel) {
        this.times = times;
        this.viewModel = viewModel;
        notifyDataSetChanged();
    }

    public void removeTime(int position) {
        // Example: with two times, removing position 1 marks it, drops it and leaves one time,
        // whose remove button is then disabled on rebind. With one time, or an out-of-range
        // position, nothing happens.
        if (times.size() > 1 && position > -1 && position < times.size()) {
            times.get(position).markDeletedNow();
            times.remove(position);
            // A full rebind is needed because the remaining rows shift and the remove-enabled
            // state depends on the new size.
            notifyDataSetChanged();
        }
    }

    public void requestEdit(int position) {
        // Publishes the index in the view model. The adapter itself opens no editor.
        viewModel.selectedIndex.setValue(position);
    }

    @Override
    public void onBindViewHolder(@NonNull CarePlanTimeEditViewHolder holder, int position) {
        // Set on every bind, because the enabled state depends on the current size, not on this
        // row.
        holder.setRemoveEnabled(times.size() > 1);
        holder.bind(times.get(position));

        // The captured position stays correct because every removal rebinds all rows with fresh
        // listeners.
        holder.removeButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                removeTime(position);
            }
        });

        holder.editButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requestEdit(position);
            }
        });
    }

    @NonNull
    @Override
    public CarePlanTimeEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.carePlanTimeEditItem, parent, false);

        return new CarePlanTimeEditViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return times.size();
    }
}
