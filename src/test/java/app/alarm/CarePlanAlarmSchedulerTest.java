package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.CarePlanTime;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** A care-plan reminder is set for its next weekday at its time, and taken away when the time is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class CarePlanAlarmSchedulerTest {

    @Test
    public void dailyReminderIsSetForItsNextDayThenCancelled() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        DateTime due = DateTime.now().withTime(9, 0, 0, 0).plusDays(2);

        CarePlanTask task = new CarePlanTask(CarePlanTask.TYPE_DAILY, null, null);
        // The task's days run from Sunday (1); two days on, the week wraps on Fri and Sat.
        task.setFrequency(new int[] {due.getDayOfWeek() % 7 + 1});
        CarePlanTime time = new CarePlanTime(null, true, "09:00:00", "t1");
        ArrayList<CarePlanTime> times = new ArrayList<>();
        times.add(time);
        task.setTimes(times);

        CarePlanAlarmScheduler.updateScheduledAlarms(task);
        assertEquals(due.getMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);

        time.markDeletedNow();
        CarePlanAlarmScheduler.updateScheduledAlarms(task);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
