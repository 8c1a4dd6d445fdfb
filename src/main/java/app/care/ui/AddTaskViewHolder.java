package app.care.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanViewModel;

import analytics.AnalyticsTracker;
import app.util2.ClickListener;
import app.util2.UpSellNavigator;

/**
 * Add-task row. While tasks are hidden the button opens the up-sell; otherwise it asks the care
 * plan screen, through carePlanEnabled, to open the add sheet.
 */
public class AddTaskViewHolder extends RecyclerView.ViewHolder {
    View addButton;
    private boolean hideTasks;

    public AddTaskViewHolder(View itemView, boolean hideTasks, CarePlanViewModel carePlanViewModel,
            CarePlanTasksViewModel tasksViewModel) {
        super(itemView);
        addButton = itemView.findViewById(ResourceIds.addTaskButton);
        addButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (AddTaskViewHolder.this.hideTasks) {
                    UpSellNavigator.INSTANCE.openUpSellFromSource(v.getContext(), AnalyticsTracker.carePlanTabName);
                } else {
                    carePlanViewModel.carePlanEnabled.setValue(true);
                }
            }
        });
        bind(hideTasks);
    }

    public void bind(boolean hideTasks) {
        this.hideTasks = hideTasks;
    }
}
