/*
 * Shows the screen after a successful pairing and moves the onboarding milestone forward. It sets
 * 3 when the screen is first created and 4 when the user leaves by either button. One button opens
 * KardiaCardLearnAboutActivity through an activity-result launcher, and the other goes straight to
 * ConsumerEkgActivity. Both routes end by starting ConsumerEkgActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishing the host activity. The learn-more route does this only
 * when that activity returns RESULT_OK.
 */
package com.evdabex.onboarding.kardiacard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.activityresult.PassThroughIntentContract
import app.ui.binding2.ImageScrollBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCardLearnAboutActivity
import com.evdabex.ecg.record.ConsumerEkgActivity
import device.DeviceType

class SuccessfulPairingFragment : Fragment() {
    private var binding: ImageScrollBinding? = null
    private val viewModel: BluetoothFlowViewModel by viewModels()
    private var learnAboutLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ImageScrollBinding.inflate(inflater, container, false).apply {
            textView253.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    openLearnAbout()
                }
            })
            textView261.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    AppPreferencesActivity.setKardiaCardBluetoothOnboardingMilestone(4)
                    // CLEAR_TOP brings an existing ConsumerEkgActivity forward and clears the
                    // activities above it. Finishing the host also drops the onboarding screens
                    // from the back stack.
                    startActivity(Intent(requireContext(), ConsumerEkgActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    requireActivity().finish()
                }
            })
        }
        // Set only on first creation, so a restore after recreation does not move the milestone
        // back to 3 once it has reached 4.
        if (savedInstanceState == null) {
            AppPreferencesActivity.setKardiaCardBluetoothOnboardingMilestone(3)
        }
        // Any result other than RESULT_OK, including a null result, leaves the user on this screen
        // with the milestone already at 4.
        learnAboutLauncher = registerForActivityResult(PassThroughIntentContract()) { result: ActivityResult? ->
            if (result?.resultCode == Activity.RESULT_OK) {
                startActivity(Intent(requireActivity(), ConsumerEkgActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                requireActivity().finish()
            }
        }
        return binding?.root
    }

    private fun openLearnAbout() {
        AppPreferencesActivity.setKardiaCardBluetoothOnboardingMilestone(4)
        val learnAboutIntent = Intent(requireActivity(), KardiaCardLearnAboutActivity::class.java).apply {
            putExtra("IS_FROM_SETTING", false)
            putExtra("recording_device", DeviceType.CARD.typeName)
        }
        // The launch is skipped only if the launcher is still null, which happens only before
        // onCreateView has run.
        learnAboutLauncher?.launch(learnAboutIntent)
    }
}
