/*
 * Shows a single-action What's New panel whose one button finishes the host activity. Creating the
 * view also sets the KC Mobile What's New flag to shown, the same flag that
 * WhatsNewKardiaMobileCardFragment sets. binding is assigned before the helpers run, because
 * bindClickListeners reads it.
 */
package app.whatsnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.AppPreferencesActivity
import app.ui.binding2.ActionPanelBinding
import app.util2.ClickListener

class WhatsNewSimpleFragment : Fragment() {

    private lateinit var binding: ActionPanelBinding

    private fun bindClickListeners() {
        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                requireActivity().finish()
            }
        })
    }

    private fun initPlaceholder() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        binding = ActionPanelBinding.inflate(inflater, container, false)

        initPlaceholder()
        bindClickListeners()
        // The flag is set on view creation, not when the button is tapped.
        AppPreferencesActivity.setKcMobileWhatsNewShown(true)
        return binding.root
    }
}
