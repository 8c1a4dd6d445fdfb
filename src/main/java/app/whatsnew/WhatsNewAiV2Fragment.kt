/*
 * Shows a guided What's New page, and every one of its three controls calls loadSettings to record
 * the page as seen before moving on. The icon and the secondary button then finish the host
 * activity, and the primary button switches back to WhatsNewAiFragment. loadSettings fetches one
 * user setting on the IO scheduler and passes it to postSettings, which stamps it and starts the
 * update in a nested subscription. Nothing here keeps or disposes either subscription.
 */
package app.whatsnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity
import com.evdabex.data.models.UserSettings
import app.ui.binding2.GuidedScreenBinding
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.collections.listOf
import logging.Logger2
import org.joda.time.DateTime
import app.repository.UserSettingsRepository
import app.util2.ClickListener

class WhatsNewAiV2Fragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: GuidedScreenBinding = GuidedScreenBinding.inflate(inflater, container,
            false)
        binding.iconView.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                loadSettings()
                // loadSettings only starts asynchronous work, so the activity finishes without
                // waiting for the fetch or the update to complete.
                requireActivity().finish()
            }
        })
        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                loadSettings()
                requireActivity().finish()
            }
        })
        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Like the title click in WhatsNewAiFragment, this cast needs a WhatsNewActivity
                // host.
                loadSettings()
                (activity as WhatsNewActivity).showFragment(WhatsNewAiFragment())
            }
        })
        val view = binding.root
        return view
    }

    // Fetches setting 107, marks it as shown and posts it back.
    fun loadSettings(){
        // Because map calls postSettings, the outer stream emits the Disposable of the inner
        // update subscription. That is what logPosted receives, so its "posted" log means the
        // update was started, not confirmed.
        UserSettingsRepository.getInstance().getSettingById(107)
            .map { postSettings(it) }
            .subscribeOn(Schedulers.io())
            .doOnError(::logLoadError)
            .subscribe(::logPosted, ::logPostError)
    }

    private fun postSettings(userSettings: UserSettings) = run {
        // The fetched object is mutated in place. lastShownAt gets the current time in DateTime's
        // default string form, value becomes the text "false" and isDirty marks it as changed for
        // updateSettings.
        userSettings.lastShownAt = DateTime.now().toString()
        userSettings.value = false.toString()
        userSettings.isDirty = true

        UserSettingsRepository.getInstance().updateSettings(listOf(userSettings))
        .doOnError(::logUserSettingsError)
        .subscribe(::logUserSettingsPosted, ::logUserSettingsPostError)
    }

    private fun logLoadError(e: Throwable) {
        ErrorReporter.recordException(e)
    }

    private fun logPosted(disposable: Disposable){
        Logger2.info("WhatsNewAIV2Fragment: userSettings posted " + disposable.toString())
    }

    private fun logPostError(e: Throwable) {
        Logger2.error("WhatsNewAIV2Fragment: Error in userSettings posting " + e)
    }

    private fun logUserSettingsError(e: Throwable) {
        ErrorReporter.recordException(e)
    }

    private fun logUserSettingsPosted(userSettings: UserSettings) {
        Logger2.info("WhatsNewAIV2Fragment: userSettings posted " + userSettings.toString())
    }

    private fun logUserSettingsPostError(e: Throwable) {
        Logger2.error("WhatsNewAIV2Fragment: Error in userSettings posting " + e)
    }
}
