/*
 * Stops the app on a rooted device. enforceRootCheck asks the root validator, and if the device is
 * rooted it either exits at once or, when a stored profile looks logged in, schedules a logout
 * first and exits once that finishes.
 */
package app.util2

import android.app.Activity
import android.widget.Toast
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.api.util.DeviceRootValidator
import com.evdabex.sync.SyncManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.system.exitProcess

class RootedDeviceGuard {

    fun enforceRootCheck(activity: Activity) {
        val isRooted = DeviceRootValidator().isDeviceRooted
        if (isRooted) {
            logoutThenExit(activity)
        }
    }

    private fun logoutThenExit(activity: Activity) {
        if (!hasLoginCredentials()) {
            exitApp(activity)
        } else {
            runLogout {
                exitApp(activity)
            }
        }
    }

    /**
     * Counts as logged in only when both publicId and firstName are non-blank.
     */
    private fun hasLoginCredentials(): Boolean {
        val profile = UserProfile.load()
        return !(
                profile.publicId.isNullOrBlank() ||
                        profile.firstName.isNullOrBlank())
    }

    private fun runLogout(onLoggedOut: () -> Unit) {
        // onErrorComplete turns a failed logout into completion, so the app still exits.
        SyncManager.getInstance()
            .scheduleLogout()
            .onErrorComplete()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoggedOut() }
    }

    private fun exitApp(activity: Activity) {
        Toast.makeText(activity, activity.getString(StringResources.r_o_os_bootloader_unlocked), Toast.LENGTH_LONG).show()
        // Finishes every activity in the task, then ends the process with status 0.
        activity.finishAffinity()
        exitProcess(0)
     }
}
