/*
 * Shows a What's New card with a content image and two upsell buttons. The card is marked as shown
 * in AppPreferencesActivity as soon as its view is created, whether or not the user taps anything.
 * Both buttons start the upsell flow and then finish the host activity, while imageView1 only
 * finishes it. binding is assigned first in onCreateView, because loadContentImage and
 * bindClickListeners both read it.
 */
package app.whatsnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.DrawableResources
import app.ui.binding2.ReadingDetailBinding
import com.facebook.drawee.drawable.ScalingUtils
import app.util2.ClickListener
import app.util2.UpSellNavigator

class WhatsNewKardiaMobileCardFragment : Fragment() {
    private lateinit var binding: ReadingDetailBinding

    private fun bindClickListeners() {
        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                UpSellNavigator.startUpSell(requireContext())
                // The activity finishes right after the upsell is started, so going back from the
                // upsell does not return to this card.
                requireActivity().finish()
            }
        })
        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                UpSellNavigator.startUpSell(requireContext())
                requireActivity().finish()
            }
        })
        binding.imageView1.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                requireActivity().finish()
            }
        })
    }

    private fun loadContentImage() {
        // Setting the image is tied to the view's lifecycle scope, so it is cancelled together
        // with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.photoView.apply {
                this.setActualImageResource(DrawableResources.content_image)
                // CENTER_INSIDE scales the image down to fit the view without cropping, and never
                // scales it up.
                this.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ReadingDetailBinding.inflate(inflater, container, false)
        loadContentImage()
        bindClickListeners()
        // This is the same flag that WhatsNewSimpleFragment sets, so creating either fragment
        // marks it.
        AppPreferencesActivity.setKcMobileWhatsNewShown(true)
        return binding.root
    }
}
