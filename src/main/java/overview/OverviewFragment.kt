package overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile

/**
 * The overview service page: the user's plan and the clinician review credits left on it.
 */
class OverviewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val profile = UserProfile.load()
        val padding = (16 * resources.displayMetrics.density).toInt()
        return TextView(requireContext()).apply {
            setPadding(padding, padding, padding, padding)
            text = getString(R.string.services_overview_summary, profile.accountTypeName, profile.overreadCredits)
        }
    }
}
