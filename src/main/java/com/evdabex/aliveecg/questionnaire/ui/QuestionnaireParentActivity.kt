/*
 * Runs the questionnaire as a series of fragments that share one container and are driven by
 * QuestionnaireViewModel. On a fresh start it picks the first screen. navigateTo shows a progress
 * dialog and asks the view model to fetch health data. The navDestination flow then swaps in the
 * matching fragment, and the questionnaireData observer hides the dialog. One back callback
 * chooses between finishing, jumping to Complete or popping, depending on whether progress is
 * shown.
 */
package com.evdabex.aliveecg.questionnaire.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import navigation.NavDestination
import databinding.ActivityQuestionnaireParentBinding
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.questionnaire.model.QuestionnaireViewModel
import app.dialog2.ProgressDialog2
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

class QuestionnaireParentActivity : BaseQuestionnaireActivity() {
    private lateinit var binding: ActivityQuestionnaireParentBinding
    private val viewModel: QuestionnaireViewModel by viewModels()
    /**
     * Read once on first use; false when the extra is absent.
     */
    private val navigateToComplete by lazy {
        intent.getBooleanExtra("navigate_to_complete_screen", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPreferencesActivity.setUserOnboard(true)

        binding = ActivityQuestionnaireParentBinding.inflate(layoutInflater)
        setBaseView(binding.root)
        setContentView(binding.root)

        val isOnboarding = intent.getBooleanExtra("isOnboarding", false)
        // Progress mode comes only from the launching intent and defaults to off, which changes
        // both the start screen and back behaviour.
        viewModel.setShowProgress(isOnboarding)

        observeNavigation()
        observeHealthData()
        registerBackHandler()

        // Observers are attached on every creation, but the first destination is chosen only when
        // there is no saved state, so a restored fragment stack is kept as is.
        if (savedInstanceState == null)
            startNavigation()

        LocalBroadcastManager.getInstance(AliveECGApp.getAppContext())
            .sendBroadcast(Intent("onboarding"))
    }

    /**
     * The complete flag wins first. Non-progress mode goes straight to Intro with no fetch. Only
     * progress mode goes through navigateTo, so for isOnboarding true and no complete flag, health
     * data is fetched before Start appears.
     */
    private fun startNavigation() {
        if (shouldNavigateToComplete()) {
            viewModel.navigateTo(NavDestination.Complete)
            return
        }

        if (!viewModel.isShowProgress) {
            viewModel.navigateTo(NavDestination.Intro)
            return
        }

        navigateTo(NavDestination.Start)
    }

    private fun shouldNavigateToComplete(): Boolean {
        return navigateToComplete
    }

    private fun registerBackHandler() {
        // Handle back navigation
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (current is QuestionsFragment) {
                    // Leaving the questions screen resets progress before the destination is
                    // chosen.
                    viewModel.updateProgress(false)
                }

                // In progress mode back never pops. It jumps to Complete, and a further back from
                // Complete finishes the activity.
                if (viewModel.isShowProgress) {
                    if (current is CompleteFragment) {
                        this@QuestionnaireParentActivity.finish()
                        return
                    }
                    viewModel.navigateTo(NavDestination.Complete)
                } else {
                    // Finishing at Intro or at one entry or fewer avoids popping the last fragment
                    // and leaving the container empty.
                    if (current is IntroFragment || supportFragmentManager.backStackEntryCount <= 1) {
                        this@QuestionnaireParentActivity.finish()
                    } else {
                        supportFragmentManager.popBackStack()
                    }
                }
            }
        })
    }

    private fun observeNavigation() {
        viewModel.navDestination
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { destination ->
                if (destination != null) {
                    val newFragment = when (destination) {
                        is NavDestination.Start -> StartFragment()
                        is NavDestination.Intro -> IntroFragment()
                        is NavDestination.Questions -> QuestionsFragment()
                        is NavDestination.Physician -> PhysicianFragment()
                        is NavDestination.Complete -> CompleteFragment()
                    }
                    // The default adds every navigation to the back stack, which is what
                    // backStackEntryCount counts in the back handler.
                    replaceFragment(newFragment)
                    viewModel.clearNavigation()
                }
            }
            .launchIn(lifecycleScope)
    }

    private fun observeHealthData() {
        viewModel.questionnaireData.observe(this) { response ->
            hideProgressDialog()
            // Only a null response is treated as a failure. It shows a message and closes the
            // screen.
            if (response == null) {
                showFetchError()
            }
        }
    }

    private fun showFetchError() {
        Timber.d("Error fetching health data")
        // The application context is used because the activity finishes right after.
        Toast.makeText(
            AliveECGApp.getInstance().applicationContext,
            getString(R.string.fetch_error_message),
            Toast.LENGTH_SHORT
        ).show()
        this.finish()
    }

    private fun showProgressDialog() {
        ProgressDialog2.show(
            supportFragmentManager,
            getString(R.string.progress_message),
            "ProgressDialog"
        )
    }

    private fun hideProgressDialog() {
        // Dismissal is skipped once the activity is finishing or destroyed, as after
        // showFetchError.
        if (isFinishing || isDestroyed)
            return

        // The tag must match the one used in showProgressDialog.
        ProgressDialog2.dismiss(
            supportFragmentManager,
            "ProgressDialog"
        )
    }

    private fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        supportFragmentManager.commit {
            setReorderingAllowed(true)
            replace(R.id.fragment_container, fragment)
            if (addToBackStack) {
                addToBackStack(null)
            }
        }
    }

    /**
     * Each call shows the dialog, and it stays up until questionnaireData emits.
     */
    fun navigateTo(navDestination: NavDestination) {
        showProgressDialog()
        viewModel.fetchHealthData(navDestination)
    }

    companion object
}
