/*
 * Fills a shared scrolling layout with this screen's content and turns two of its controls into
 * action senders. onCreateView inflates the binding, and onViewCreated then hides or shows
 * elements, sets texts and icons, and formats the user's overread credits into a string. The
 * learn-more button and fourthIcon call sendAction on a view model taken from the parent
 * activity's store. The hosting activity's collector then performs the navigation or close.
 */
package com.evdabex.aliveecg.automaticreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import app.ui.binding2.ScrollContentBinding
import app.util2.ClickListener
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile

class WhatsNewHTKC : Fragment() {
    private lateinit var binding: ScrollContentBinding

    //Scoped to the parent activity, so it is shared with it
    private val viewModel: WelcomeACRViewModel by createViewModelLazy(
        WelcomeACRViewModel::class,
        {requireActivity().viewModelStore},
        {requireActivity().defaultViewModelCreationExtras},
        {requireActivity().defaultViewModelProviderFactory}
    )

    /**
     * Forces the lazy view model on first use. That first use happens inside a click, so it needs
     * the fragment attached, because requireActivity throws otherwise.
     */
    private fun resolveViewModel() = viewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with (binding) {

            // firstButton and fifthText are hidden, and thirdButton is shown so it can serve as
            // the learn-more control set below.
            firstButton.visibility = View.GONE
            thirdButton.visibility = View.VISIBLE
            fourthText.text = getString(StringResources.fourthTextContent)
            fifthIcon.setImageResource(DrawableIds.fifthIconImage)
            sixthText.text = getString(StringResources.sixthTextContent)
            fifthText.visibility = View.GONE
            // The credits count is turned into a string and passed as the format argument of
            // creditsText.
            secondText.text = getString(
                StringResources.creditsText,
                UserProfile.load().overreadCredits.toString()
            )
            sixthIcon.setImageResource(DrawableIds.sixthIconImage)

            group.visibility = View.VISIBLE

            thirdButton.text = getString(StringResources.learnMoreButtonText)
            thirdButton.setOnClickListener (
                object : ClickListener() {
                override fun doClick(clickedView: View) {
                    resolveViewModel().sendAction(WelcomeToHTKCACR.Action.LEARN_MORE)
                }
            })

            // This icon acts as the close control; the activity finishes when it receives CLOSE.
            binding.fourthIcon.setOnClickListener (
                object : ClickListener() {
                override fun doClick(clickedView: View) {
                    resolveViewModel().sendAction(WelcomeToHTKCACR.Action.CLOSE)
            }
            })
        }
    }
}
