/*
 * Reacts only to the boot-completed broadcast. It sets up time-zone data and preferences, loads
 * the dirty care plan tasks, and reschedules each task's alarms. goAsync keeps the broadcast alive
 * until the stream completes or fails, and both paths call finish.
 */
package com.evdabex.aliveecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.CarePlanAlarmScheduler;
import app.repository.CarePlanTaskRepo;

import com.evdabex.data.models.CarePlanTask;

import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Re-schedules the alarms of care plan tasks after the device boots.
 */
public class ReregisterAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context ctx, Intent intent) {
        Logger2.d("onReceive: %s", intent);
        if(!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Logger2.warn("Received bogus intent.  Bailing");
            return;
        }
        // Joda time and the preferences are set up first, because a boot broadcast can run before
        // anything else in the process has done so.
        JodaTimeAndroid.init(ctx);
        AppPreferencesActivity.initPreferences(ctx);

        final PendingResult pendingResult = goAsync();

        // Alarm updates run in doOnNext, upstream of observeOn, so they run on the repository's
        // emitting thread. Only handleCarePlanTask, which does nothing, runs on the main thread.
        CarePlanTaskRepo.getInstance(ctx).loadDirtyTasks()
                .flatMapPublisher(Flowable::fromIterable)
                .doOnNext(CarePlanAlarmScheduler::updateScheduledAlarms)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReregisterAlarmReceiver::handleCarePlanTask, throwable -> {
                    logResetError(throwable);
                    pendingResult.finish();
                }, pendingResult::finish);
    }

    private static void logResetError(Throwable throwable) throws Exception {
        Logger2.error("Error resetting Alarms on Boot: " + throwable);
    }

    private static void handleCarePlanTask(CarePlanTask carePlanTask) throws Exception {
    }
}
