package common

import app.ecg.manager.TelekardiaManager
import com.evdabex.aliveecg.UserProfile
import com.evdabex.telekardia.AppointmentManager

/**
 * Which service pages the user's plan gives: the overview with an active plan, cardiology with
 * consultation access (as on the care screen), coaching for care plan members.
 */
object AppInfo {

    @JvmStatic
    fun isOverviewEnabled(): Boolean = UserProfile.load().isPlanActive

    @JvmStatic
    fun isCardiologyEnabled(): Boolean =
        TelekardiaManager().isFullAccess() || AppointmentManager.getInstance().isOnboardingComplete

    @JvmStatic
    fun isCoachingEnabled(): Boolean = UserProfile.load().isCarePlanMember
}
