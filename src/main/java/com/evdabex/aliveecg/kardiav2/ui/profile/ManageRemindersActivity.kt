/*
 * Hosts ManageRemindersFragment and, on every resume, asks for exact-alarm permission while
 * AppUtils reports that exact alarms cannot be scheduled. The dialog's positive button opens the
 * system exact-alarm settings screen through resultLauncher. On RESULT_OK, every care plan task is
 * loaded and its scheduled alarms are updated one by one.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.evdabex.telekardia.utils.AppUtils
import analytics.FragmentNavigator2
import app.activityresult.PassThroughIntentContract
import app.alarm.CarePlanAlarmScheduler
import app.dialog2.AppDialogs
import app.repository.CarePlanTaskRepo
import app.dialog.AlertDialogFragment
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import logging.Logger2
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class ManageRemindersActivity : BaseActivity() {

    @Inject lateinit var fragmentTransactionHelper: FragmentNavigator2

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(PassThroughIntentContract()) { result: ActivityResult ->
        onExactAlarmResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before fragmentTransactionHelper is used a few lines below.
        AliveECGApp.getComponent().inject(this)

        setContentView(LayoutIds2.activity_manage_reminders)
        handleEdgeToEdgeContent(findViewById<ViewGroup>(ResourceIds.content_root))
        fragmentTransactionHelper.showFragment(
            supportFragmentManager,
            ManageRemindersFragment(), ResourceIds.fragment_container,
            false
        )
    }

    override fun onResume() {
        super.onResume()

        // Because onResume runs again after the settings screen closes, the prompt reappears for
        // as long as permission is still denied.
        if(!AppUtils.canScheduleExactAlarms()) {
            AppDialogs.showSystemAlert(
                this,
                object : AlertDialogFragment.AlertDialogListener() {
                    override fun onPositive(button: View) {
                        super.onPositive(button)

                        // launch can throw if no activity handles the settings action; the error
                        // is logged and the dialog just closes.
                        try {
                            val i = Intent()
                                .setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                            i.addCategory(Intent.CATEGORY_DEFAULT)
                            i.data = Uri.parse("package:com.evdabex.aliveecg")
                            resultLauncher.launch(i)
                        } catch (e: Exception) {
                            Logger2.e(e)
                        }
                    }
                })
        }
    }

    // Once exact alarms are allowed, reschedules the alarms of all care plan tasks.
    private fun onExactAlarmResult(result: ActivityResult) {
        // Any other result code leaves the existing alarms untouched.
        if(result.resultCode == RESULT_OK) {

            // The loaded list is flattened into one emission per task, so updateScheduledAlarms
            // runs once for each task. An error on any task stops the remaining ones and is only
            // logged, while observeOn affects only the empty success and error callbacks.
            CarePlanTaskRepo.getInstance(applicationContext)
                .loadAllTasks()
                .flatMapPublisher { tasks ->
                    Flowable.fromIterable(tasks)
                }
                .doOnNext { task ->
                    CarePlanAlarmScheduler.updateScheduledAlarms(task)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { }, // processNext
                    {
                        Logger2.d("Error resetting Alarms on permission enabled")
                    }
                )
        }
    }
}
