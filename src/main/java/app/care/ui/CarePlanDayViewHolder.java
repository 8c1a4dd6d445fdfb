/*
 * Shows one day's care plan tasks inside a row that both the diary screen and the care plan screen
 * use, along with a button that switches the main view model's tab to the other screen. The
 * constructor reads the selected date from the main view model, asks the tasks view model to load
 * daily tasks, builds the day's list and calls bindContent. update repeats the same build and bind
 * for a new date. When the banner is shown the list is left empty. Otherwise filterTasksForDay
 * turns each task active on that date into one CarePlanDailyTask per non-deleted time. bindContent
 * then shows either the empty text or a DailyTaskAdapter over the list.
 */
package app.care.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.viewholder.care.InnerRecyclerView;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.data.models.CarePlanDailyTask;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;
import com.evdabex.data.models.TaskType;

import app.adapters.DailyTaskAdapter;
import app.util2.CarePlanFormats;
import app.util2.ClickListener;
import app.util2.DateTimeUtil;
import logging.Logger2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.base.AbstractInstant;

/**
 * This view holder is part of the Diary screen and Care Plan screen recycler views.
 */
public class CarePlanDayViewHolder extends RecyclerView.ViewHolder {
    public enum ScreenType {
        DIARY_SCREEN,
        CARE_PLAN_SCREEN
    }

    LinearLayout taskContainer;
    LinearLayout diarySection;

    ImageView bannerIcon;
    TextView dateText;
    TextView messageText;
    Button actionButton;

    TextView emptyText;
    InnerRecyclerView taskList;

    ImageView warningIcon;

    private boolean showBanner;
    private final ScreenType screen;
    private DateTime selectedDate;
    private List<CarePlanDailyTask> dailyTasks;
    private final CarePlanTasksViewModel tasksViewModel;

    private final MainActivityViewModel mainViewModel;

    public CarePlanDayViewHolder(View itemView, MainActivityViewModel mainViewModel,
                                 CarePlanTasksViewModel tasksViewModel, boolean showBanner, ScreenType screen) {
        super(itemView);
        bannerIcon = itemView.findViewById(ResourceIds.dayBannerIcon);
        dateText = itemView.findViewById(ResourceIds.dayDateText);
        taskContainer = itemView.findViewById(ResourceIds.dayTaskContainer);
        actionButton = itemView.findViewById(ResourceIds.dayActionButton);
        emptyText = itemView.findViewById(ResourceIds.dayEmptyText);
        taskList = itemView.findViewById(ResourceIds.dayTaskList);
        messageText = itemView.findViewById(ResourceIds.dayMessageText);

        diarySection = (LinearLayout) itemView.findViewById(ResourceIds.daySection);
        warningIcon = itemView.findViewById(ResourceIds.dayWarningIcon);

        // The live data value is null until some date has been set, so the current time is used
        // instead.
        DateTime activeDate = mainViewModel.getSelectedDateLiveData().getValue();
        selectedDate = activeDate != null ? activeDate : DateTime.now();
        this.showBanner = showBanner;
        this.screen = screen;
        this.mainViewModel = mainViewModel;
        this.tasksViewModel = tasksViewModel;
        // hasUpdatedReminder reads getCarePlanDailyTasks during the filtering below. If that value
        // is still null at that point, no task is marked as updated.
        tasksViewModel.loadDailyTasks();

        // With the banner shown, an empty list is bound, which hides the whole section on the
        // diary screen and shows the empty text on the care plan screen.
        if (showBanner) {
            dailyTasks = new ArrayList<>();
        } else {
            dailyTasks = filterTasksForDay(tasksViewModel.getCarePlanTasks().getValue(), selectedDate);
        }

        bindContent();

        // Each screen's button leads to the other one: the diary screen opens the CARE tab and the
        // care plan screen opens the DIARY tab.
        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (screen == ScreenType.DIARY_SCREEN) {
                    mainViewModel.setTab(MainActivityViewModel.DiaryTab.CARE);
                } else if (screen == ScreenType.CARE_PLAN_SCREEN) {
                    mainViewModel.setTab(MainActivityViewModel.DiaryTab.DIARY);
                }
            }
        });
    }

    /**
     * Appends one entry per non-deleted time of the task, so a task whose times are all deleted
     * adds nothing. The medication name is filled only for MEDICATION tasks and is an empty string
     * otherwise.
     */
    private void addTasksForTask(List<CarePlanDailyTask> dailyTasks, CarePlanTask careTask) {
        List<CarePlanTime> times = CarePlanFormats.removeDeleted(careTask.getTimes());
        for (CarePlanTime ct : times) {
            TaskType t = TaskType.getTaskType(careTask.getType());
            String medName = "";
            if (t == TaskType.MEDICATION) {
                medName = careTask.getMedication().getName();
            }

            dailyTasks.add(new CarePlanDailyTask(ct, hasUpdatedReminder(ct), t, medName));
        }
    }

    /**
     * The height is set together with the visibility, so the hidden row takes no space and the
     * shown row wraps its content.
     */
    private void setSectionVisible(boolean visible) {
        diarySection.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            diarySection.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            diarySection.getLayoutParams().height = 0;
        }
    }

    /**
     * This filters the large list of all care plan tasks. Returns the list for the appropriate
     * plan days.
     */
    private List<CarePlanDailyTask> filterTasksForDay(List<CarePlanTask> tasks, DateTime selectedDate) {
        // A null task list gives null, which bindContent treats the same as an empty list.
        if (tasks == null) {
            return null;
        }

        List<CarePlanDailyTask> dailyTasks = new ArrayList<>();
        // The task's days run from 1 (Sunday) to 7 (Saturday); Joda's run from 1 (Monday) to 7.
        int dayOfWeek = selectedDate.getDayOfWeek() % 7 + 1;

        for (CarePlanTask ct : tasks) {
            try {

                // Any exception while handling one task, such as a failed parse, is caught below
                // and logged. That task is skipped and the others are still processed.
                AbstractInstant carePlanDate = DateTimeUtil.parseDate(ct.getStartAt());

                // This compares instants, not days, so a task is skipped if it starts later than
                // selectedDate's time of day on the same date.
                if (selectedDate.isBefore(carePlanDate)) {
                    continue;
                }

                // The end date is checked against the selected day, so an ended task still shows
                // on past days when it was active.
                if (!ct.isEndDateAfter(selectedDate)) {
                    continue;
                }

                // Daily tasks match on the weekday. N-day tasks match when the whole days since
                // the start date are a multiple of their interval.
                if (ct.isFrequencyTypeDaily()) {
                    // The list holds the task's days, 1 = Sunday to 7 = Saturday.
                    ArrayList<Integer> days = ct.getFrequencyAsArrayList();

                    if (days.contains(dayOfWeek)) {
                        addTasksForTask(dailyTasks, ct);
                    }
                } else if (ct.isFrequencyTypeNDays() && matchesNDays(selectedDate, carePlanDate.toDate(), ct.getNdaysFrequency())) {
                    addTasksForTask(dailyTasks, ct);
                }

            } catch (Exception e) {
                Logger2.logError(e, "Add Care Plan Task failed");
            }
        }

        // Sort the list. Make sure the tasks are displayed in the right order.
        Collections.sort(dailyTasks);

        // The list comes back in the order defined by CarePlanDailyTask's own ordering.
        return dailyTasks;
    }

    /**
     * Looks for the first daily task whose reminder client id equals this time's client id and
     * stops there. The result is true only if that task has an updated time on the same day as the
     * selectedDate field. Both callers set the field before filtering, so it matches the date
     * being filtered.
     */
    private boolean hasUpdatedReminder(CarePlanTime carePlanTime) {
        List<CarePlanDailyTask> updatedTasks = tasksViewModel.getCarePlanDailyTasks().getValue();
        boolean hasUpdated = false;

        if (updatedTasks != null) {
            for (CarePlanDailyTask dt : updatedTasks) {
                if (carePlanTime.getClientId().equals(dt.getReminderClientId())) {
                    DateTime updated = dt.getUpdatedTime();

                    if (updated != null && DateTimeUtil.isSameDay(selectedDate, updated)) {
                        hasUpdated = true;
                    }
                    break;
                }
            }
        }
        return hasUpdated;
    }

    /**
     * Whole days from the start's local date to the selected local date, taken modulo ndays. For
     * example, with ndays = 3, differences of 0, 3 and 6 match and 4 does not. An ndays of 0
     * throws ArithmeticException, which filterTasksForDay catches and logs.
     */
    private boolean matchesNDays(DateTime selectedDate, Date startDate, int ndays) {
        LocalDate start = new LocalDate(startDate);
        int diff = Days.daysBetween(start, selectedDate.toLocalDate()).getDays();
        return diff % ndays == 0;
    }


    /**
     * Bind the data to the UI
     */
    private void bindContent() {
        // The warning and banner icons follow showBanner on every bind, so a recycled holder never
        // keeps the previous state.
        if (showBanner) {
            warningIcon.setVisibility(View.VISIBLE);
            bannerIcon.setVisibility(View.VISIBLE);
        } else {
            warningIcon.setVisibility(View.GONE);
            bannerIcon.setVisibility(View.GONE);
        }

        // Full month name, two-digit day and four-digit year, in the device's default locale.
        DateFormat dt = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        dateText.setText(dt.format(selectedDate.toDate()));
        Context context = AliveECGApp.getAppContext();
        // On the diary screen a null or empty list collapses the whole section and returns early,
        // so the empty text is never shown there.
        if (screen == ScreenType.DIARY_SCREEN) {
            if (dailyTasks == null || dailyTasks.isEmpty()) {
                setSectionVisible(false);
                return;
            }

            setSectionVisible(true);
            // On the diary screen the date stays hidden while there are tasks.
            dateText.setVisibility(View.GONE);

            // Diary tab
            messageText.setText(context.getString(StringResources.diaryCarePlanMessage));
            actionButton.setText(context.getString(StringResources.diaryActionLabel));
        } else if (screen == ScreenType.CARE_PLAN_SCREEN) {
            dateText.setVisibility(View.VISIBLE);
            actionButton.setText(context.getString(StringResources.carePlanActionLabel));
        }

        // An empty list on the care plan screen shows the empty text with the date. The diary
        // screen never reaches this branch with an empty list.
        if (dailyTasks == null || dailyTasks.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            taskContainer.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            taskContainer.setVisibility(View.VISIBLE);

            // A new layout manager and adapter are created on every bind. The adapter is also
            // given selectedDate along with the list.
            taskList.setLayoutManager(new LinearLayoutManager(AliveECGApp.getAppContext()));
            taskList.setHasFixedSize(true);
            DailyTaskAdapter adapter = new DailyTaskAdapter(selectedDate, dailyTasks);
            taskList.setAdapter(adapter);
        }

    }

    /**
     * If the date changes then update the view holder.
     */
    public void update(boolean showBanner, DateTime selectedDate) {
        // Both fields must be set before filtering, because hasUpdatedReminder reads the
        // selectedDate field rather than the parameter.
        this.showBanner = showBanner;
        this.selectedDate = selectedDate;

        if (showBanner) {
            dailyTasks = new ArrayList<>();
        } else {
            dailyTasks = filterTasksForDay(tasksViewModel.getCarePlanTasks().getValue(), selectedDate);
        }
        bindContent();
    }

}
