/*
 * Shows a detail screen that lists the user's auto-overread types, and sends its two buttons'
 * actions to an activity-scoped WelcomeACRViewModel: the icon sends Action.CLOSE and the action
 * button sends Action.BACK.
 */
package com.evdabex.aliveecg.automaticreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import app.ui.binding2.DetailScrollBinding
import app.util2.ClickListener

class WhatsNewHTKCLearnMore : Fragment() {

    private lateinit var binding: DetailScrollBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DetailScrollBinding.inflate(inflater, container, false)

        val profile = UserProfile.load()
        val types = profile.autoOverreadTypes
        // Requires autoOverreadTypes and each of its elements to be non-null; the names are joined
        // with joinToString's default ", " separator before being placed into the message.
        binding.titleText.text = getString(StringResources.learnMoreTypesMessage, types!!.joinToString { it!! })

        binding.sixthIcon.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // The delegate resolves the instance scoped to the host activity, so each click
                // reaches the same view model shared with the activity.
                val autoCrtAction by activityViewModels<WelcomeACRViewModel>()
                autoCrtAction.sendAction(WelcomeToHTKCACR.Action.CLOSE)
            }
        })

        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                val autoCrtAction by activityViewModels<WelcomeACRViewModel>()
                autoCrtAction.sendAction(WelcomeToHTKCACR.Action.BACK)
            }
        })

        return binding.root
    }
}
