/*
 * Shows the care plan tasks whose end date falls after the moment setTasks was last called. The
 * constructor goes through setTasks, so filtering and notification follow one path. A null list
 * passed to setTasks keeps the previous tasks, and before any non-null list the adapter reports
 * zero rows.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.data.models.CarePlanTask;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import app.care.ui.CarePlanTaskViewHolder;

public class CarePlanTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CarePlanTask> tasks;

    public CarePlanTaskAdapter(List<CarePlanTask> tasks) {
        setTasks(tasks);
    }

    /**
     * Captures "now" once, so every task is compared against the same instant. Input order is
     * kept, and a null input gives an empty list. The result is a snapshot, so a task that expires
     * afterwards stays until the next setTasks.
     */
    private List<CarePlanTask> filterActiveTasks(List<CarePlanTask> tasks) {
        DateTime today = DateTime.now();
        List<CarePlanTask> activeTasks = new ArrayList<>();

        if (tasks != null) {
            for (CarePlanTask t : tasks) {
                if (t.isEndDateAfter(today))
                    activeTasks.add(t);
            }
        }
        return activeTasks;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against a bind position that is beyond the filtered list.
        if (tasks == null || position >= tasks.size()) return;
        ((CarePlanTaskViewHolder) holder).bind(tasks.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.carePlanTaskItem, parent, false);

        return new CarePlanTaskViewHolder(view);
    }

    public void setTasks(List<CarePlanTask> tasks) {
        if (tasks != null) {
            this.tasks = filterActiveTasks(tasks);

            // Full refresh, since filtering can change both the count and the order of rows.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return tasks != null ? tasks.size() : 0;
    }
}
