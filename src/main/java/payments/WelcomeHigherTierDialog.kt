/*
 * Bottom sheet that fills a shared promotional layout with a title, a message containing the app
 * name and a header image, and shows two of its three buttons. The close and second buttons
 * dismiss the sheet and then report false or true to the optional callback. The main button hands
 * off to DiaryClickListener, which starts the tour and dismisses without calling the callback.
 * User settings are loaded through the view model each time the view is created.
 */
package payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.evdabex.aliveecg.payments.WelcomeHigherTierKCViewModel
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.app.ui.binding2.MigratedPromotionalDialogBinding
import app.util2.ClickListener
import app.util2.ExpandedBottomSheetFragment

/**
 * Bottom sheet welcoming the user to a higher tier; reports to [onDismissClicked]
 * which button dismissed it.
 */
class WelcomeHigherTierDialog(
    private val onDismissClicked: ((Boolean) -> Unit)? = null
) : ExpandedBottomSheetFragment() {

    /**
     * Scoped to this fragment, so it is cleared when the sheet is destroyed.
     */
    private val viewModel by viewModels<WelcomeHigherTierKCViewModel>()

    /**
     * Assigned in onCreateView; any access before that throws.
     */
    private lateinit var binding: MigratedPromotionalDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MigratedPromotionalDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout has three buttons; only the main and second ones are used here.
        binding.mainButton.visibility = View.VISIBLE
        binding.secondButton.visibility = View.VISIBLE
        binding.thirdButton.visibility = View.GONE

        binding.titleText.text = getString(StringResources.welcome_higher_tier_title)
        binding.messageText.text = getString(
            StringResources.welcome_higher_tier_message,
            getString(StringResources.expanded_app_name)
        )
        binding.headerImage.setImageResource(DrawableResources.welcome_higher_tier_image)

        // The callback is optional; if it is null, the click only dismisses.
        binding.closeButton.setOnClickListener(object : ClickListener() {
            override fun doClick(clickedView: View) {
                dismiss()
                onDismissClicked?.invoke(false)
            }
        })

        binding.secondButton.setOnClickListener(object : ClickListener() {
            override fun doClick(clickedView: View) {
                dismiss()

                onDismissClicked?.invoke(true)
            }
        })

        // Passes the sheet itself so the listener can dismiss it.
        binding.mainButton.setOnClickListener(DiaryClickListener(view,this))

        viewModel.loadUserSettings()
    }
}
