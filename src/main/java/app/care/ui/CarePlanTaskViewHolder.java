package app.care.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.TaskType;

import app.util2.CarePlanFormats;

/**
 * Care plan task row: the task's kind, or the medication name for a medication, and its times.
 */
public class CarePlanTaskViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView timesText;

    public CarePlanTaskViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(ResourceIds.carePlanTaskTitle);
        timesText = itemView.findViewById(ResourceIds.carePlanTaskTimes);
    }

    public void bind(CarePlanTask task) {
        TaskType type = TaskType.getTaskType(task.getType());
        if (type == TaskType.MEDICATION && task.getMedication() != null) {
            titleText.setText(task.getMedication().getName());
        } else {
            titleText.setText(type == null ? task.getType() : type.toString());
        }
        timesText.setText(CarePlanFormats.formatTimes(task));
    }
}
