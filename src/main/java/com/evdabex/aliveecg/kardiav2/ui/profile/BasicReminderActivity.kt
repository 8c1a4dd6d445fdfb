/*
 * Hosts the navigation graph for viewing or editing one care plan reminder. The intent extras
 * serve as the graph's start arguments and also feed CarePlanTasksViewModel. They supply the
 * refresh flag and a care plan task parsed from a JSON string. Unless the modify-reminder extra is
 * true, onCreate puts the view model in edit mode and moves straight to the edit destination.
 * enterEditMode does the same two steps for later callers. Back closes the whole activity instead
 * of stepping back through the graph.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import analytics.FragmentNavigator2
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.NavigationResources
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel
import com.evdabex.data.models.CarePlanTask
import com.google.gson.Gson
import javax.inject.Inject

class BasicReminderActivity : BaseActivity() {

    companion object {
        /**
         * This is the JSON form of a CarePlanTask, parsed with Gson in onCreate.
         */
        const val CarePlanDetailsKey = "care_plan_details"
        /**
         * When true, onCreate stays on the graph's start destination instead of opening edit mode.
         */
        const val ModifyReminderKey = "modify_reminder"
        /**
         * This is copied into the view model's refreshRequested and reads as false when the extra
         * is absent.
         */
        const val CarePlanDetailMode = "care_plan_detail_mode"
    }

    @Inject
    lateinit var fragmentTransactionHelper: FragmentNavigator2

    private var navController: NavController? = null
    private var carePlanTasksViewModel: CarePlanTasksViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AliveECGApp.getComponent().inject(this)

        setContentView(LayoutIds2.activityBasicReminder)
        handleEdgeToEdgeContent(findViewById<ViewGroup>(ResourceIds.rootLayout))

        // The cast throws if the fragment with this id is missing or is not a NavHostFragment.
        navController = (supportFragmentManager.findFragmentById(ResourceIds.navHostFragment) as NavHostFragment).navController
        // The full intent extras become the start destination's arguments.
        navController?.setGraph(NavigationResources.basicReminderGraph, intent.extras)

        carePlanTasksViewModel = ViewModelProvider(this)[CarePlanTasksViewModel::class.java]
        // This is null when the intent has no extras or the key is missing.
        val carePlanDetails = intent.extras?.getString(CarePlanDetailsKey)
        intent.extras?.let {
            carePlanTasksViewModel?.refreshRequested = it.getBoolean(CarePlanDetailMode)
        }
        // Gson returns null for a null JSON string, so setCurrentCarePlanTask can receive null.
        val carePlanTask = Gson().fromJson(carePlanDetails, CarePlanTask::class.java)
        carePlanTasksViewModel?.setCurrentCarePlanTask(carePlanTask)

        // A new reminder opens straight in edit mode
        if (!intent.getBooleanExtra(ModifyReminderKey, false)) {
            // Edit mode is set before navigating, the same order that enterEditMode uses.
            carePlanTasksViewModel?.setEditMode(true)
            navController?.navigate(ResourceIds.editReminderAction)
        }
    }

    override fun onBackPressed() {
        // Calling finish without super skips the nav back stack; after moving to the edit
        // destination, back still leaves the whole screen.
        finish()
    }

    /**
     * This repeats the new-reminder steps from onCreate for callers that switch an opened reminder
     * into edit mode.
     */
    fun enterEditMode() {
        carePlanTasksViewModel?.setEditMode(true)
        navController?.navigate(ResourceIds.editReminderAction)
    }
}
