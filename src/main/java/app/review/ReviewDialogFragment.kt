/*
 * Shows a bottom sheet built on a shared button panel and reports a confirm tap to its host
 * through a callback. onCreate applies the dialog style. onCreateView then inflates the binding,
 * wires the buttons and picks one of two panel states from the loaded user profile: the credit
 * state when isNiterraPlan() is true, otherwise the idle state. Both state methods write to the
 * binding, so they can only run after inflation. Only the secondary button calls the callback; the
 * other two close the sheet without it.
 */
package app.review

import com.evdabex.telekardia.utils.AppUtils
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui.binding2.ButtonPanelBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.DrawableResources
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.UserProfile
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The default action gives the no-argument constructor that the system re-creates the sheet with
 * (after a turn of the screen, or after it ended the app); such a sheet has lost its host's action,
 * and confirming only closes it.
 */
class ReviewDialogFragment(
    private val clickListener: (ClickAction) -> Unit = {}
) : BottomSheetDialogFragment() {

    // Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var binding : ButtonPanelBinding

    // Shows the level, graph, help and primary button, hides the rate, divider, caption, logo,
    // title and subtitle, and gives the secondary button the idle label.
    private fun showIdleState(){

        binding.pulseView.setText( getString(StringResources.idleTitle))
        binding.levelView.setVisibility(View.VISIBLE)
        binding.rateView.setVisibility(View.GONE)
        binding.secondaryButton.setText(getString(StringResources.idleButtonText))
        binding.primaryButton.setVisibility(View.VISIBLE)
        binding.graphView.setVisibility(View.VISIBLE)
        binding.helpView.setVisibility(View.VISIBLE)
        binding.rowDivider.setVisibility(View.GONE)
        binding.captionView.setVisibility(View.GONE)
        binding.logoView.setVisibility(View.GONE)
        binding.titleView.setVisibility(View.GONE)
        binding.subtitleView.setVisibility(View.GONE)

    }

    // Toggles the same views as the idle state the opposite way, then fills the title with the
    // cost and the subtitle with the balance. With 3 credits the title gets "1" and the subtitle
    // "3"; with 0 or a negative balance the confirm button is also greyed out.
    private fun showCountdownState(){

        val credits = UserProfile.load().overreadCredits
        binding.pulseView.setText(getString(StringResources.creditsTitle))
        binding.levelView.setVisibility(View.GONE)
        binding.rateView.setVisibility(View.VISIBLE)
        binding.secondaryButton.setText(getString(StringResources.creditsButtonText))
        binding.primaryButton.setVisibility(View.GONE)
        binding.graphView.setVisibility(View.GONE)
        binding.helpView.setVisibility(View.GONE)
        binding.rowDivider.setVisibility(View.VISIBLE)
        binding.captionView.setVisibility(View.VISIBLE)
        binding.logoView.setVisibility(View.VISIBLE)
        binding.titleView.setVisibility(View.VISIBLE)
        binding.subtitleView.setVisibility(View.VISIBLE)

        // The cost is fixed at "1" and passed as a format argument; the balance comes from
        // overreadCredits as a string.
        binding.titleView.setText(getString(StringResources.creditsCostText, "1"))
        binding.subtitleView.setText(getString(StringResources.creditsBalanceText, credits.toString()))

        // No credits left: the confirm button is disabled.
        if(credits <= 0){
            // This runs after onCreateView has set the click listener. setOnClickListener makes a
            // view clickable, so the reverse order would re-enable the button.
            binding.secondaryButton.isClickable  = false
            binding.secondaryButton.setBackgroundResource(DrawableResources.disabledButtonBackground)
            binding.secondaryButton.setTextColor(ContextCompat.getColor(AliveECGApp.getAppContext(),
                StringIds.disabledButtonText))
        }
    }
    private fun onDialogShow(di: DialogInterface){

    }

    // The style has to be set here, before the dialog is created, to take effect.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, ThemeStyleIds.dialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the dialog adds the returned root itself.
        binding = ButtonPanelBinding.inflate(inflater, container, false)

        // The price text is read before the state is chosen and put into unitView afterwards, so
        // both states show it.
        val unitOfMeasurement = AppUtils.displayPrice()

        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {

                // The host callback runs before dismiss() is called.
                clickListener(ClickAction.Confirm)
                dismiss()
            }
        })


        // The state is chosen after the confirm listener is attached, which the credit state's
        // disabling relies on.
        if(UserProfile.load().isNiterraPlan()) {
            showCountdownState()
        }else{
            showIdleState()
        }

        // set up the views
        binding.unitView.setText(unitOfMeasurement)

        // The primary and icon buttons only dismiss, so the host callback is never invoked for
        // them.
        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                dismiss()

            }

        })

        binding.iconButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                dismiss()
            }
        })


        // The show listener is attached only if a dialog already exists; a null dialog makes the
        // safe call skip it.
        getDialog()?.run {
            setOnShowListener {
                onDialogShow(it)
            }
        }
        return binding.root
    }

    // Only Confirm exists. Because the class is sealed, an exhaustive when in the host must cover
    // any case added here.
    sealed class ClickAction {
        data object Confirm : ClickAction()
    }
}
