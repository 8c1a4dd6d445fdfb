/*
 * Shows a bottom sheet that confirms a successful purchase or redeemed code, shows a snackbar, and
 * lets the user close it, skip, or open a tutorial. Two boolean arguments read in onViewCreated
 * decide what happens after dismissal. The onboard flag makes finishIfFromOnboard close the host
 * activity. The code-entry flag makes launchBluetoothFlow start BluetoothFlowActivity and close
 * the host. The click handlers differ only in which of these two helpers they call and in what
 * order.
 */
package payments

import com.evdabex.telekardia.utils.AppUtils
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.alarm.CustomSnackbar
import app.alrirex.BasicTourNavigation
import app.ui.binding2.ScrollContentBinding
import app.util2.ExpandedBottomSheetFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.onboarding.kardiacard.BluetoothFlowActivity

class OnboardingCodeDialog: ExpandedBottomSheetFragment() {
    /**
     * Assigned in onCreateView, so onViewCreated and the click handlers can use it only after the
     * view has been inflated.
     */
    private lateinit var binding: ScrollContentBinding

    /**
     * Stays null when the fragment has no arguments bundle. Both flags are compared with != true,
     * so null and false lead to the same behaviour.
     */
    private var fromOnboardFlag: Boolean? = null
    private var fromCodeEntryFlag: Boolean? = null

    /**
     * Argument keys the caller must put in the bundle. A missing key is read as false by
     * getBoolean.
     */
    val onboardArgKey = "from_onboard_activity"
    val codeEntryArgKey = "from_kardiacard_code_entry"

    /**
     * Unlike skip and done, this never calls finishIfFromOnboard. The host activity closes here
     * only through launchBluetoothFlow when the code-entry flag is true.
     */
    private fun onLaterClicked(view: View) {
        dismiss()
        launchBluetoothFlow()
    }

    private fun onSkipClicked(view: View) {
        dismiss()
        finishIfFromOnboard()
        launchBluetoothFlow()
    }

    /**
     * The tutorial is started from the root view's context rather than from the clicked button.
     */
    private fun onTutorialClicked(view: View, clickedButton: View) {
        // A null planStatus fails the == true test, so such users get the deeplink branch.
        if (UserProfile.load().planStatus?.isKardiaPlusStatus == true) {
            AppPreferencesActivity.setWelcomeToKardiaPlus(requireContext(), true)
            BasicTourNavigation.startKcTour(view.context, BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT)
        } else {
            DeeplinkRouter.launchDeeplink(requireContext(), KardiaDeeplink.KardiaHomeScreenKardiaPlusTutorials())
        }

        dismiss()
        finishIfFromOnboard()
    }

    private fun onDoneClicked(view: View) {
        dismiss()
        finishIfFromOnboard()
        launchBluetoothFlow()
    }

    /**
     * Closes the host activity only when it was opened from onboarding. It returns quietly if the
     * fragment is no longer attached.
     */
    private fun finishIfFromOnboard() {
        if (fromOnboardFlag != true) {
            return
        }

        val activity = this.activity ?: return
        activity.finish()
    }

    /**
     * Marks the code as redeemed through the is_code_redeemed extra, then finishes the host right
     * after starting the new activity. When both flags are true, the skip and done paths call
     * finish on the host twice.
     */
    private fun launchBluetoothFlow() {
        if (fromCodeEntryFlag != true) {
            return
        }

        val activity = this.activity ?: return
        val intent = Intent(activity, BluetoothFlowActivity::class.java)
        intent.putExtra("is_code_redeemed", true)
        startActivity(intent)
        activity.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read on every view creation, so the flags follow the current arguments bundle.
        fromOnboardFlag = arguments?.getBoolean(onboardArgKey)
        fromCodeEntryFlag = arguments?.getBoolean(codeEntryArgKey)

        // Only the first and second buttons are shown. The third button is set to GONE.
        binding.firstButton.visibility = View.VISIBLE
        binding.secondButton.visibility = View.VISIBLE
        binding.thirdButton.visibility = View.GONE

        binding.fifthText.text = getString(StringResources.purchaseSuccessMessage)
        binding.sixthIcon.setImageResource(DrawableIds.purchaseSuccessImage)

        // The close icon runs onLaterClicked, the second button runs skip, and the first button
        // runs the tutorial.
        binding.fourthIcon.setOnClickListener { onLaterClicked(it) }
        binding.secondButton.setOnClickListener { onSkipClicked(it) }
        binding.firstButton.setOnClickListener { onTutorialClicked(view, it) }
        binding.thirdButton.setOnClickListener { onDoneClicked(it) }

        // The snackbar is anchored to this sheet's root and shown each time the view is created.
        val cardsImage = ContextCompat.getDrawable(requireContext(), DrawableIds.snackbarIcon)
        val subtext = getString(StringResources.snackbarText)
        CustomSnackbar.makeCustomColor(cardsImage, subtext, null, null, binding.root).show()
    }
}
