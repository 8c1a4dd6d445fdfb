/*
 * Shows an upsell prompt dialog whose content depends on the nag number in the arguments (2 or 3)
 * and on the resolved card type, and sends analytics for its display, taps and closes. onCreate
 * reads the nag number and retains the instance. onCreateView picks which cards are visible and
 * the message text, and wires every button; on the first view only, it saves a view timestamp and
 * starts two background requests. One request reports the stored nag status to the server; the
 * other fetches the recording count so the popup-viewed event can carry it. Action buttons open
 * the upsell screen before dismissing, close icons only dismiss, and onDestroy disposes both
 * requests.
 */
package ui.nag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.CardTypeResolver
import analytics.CardTypeResolver.CardType
import app.ui.binding2.RecordingDetailBinding
import app.util2.ClickListener
import app.util2.UpSellNavigator
import app.webapp.WebAppService
import androidx.fragment.app.DialogFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.NagStatus
import com.evdabex.data.models.RecordingCount
import timber.log.Timber
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import retrofit2.adapter.rxjava2.Result

class NagDialogFragment : DialogFragment() {

    companion object {
        /**
         * Argument keys read from the fragment's Bundle: the nag number, and an optional card type
         * ordinal that only the ordinal override in onCreateView reads.
         */
        private const val ARG_NAG_ID = "nagDef"
        private const val ARG_NAG_SELECTED_ORDINAL = "nag_selected_ordinal"
        /**
         * Preference keys under which the time of the first view of nag 2 or nag 3 is saved, in
         * epoch milliseconds from System.currentTimeMillis.
         */
        private const val PREFS_NAG_2_SAVE = "save nag 2 view time"
        private const val PREFS_NAG_3_SAVE = "save nag 3 view time"
    }

    private lateinit var binding: RecordingDetailBinding
    /**
     * Handles for the two requests; each is disposed before being replaced and again in onDestroy.
     */
    private var statusDisposable: Disposable? = null
    private var recordingCountDisposable: Disposable? = null
    /**
     * Nag number from the arguments; null when there are no arguments, and 0 from Bundle.getInt
     * when the key is missing. In either case no card branch runs, the message stays empty and the
     * buttons record no nag events.
     */
    private var nagDefinition: Int? = 0
    /**
     * Set after the first onCreateView, so rebuilt views of the retained instance do not save the
     * view time again or repeat the requests.
     */
    private var viewReported = false
    /**
     * Loaded once per fragment instance; its isDivorced result picks between the two KARDIA_CARD
     * layouts.
     */
    private val userProfile = UserProfile.load()

    /**
     * Result callback for the recording count request; it writes into a shared Ref box and reads
     * the fragment's nag number at the time the result arrives.
     */
    private class RecordingCountHandler(
        private val recordingCountRef: Ref.ObjectRef<RecordingCount?>,
        private val fragment: NagDialogFragment,
    ) : (Result<RecordingCount?>) -> Unit {
        // Receives each emitted Result; the retrofit Result wrapper holds either a response or an
        // error, so request failures arrive here rather than as stream errors.
        override fun invoke(result: Result<RecordingCount?>) {
            handleRecordingCount(result)
        }

        /**
         * Stores the returned recording count and reports the nag popup view with it.
         */
        private fun handleRecordingCount(result: Result<RecordingCount?>) {
            // If the request failed there is no response, and the box keeps its value, null for a
            // new box, so the viewed event is still sent with a null count. A response with a null
            // body also leaves it unchanged.
            if (result.response() != null) {
                if (result.response()?.body() != null) {
                    recordingCountRef.element = result.response()?.body()
                }
            }

            // Only nag 2 and nag 3 report a viewed event; any other number just logs.
            when (fragment.nagDefinition) {
                2 -> AnalyticsTracker.trackNag2PopupViewed(recordingCountRef.element)
                3 -> AnalyticsTracker.trackNag3PopupViewed(recordingCountRef.element)
            }

            Timber.d("Recording Count response - $result")
        }
    }

    /**
     * Stateless singleton callback shared by every status request; it only logs the HTTP code.
     */
    private object NagStatusHandler : (Result<List<NagStatus>>?) -> Unit {
        override fun invoke(result: Result<List<NagStatus>>?) {
            handleStatusResponse(result)
        }

        private fun handleStatusResponse(result: Result<List<NagStatus>>?) {
            // Null when the result itself is null or holds an error instead of a response.
            val responseCode = result?.response()?.code()
            Timber.d("Nag Update Status response code - $responseCode")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in onCreateView.
        setStyle(STYLE_NO_FRAME, ThemeStyleIds.nagDialogTheme)
        // A retained instance skips onCreate on configuration change, but onCreateView runs again.
        // The requests and the view-time setting are issued only for the first view built.
        retainInstance = true
        nagDefinition = arguments?.getInt(ARG_NAG_ID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the parent; the fragment adds the returned root itself.
        binding = RecordingDetailBinding.inflate(inflater, parent, false)

        val view = binding.root

        // Stays empty for the layouts that do not use the message, the cardThree layouts of nag 2,
        // the cardTwo layout of nag 3 and any type left unmatched, and is assigned to labelTwo
        // below in every case.
        var sectionText = ""

        when (nagDefinition) {
            2 -> {
                var ct = CardTypeResolver.getCardType()

                // When enabled, the arguments may pick the card type by ordinal.
                if (AppUtils.isDebugBuild()) {
                    // -1 is the default when no ordinal was passed, so only an explicit ordinal
                    // replaces the resolved type.
                    val ordin = arguments?.getInt(ARG_NAG_SELECTED_ORDINAL, -1)
                    if (ordin != -1) {
                        ct = CardTypeResolver.getCardTypeAt(ordin ?: 0)
                    }
                }

                // Nag 2: BASIC, CLINICIAN_REVIEW and KARDIA_CARD with isDivorced true show cardOne
                // with the nag 2 message. AIV2 and KARDIA_CARD otherwise show cardThree with its
                // heading description hidden and no message. Unlisted types keep the layout's own
                // visibility.
                when (ct) {
                    CardType.BASIC -> {
                        binding.cardThree.visibility = View.GONE
                        binding.cardOne.visibility = View.VISIBLE
                        binding.cardTwo.visibility = View.GONE
                        sectionText = getString(StringResources.nag2Message)
                    }
                    CardType.AIV2 -> {
                        binding.cardThree.visibility = View.VISIBLE
                        // Looked up by id from the top of the inflated hierarchy, so the heading
                        // is found wherever it sits in the layout, not only inside cardThree.
                        val threeHeading =
                            binding.cardThree.rootView.findViewById<View>(ResourceIds.cardThreeHeading)
                        threeHeading.findViewById<View>(ResourceIds.headingDescription).visibility = View.GONE
                        binding.cardOne.visibility = View.GONE
                        binding.cardTwo.visibility = View.GONE
                    }
                    CardType.CLINICIAN_REVIEW -> {
                        binding.cardThree.visibility = View.GONE
                        binding.cardOne.visibility = View.VISIBLE
                        binding.cardTwo.visibility = View.GONE
                        sectionText = getString(StringResources.nag2Message)
                    }
                    CardType.KARDIA_CARD -> {
                        if (userProfile.isDivorced()) {
                            binding.cardThree.visibility = View.GONE
                            binding.cardOne.visibility = View.VISIBLE
                            binding.cardTwo.visibility = View.GONE
                            sectionText = getString(StringResources.nag2Message)
                        } else {
                            binding.cardThree.visibility = View.VISIBLE
                            val threeHeading =
                                binding.cardThree.rootView.findViewById<View>(ResourceIds.cardThreeHeading)
                            threeHeading.findViewById<View>(ResourceIds.headingDescription).visibility = View.GONE
                            binding.cardOne.visibility = View.GONE
                            binding.cardTwo.visibility = View.GONE
                        }
                    }
                    else -> {
                    }
                }

                // Runs before viewReported is set further down, so it reads false on the first
                // build and saves the time only once per instance.
                if (!viewReported) AppPreferencesActivity.setAppLongSetting(PREFS_NAG_2_SAVE, System.currentTimeMillis())
            }

            3 -> {
                // Nag 3 never shows cardThree, whatever the card type.
                binding.cardThree.visibility = View.GONE

                var ct = CardTypeResolver.getCardType()

                // When enabled, the arguments may pick the card type by ordinal.
                if (AppUtils.isDebugBuild()) {
                    val ordin = arguments?.getInt(ARG_NAG_SELECTED_ORDINAL, -1)
                    if (ordin != -1) {
                        ct = CardTypeResolver.getCardTypeAt(ordin ?: 0)
                    }
                }

                // Nag 3: every listed type except KARDIA_CARD with isDivorced false shows cardOne.
                // BASIC gets its own message; the others get nag3Message formatted with the app
                // name. That remaining case fills and shows cardTwo instead.
                when (ct) {
                    CardType.BASIC -> {
                        binding.cardOne.visibility = View.VISIBLE
                        binding.cardTwo.visibility = View.GONE
                        sectionText = getString(StringResources.nag3BasicMessage)
                    }
                    CardType.AIV2 -> {
                        binding.cardOne.visibility = View.VISIBLE
                        binding.cardTwo.visibility = View.GONE
                        sectionText =
                            getString(StringResources.nag3Message, AppUtils.getAppName())
                    }
                    CardType.CLINICIAN_REVIEW -> {
                        binding.cardOne.visibility = View.VISIBLE
                        binding.cardTwo.visibility = View.GONE
                        sectionText =
                            getString(StringResources.nag3Message, AppUtils.getAppName())
                    }
                    CardType.KARDIA_CARD -> {
                        if (userProfile.isDivorced()) {
                            binding.cardOne.visibility = View.VISIBLE
                            binding.cardTwo.visibility = View.GONE
                            sectionText =
                                getString(StringResources.nag3Message, AppUtils.getAppName())
                        } else {
                            binding.cardOne.visibility = View.GONE
                            // The heading's title, description and button text are set here at
                            // runtime, overriding whatever the layout holds.
                            val twoHeading =
                                binding.cardTwo.rootView.findViewById<View>(ResourceIds.cardTwoHeading)
                            twoHeading.findViewById<TextView>(ResourceIds.headingTitle).text =
                                getString(
                                    StringResources.cardTwoTitle,
                                )
                            twoHeading.findViewById<TextView>(ResourceIds.headingDescription).text =
                                getString(
                                    StringResources.cardTwoDescription,
                                )
                            twoHeading.findViewById<Button>(ResourceIds.headingButton).text =
                                getString(
                                    StringResources.cardTwoButton,
                                )
                            binding.cardTwo.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                    }
                }

                // Same first-build rule as for nag 2, under the nag 3 key.
                if (!viewReported) AppPreferencesActivity.setAppLongSetting(PREFS_NAG_3_SAVE, System.currentTimeMillis())
            }
        }

        binding.labelTwo.text = sectionText

        // Action buttons open the upsell screen and then dismiss. Each logs a tap only for the nag
        // numbers it serves: buttonThree for nag 2, buttonOne for both, buttonTwo for nag 3.
        binding.buttonThree.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                when (nagDefinition) {
                    2 -> {
                        AnalyticsTracker.trackNag2ButtonTapped()
                    }
                }

                // Runs before dismiss, while the fragment is still attached, because
                // sendNagFeedback needs requireContext.
                sendNagFeedback()
                dismiss()
            }
        })

        binding.buttonOne.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                when (nagDefinition) {
                    2 -> {
                        AnalyticsTracker.trackNag2ButtonTapped()
                    }

                    3 -> {
                        AnalyticsTracker.trackNag3ButtonTapped()
                    }
                }

                sendNagFeedback()
                dismiss()
            }
        })

        binding.buttonTwo.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                when (nagDefinition) {
                    3 -> {
                        AnalyticsTracker.trackNag3ButtonTapped()
                    }
                }

                sendNagFeedback()
                dismiss()
            }
        })

        // Close controls log a closed event and dismiss without opening the upsell screen:
        // imageOne for both nags, imageTwo for nag 2, iconImage for nag 3.
        binding.imageOne.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                when (nagDefinition) {
                    2 -> {
                        AnalyticsTracker.trackNag2Closed()
                    }

                    3 -> {
                        AnalyticsTracker.trackNag3Closed()
                    }
                }

                dismiss()
            }
        })

        binding.imageTwo.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                when (nagDefinition) {
                    2 -> {
                        AnalyticsTracker.trackNag2Closed()
                    }
                }
                dismiss()
            }
        })

        binding.iconImage.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                when (nagDefinition) {
                    3 -> {
                        AnalyticsTracker.trackNag3Closed()
                    }
                }
                dismiss()
            }
        })

        // Requests start only with the first view; the retained instance keeps its subscriptions
        // running across rebuilt views.
        if (!viewReported) {
            viewReported = true
            loadNagStatus()
            loadRecordingCount()
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the instance is retained, this runs when the fragment is finally destroyed, not
        // on a configuration change. Disposing stops any request still in flight so its callback
        // receives nothing afterwards.
        statusDisposable?.run { if (!isDisposed) { dispose() } }
        recordingCountDisposable?.run { if (!isDisposed) { dispose() } }
    }

    private fun loadRecordingCount() {
        // A fresh box for each request; its element starts null, and the handler fills it if a
        // body arrives.
        var recordingCountRef: Ref.ObjectRef<RecordingCount?> = Ref.ObjectRef()

        //load recording count, solely to pass info along in analytics packet.
        recordingCountDisposable?.run { if (!isDisposed) { dispose() } }
        // No observeOn is applied, so the handler runs on the emitting thread, which subscribeOn
        // places on the io scheduler; only analytics and logging happen there. Only a next-item
        // callback is given.
        recordingCountDisposable =
            WebAppService.getInstance().userRecordingCount
                .subscribeOn(Schedulers.io()).subscribe(RecordingCountHandler( recordingCountRef, this))
    }

    // Reports the stored nag status to the server.
    private fun loadNagStatus() {
        // Nothing is sent when no status was stored or its status field is null; otherwise the
        // stored publicId is sent.
        val bean = AppPreferencesActivity.getKardiaCareNagStatus()
        if (bean != null && bean.status != null) {
            statusDisposable?.run { if (!isDisposed) { dispose() } }
            statusDisposable =
                WebAppService.getInstance().updateNagStatus(bean.publicId)
                    .subscribeOn(Schedulers.io()).subscribe (NagStatusHandler)
        }
    }

    private fun sendNagFeedback() {
        // Nag 3 passes "Nag 3" as the upsell screen name; nag 2 and any other number pass null.
        val reason: String? =
            when (nagDefinition) {
                3 -> "Nag 3"
                else -> {
                    null
                }
            }

        UpSellNavigator.openUpSell(requireContext(),
            screenName = reason)
    }
}
