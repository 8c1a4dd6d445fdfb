/*
 * Screen shown after a clinician review purchase succeeds. On view creation it logs an analytics
 * event, and for basic profiles it marks the ECG record passed in the host activity's intent as
 * dirty on the IO dispatcher. Both buttons finish the host activity. The subtext is rewritten in
 * two ways: once with the response time for one purchase item type, and once with a partner
 * message for Niterra-plan users whose intent carries the partner extra.
 */
package payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import analytics.AnalyticsTracker
import app.database.wrapper.AliveDaoFacade
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.kardiav2.viewmodel.ClinicianReviewViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class TransactionSuccessFragment : Fragment() {

    /**
     * Scoped to the activity, so the purchase item and response time are whatever the
     * activity-shared model currently holds.
     */
    private val clinicianReviewVewModel: ClinicianReviewViewModel by activityViewModels()

    @Inject
    lateinit var dbRepository: AliveDaoFacade

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_transaction_success, container, false)

        // Runs on every view creation, so recreating the view logs the event again.
        AnalyticsTracker.trackEvent("CR Transaction Successful Screen Viewed")

        // The profile is loaded here and again in showCrSuccessBanner, so each check reads it
        // separately.
        if (UserProfile.load().isBasic()) {
            confirmPurchase()
        }

        root.requireViewById<View>(R.id.close_button).setOnClickListener(this::finishOnClick)
        root.requireViewById<View>(R.id.done_button).setOnClickListener(this::finishOnSecondClick)

        // Reads the flow's current value once, so later changes to the purchase item do not update
        // this screen.
        if (clinicianReviewVewModel.getPurchaseItemFlow().value === ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE) {
            // Launching on Main queues this block instead of running it inline, so the text is set
            // after onCreateView returns, which is after showCrSuccessBanner has run.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                root.requireViewById<TextView>(R.id.subtext).text = getString(
                    StringResources.cr_transaction_success_subtext,
                    clinicianReviewVewModel.getResponseTimeString()
                )
            }
        }

        showCrSuccessBanner(root)

        return root
    }

    private fun confirmPurchase() {
        // Uses the fragment's lifecycle scope rather than the view's, so the write outlives view
        // destruction until the fragment itself is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // If the activity is gone, or the "ecg" extra is missing or is not an EcgRecord,
                // the chain yields null and nothing is marked.
                val intent = activity?.intent
                (intent?.getSerializableExtra("ecg") as? EcgRecord)?.let {
                    dbRepository.markEcgDirty(it.rowId)
                }
            }
        }
    }

    private fun finishOnClick(view: View) {
        requireActivity().finish()
    }

    /**
     * Behaves the same as the close button.
     */
    private fun finishOnSecondClick(view: View) {
        requireActivity().finish()
    }

    /**
     * Shows the success screen without the graphic of the ECG wrapped in a hand
     * and shows the message about the 24 hour analysis.
     */
    private fun showCrSuccessBanner(view: View) {
        // Copied into a local so the null check below smart-casts it for the rest of the method.
        val activity = activity
        // Returns early unless the user is on the Niterra plan and the fragment is attached.
        if (!UserProfile.load().isNiterraPlan() || activity == null) {
            return
        }

        val intent = activity.intent
        if (intent != null && intent.hasExtra("niterra_cr_success")) {
            view.requireViewById<AppCompatImageView>(R.id.ecg_hand_image_view).visibility = View.GONE
            view.requireViewById<AppCompatTextView>(R.id.main_text).visibility = View.GONE
            view.requireViewById<ImageView>(R.id.close_button).visibility = View.GONE
            view.requireViewById<ImageView>(R.id.partner_image_view).visibility = View.VISIBLE
            val subTextView = view.requireViewById<TextView>(R.id.subtext)
            // "24" fills the format argument of the partner message.
            subTextView.text = getString(StringResources.partner_cr_success_message, "24")
        }
    }
}
