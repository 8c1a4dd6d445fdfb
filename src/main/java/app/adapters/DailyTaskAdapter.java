/*
 * Shows the care plan's daily tasks for one date. Rows for any date other than today are disabled
 * and get no click handler. On today, a task that is already checked is disabled, and an unchecked
 * task opens the recording screen for its type. Every screen receives the task as a Parcelable
 * under "CHECK_DAILY_TASK", and weight, blood pressure and medication also receive the date.
 */
package app.adapters;

import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.kardiav2.ui.diary.MedicationActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.WeightActivity;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity;
import com.evdabex.data.models.CarePlanDailyTask;
import com.evdabex.ecg.record.ConsumerEkgActivity;

import java.util.List;

import org.joda.time.DateTime;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import app.care.ui.DailyTaskViewHolder;
import app.util2.ClickListener;
import app.util2.DateTimeUtil;
import app.util2.UpSellNavigator;
import logging.Logger2;

public class DailyTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<CarePlanDailyTask> tasks;
    /**
     * The date whose tasks are shown. It decides whether rows can be used at all.
     */
    private final DateTime date;

    public DailyTaskAdapter(DateTime date, List<CarePlanDailyTask> dailyTasks) {
        this.date = date;
        this.tasks = dailyTasks;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CarePlanDailyTask dt = tasks.get(position);
        ((DailyTaskViewHolder) holder).bind(dt, date);

        // Disable task if the date is not today
        if (!DateTimeUtil.isToday(date)) {
           // Returning here skips the listener setup, so past and future dates stay read-only.
           holder.itemView.setEnabled(false);
            return;
        }

        // Disable checked task
        holder.itemView.setEnabled(!dt.isChecked());

        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Re-reads the task at click time by the position captured at bind.
                CarePlanDailyTask task = tasks.get(position);

                switch (task.getType()) {
                    case WEIGHT: {
                        Intent weightIntent = new Intent(v.getContext(), WeightActivity.class);
                        // Weight and blood pressure get the date as epoch milliseconds. Medication
                        // gets the DateTime object itself, so each receiver must read the matching
                        // extra type.
                        weightIntent.putExtra("SELECTED_DATE", date.getMillis());
                        // The cast selects the Parcelable overload of putExtra.
                        weightIntent.putExtra("CHECK_DAILY_TASK", (Parcelable) task);
                        v.getContext().startActivity(weightIntent);
                        break;
                    }
                    case BP: {
                        Intent bpIntent = new Intent(v.getContext(), RecordBloodPressureActivity.class);
                        bpIntent.putExtra("SELECTED_DATE", date.getMillis());
                        bpIntent.putExtra("CHECK_DAILY_TASK", (Parcelable) task);
                        v.getContext().startActivity(bpIntent);
                        break;
                    }
                    case MEDICATION: {
                        // Basic users get the upsell flow, tagged with the diary tab, instead of
                        // the medication screen.
                        if (AppUtils.isBasicUser()) {
                            UpSellNavigator.INSTANCE.openUpSellForResult(v.getContext(), null, AnalyticsTracker.diaryTabName);
                        } else {
                            Intent medicationIntent = new Intent(v.getContext(), MedicationActivity.class);
                            medicationIntent.putExtra("SELECTED_DATE", date);
                            medicationIntent.putExtra("CHECK_DAILY_TASK", (Parcelable) task);
                            v.getContext().startActivity(medicationIntent);
                        }
                        break;
                    }
                    case EKG:
                        Intent ecgIntent = new Intent(v.getContext(), ConsumerEkgActivity.class);
                        ecgIntent.putExtra("CHECK_DAILY_TASK", (Parcelable) task);
                        // The ECG screen gets no date, only the task and a pending-source label.
                        ecgIntent.putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.homeLabel);
                        v.getContext().startActivity(ecgIntent);
                        break;
                    default:
                        // Any other task type only logs an error, and no screen opens.
                        Logger2.logError("Care Plan Task type is empty!");
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.dailyTaskItem, parent, false);

        return new DailyTaskViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
