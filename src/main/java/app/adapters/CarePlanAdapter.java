/*
 * Builds the row list for a care plan screen once, in the constructor, and maps each row type to
 * its own layout and view holder. Each enum ordinal serves as the RecyclerView view type:
 * getItemViewType turns a position into an ordinal, and onCreateViewHolder and onBindViewHolder
 * turn it back with values(). Which rows exist depends on the care plan flag in CarePlanViewModel
 * and on whether the user is a basic user. After construction the list changes only through the
 * two remove methods, each of which notifies the RecyclerView of the removal and the shifted rows.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanViewModel;
import com.evdabex.data.models.CarePlanTask;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import app.care.ui.AddTaskViewHolder;
import app.care.ui.CarePlanDayViewHolder;
import app.care.ui.HeaderViewHolder;
import app.care.ui.KardiaCareViewHolder;
import app.care.ui.LearnMoreViewHolder;

/**
 * Extends ItemActionAdapter so view holders given this adapter can report clicks through
 * onItemClicked.
 */
public class CarePlanAdapter extends ItemActionAdapter {

    /**
     * Ordinals double as view-type ids. Because both directions go through this one enum,
     * reordering the constants stays consistent, but any array indexed by view type must follow
     * the order.
     */
    public enum CarePlanRowType {
        KARDIA_CARE,
        HEADER,
        LEARN_MORE,
        TODAY_TASKS,
        ADD_TASK,
    }

    private final CarePlanViewModel carePlanViewModel;
    private final CarePlanTasksViewModel tasksViewModel;
    private final MainActivityViewModel mainViewModel;

    /**
     * Row order as displayed: position i shows items.get(i). The list is owned here and mutated
     * only by the remove methods.
     */
    private final List<CarePlanRowType> items;

    public CarePlanAdapter(MainActivityViewModel mainViewModel, CarePlanViewModel carePlanViewModel, CarePlanTasksViewModel tasksViewModel) {
        this.mainViewModel = mainViewModel;
        this.carePlanViewModel = carePlanViewModel;
        this.tasksViewModel = tasksViewModel;

        // Add care plan rows
        items = new ArrayList<>();
        items.add(CarePlanRowType.HEADER);  // The header always shows
        // A user whose plan is not yet enabled sees the learn-more row. For example, a basic user
        // with the plan disabled gets HEADER, LEARN_MORE and ADD_TASK.
        if (!carePlanViewModel.isCarePlanEnabled())
            items.add(CarePlanRowType.LEARN_MORE);
        if (!shouldHideTasks())
            items.add(CarePlanRowType.TODAY_TASKS);
        items.add(CarePlanRowType.ADD_TASK);
    }

    /**
     * Re-read on every call, so holders built or bound later see the current user tier, while the
     * row list keeps the choice made at construction.
     */
    private boolean shouldHideTasks() {
        return AppUtils.isBasicUser();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Resolves the row from the holder's view type rather than from items, so the cast below
        // always matches the holder built for that type.
        CarePlanRowType type = CarePlanRowType.values()[holder.getItemViewType()];

        switch (type) {
            case HEADER:
                break;
            case KARDIA_CARE:
                KardiaCareViewHolder kc = (KardiaCareViewHolder) holder;
                break;
            case LEARN_MORE:
                LearnMoreViewHolder lm = (LearnMoreViewHolder) holder;
                break;
            case TODAY_TASKS:
                CarePlanDayViewHolder cd = (CarePlanDayViewHolder) holder;
                // Passes the current time on every bind, so a rebind refreshes the day view for
                // today.
                cd.update(shouldHideTasks(), DateTime.now());
                break;
            case ADD_TASK:
                ((AddTaskViewHolder) holder).bind(shouldHideTasks());
                break;
            default:
                throw new IllegalArgumentException("Care Plan Invalid Adapter View");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type outside the enum's range throws ArrayIndexOutOfBoundsException here, before
        // the switch's default branch is reached.
        CarePlanRowType type = CarePlanRowType.values()[viewType];
        RecyclerView.ViewHolder holder;

        switch (type) {
            case HEADER:
                View header = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.headerItem, parent, false);
                // The title comes from the application context rather than the parent's context.
                holder = new HeaderViewHolder(header, AliveECGApp.getAppContext().getString(StringResources.carePlanTitle));
                break;
            case KARDIA_CARE:
                View kardiaCare = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.kardiaCareItem, parent, false);
                // The holder receives this adapter, the tier flag, the background sync state and
                // the analytics tab name, all read when the holder is created.
                holder = new KardiaCareViewHolder(kardiaCare, this, shouldHideTasks(), mainViewModel.isBackgroundSyncOn(), AnalyticsTracker.carePlanTabName);
                break;
            case LEARN_MORE:
                View learnMore = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.learnMoreItem, parent, false);
                holder = new LearnMoreViewHolder(learnMore, this);
                break;
            case TODAY_TASKS:
                View today = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.todayTasksItem, parent, false);
                holder = new CarePlanDayViewHolder(today, mainViewModel, tasksViewModel, shouldHideTasks(), CarePlanDayViewHolder.ScreenType.CARE_PLAN_SCREEN);
                break;
            case ADD_TASK:
                View addTask = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.addTaskItem, parent, false);
                holder = new AddTaskViewHolder(addTask, shouldHideTasks(), carePlanViewModel, tasksViewModel);
                break;
            default:
                throw new IllegalArgumentException("Care Plan Invalid Adapter View");
        }

        return holder;
    }

    @Override
    public void onItemClicked(int position) {
        // Hides the join card in the shared view model, then rebinds the clicked row so it
        // reflects the change.
        mainViewModel.hideJoinCard();
        notifyItemChanged(position);
    }

    public void removeKardiaCareItem() {
        // Acts only when the row exists and tasks are shown. Example: for HEADER, KARDIA_CARE,
        // TODAY_TASKS, ADD_TASK it removes position 1 and then notifies a range change starting at
        // 1 for 3 rows, the count after removal.
        if (items.contains(CarePlanRowType.KARDIA_CARE) && !shouldHideTasks()) {
            int position = items.indexOf(CarePlanRowType.KARDIA_CARE);

            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount());
        }
    }

    public void removeItem(int position) {
        // Enables the care plan before dropping the row at the given position. There is no bounds
        // check, so an invalid position makes List.remove throw.
        carePlanViewModel.enableCarePlan();
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void onTasksLoaded(List<CarePlanTask> tasks) {
        // The task list itself is not read. Only the ADD_TASK row is rebound, and only if it
        // exists, because indexOf returns -1 otherwise.
        int position = items.indexOf(CarePlanRowType.ADD_TASK);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        CarePlanRowType type = items.get(position);

        // Each constant maps to its own ordinal, so every current row yields a valid type and the
        // default branch is reached for none of them.
        switch (type) {
            case HEADER: return CarePlanRowType.HEADER.ordinal();
            case KARDIA_CARE: return CarePlanRowType.KARDIA_CARE.ordinal();
            case LEARN_MORE: return CarePlanRowType.LEARN_MORE.ordinal();
            case TODAY_TASKS: return CarePlanRowType.TODAY_TASKS.ordinal();
            case ADD_TASK: return CarePlanRowType.ADD_TASK.ordinal();
            default:
                throw new IllegalArgumentException("Care Plan Invalid Adapter View");
        }
    }

}
