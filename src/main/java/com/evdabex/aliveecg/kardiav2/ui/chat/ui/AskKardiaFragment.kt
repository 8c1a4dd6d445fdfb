/*
 * Runs a chat screen where the user's typed, spoken or preset questions are sent through
 * GenericViewModel, and the answers arriving on its LiveData are appended as rows to a
 * ChatMessageAdapter. onCreateView reads the launch arguments (event code and source).
 * onViewCreated then creates the layout manager and ViewModel, builds the adapter when the event
 * is 3, adds a progress row and starts observing. Each outgoing message adds a placeholder row and
 * swaps the send button for a progress indicator, and handleResponse swaps them back when an
 * answer arrives. A query passed in the arguments is sent only after an initial response marks it
 * pending and the adapter reports its animation finished.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.ui

import app.adapters.DiaryAdapter
import app.adapters.KardiaChatAdapter
import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diary.holders.CardCarouselHolder
import chat.ChatMessageAdapter
import chatmode.ChatMode
import chatmode.ChatModeState
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskRequest
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CreateFeedback
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.KardiaIntelligenceSummary
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.UpdateFeedback
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel
import com.evdabex.data.models.fcm.PromoRegistrationRequest
import com.evdabex.fcm.PromoCallback
import app.ui.binding2.ChatScreenBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import chat.MessageSendListener
import logging.Logger2
import app.util2.ClickListener
import java.util.ArrayList

/**
 * Acts as the adapter's listener for sends, feedback, shown or clicked positions, summaries and
 * card actions, so the rows call back into this fragment instead of the ViewModel.
 */
class AskKardiaFragment : Fragment(), MessageSendListener, DiaryAdapter.Listener, CardCarouselHolder.CardActionListener {
    /**
     * Notifies the parent fragment when the close button is clicked.
     */
    interface AskKardiaCloseButtonClickedListener {
        /**
         * Called by closeFragment only when the fragment was launched from the bottom sheet.
         */
        fun onCloseRequested()
    }

    /**
     * Null until onViewCreated; the scroll listener dereferences it with !!, so it must be set
     * before any scroll event.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * The value 3 is also the fallback when the argument is missing, and it alone enables Ask
     * mode, recycler setup, the progress row and the initial data request.
     */
    private var askChatIconEvent: Int = 3
    /**
     * Registered as a field initializer, which places it before the fragment is created, as the
     * Activity Result API requires; results go to onSpeechResult.
     */
    private val speechLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSpeechResult(result)
        }
    /**
     * Assigned only in setupRecycler, which runs only for event 3; every method that touches the
     * adapter depends on that having happened.
     */
    private lateinit var askAndSchedulerAdapter: ChatMessageAdapter
    private lateinit var binding: ChatScreenBinding
    private var viewModel: GenericViewModel? = null
    /**
     * Handed to the adapter by reference through getShownPositions, and add never checks for
     * duplicates.
     */
    private val shownPositions = ArrayList<Int>()
    private val clickedPositions = ArrayList<Int>()
    private var animationCompleted = false

    private var isBottomSheet: Boolean = false
    private var closeListener: AskKardiaCloseButtonClickedListener? = null
    /**
     * Set when an initial response carries metadata with an empty question string, and cleared
     * once the pending query has been sent.
     */
    private var autoSendPending = false

    // Ensures the initial data is requested only once
    private var hasRequestedInitialData = false

    companion object {
        private val ASK_QUERY_KEY: String = "ask_kardia_query"
        private val FROM_SOURCE_KEY: String = "from_source"

        // Source value marking a launch from the bottom sheet
        private val BOTTOM_SHEET_SOURCE: String = "bottomSheet"

        fun getAskQueryKey(): String {
            return ASK_QUERY_KEY
        }

        fun getBottomSheetSource(): String {
            return BOTTOM_SHEET_SOURCE
        }

        private var defaultAskMode: ChatMode = ChatMode.Ask

        /**
         * Puts no query in the bundle, so runPendingQuery finds null and sends nothing for
         * instances built here.
         */
        fun newInstance(askEvent: Int, fromSource: String?): AskKardiaFragment {
            val fragment = AskKardiaFragment()
            val args = Bundle()
            args.putInt("ask_chat_icon_clicked", askEvent)
            args.putString(FROM_SOURCE_KEY, fromSource)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Same arguments as newInstance plus the query text, which runPendingQuery sends later.
         */
        fun newInstanceWithQuery(
            askEvent: Int, fromSource: String?, askQuery: String
        ): AskKardiaFragment {
            val fragment = AskKardiaFragment()
            val args = Bundle()
            args.putInt("ask_chat_icon_clicked", askEvent)
            args.putString(FROM_SOURCE_KEY, fromSource)
            args.putString(getAskQueryKey(), askQuery)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Only the parent fragment is checked; when the host is an activity or the parent lacks the
     * interface, closeListener stays null and the safe-call in closeFragment does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Try to find the parent
        val parent = this.getParentFragment()
        if (parent is AskKardiaCloseButtonClickedListener) {
            closeListener = parent
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ChatScreenBinding.inflate(inflater, container, false)

        arguments?.let {
            askChatIconEvent =
                it.getInt("ask_chat_icon_clicked", 3)
        }

        // Check if we are launched from the BottomSheet
        arguments?.let {
            // A missing source yields null, which never equals the bottom sheet value, so such
            // launches count as full-screen.
            val source = it.getString(FROM_SOURCE_KEY, null)
            isBottomSheet = getBottomSheetSource() == source
        }

        return binding.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onCreateView is now guaranteed to be finished, so binding is safe.
        layoutManager = LinearLayoutManager(requireContext())
        // Scoped to the fragment, not the view, so the same ViewModel is reused when the view is
        // recreated, while observers are tied to viewLifecycleOwner and are registered again.
        viewModel = ViewModelProvider(this)[GenericViewModel::class.java]

        binding.messageInput.setFocusable(true)
        // Writes the shared mode fields read elsewhere; other event values leave whatever mode was
        // set before.
        if (askChatIconEvent == 3) {
            ChatBotActivity.mode = ChatMode.Ask
            ChatModeState.currentMode = "ask_mode"
        }

        binding.messageInput.setHint(hintText)

        // On idle, the bar shows when the first visible row is not past the last completely
        // visible row. Example: total 10, first 4, last 7 gives VISIBLE. If one tall row fills the
        // screen, last is -1 (NO_POSITION) while first is 0 or more, so the bar goes GONE.
        binding.messageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val visible = layoutManager!!.findFirstVisibleItemPosition()
                val total = layoutManager!!.itemCount
                val lastPosition = layoutManager!!.findLastCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (total > lastPosition) {
                        if (visible <= lastPosition) {
                            binding.inputBar.visibility = View.VISIBLE
                        } else {
                            binding.inputBar.visibility = View.GONE
                        }
                    } else {
                        binding.inputBar.visibility = View.GONE
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        binding.emptyIcon.setOnClickListener(object : ClickListener() {
            public override fun doClick(view: View) {
                // Targets messages.size, one past the last message index, to reach the very end of
                // the list.
                binding.messageList.smoothScrollToPosition(
                    askAndSchedulerAdapter.messages.size
                )
                binding.inputBar.visibility = View.GONE
            }
        })


        if (askChatIconEvent == 3) {
            binding.subtitleText.visibility = View.VISIBLE
            setupRecycler()
        }

        // Must follow setupRecycler because it adds a row to the adapter, and observeViewModel
        // must follow too, since its observers call handleResponse, which writes to that adapter.
        showProgress()
        observeViewModel()

        // CLOSE BUTTON LOGIC
        binding.iconImage.setOnClickListener { v: View? ->
            viewModel?.reset()
            closeFragment()
        }
    }

    /**
     * Answer responses are appended and re-enable sending. Feedback responses instead replace the
     * existing row at response.position and redraw the whole list. An out-of-range position fails
     * in the list assignment.
     */
    private fun handleResponse(response: AskMessageSendAndReceiveResponse) {
        if (!response.isFeedBackResponse) {
            askAndSchedulerAdapter.addResponse(response)
            binding.messageList.smoothScrollToPosition(
                askAndSchedulerAdapter.messages.size
            )
            binding.sendButton.visibility = View.VISIBLE
            binding.uploadProgress.visibility = View.GONE
            if (response.agreementCompleted != null
                && response.agreementCompleted == true
            ) {
                AppPreferencesActivity.setAskAgreementCompleted()
                binding.actionBar.visibility = View.VISIBLE
            }
            // Also covers the case where the flag was saved by an earlier session and this
            // response does not carry agreementCompleted.
            if (AppPreferencesActivity.isAskAgreementCompleted()) {
                binding.actionBar.visibility = View.VISIBLE
            }
        } else {
            val mContext = AliveECGApp.getInstance().applicationContext
            Toast.makeText(mContext, getString(R.string.feedback_submitted), Toast.LENGTH_SHORT)
                .show()
            val p = response.position
            if (p != null) {
                val position = p.toInt()
                askAndSchedulerAdapter.messages[position] = response
                askAndSchedulerAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Only a non-empty saved hint is used; null or "" falls back to the string resource.
     */
    private val hintText: String
        get() {
            var hint = AppPreferencesActivity.getAskKardiaHint()
            if (hint == null || hint.isEmpty()) {
                hint = getString(R.string.ask_kardia_default_hint)
            }
            return hint!!
        }

    private fun triggerEmberCampaign() {
        // A null flag counts as disabled because only an explicit true passes.
        if (UserProfile.load().emberCampaignEnabled == true) {

            viewModel?.loadEmberCampaignData("Ask")
        }
    }

    private fun setupRecycler() {
        val activity = requireActivity()
        // Initialize the adapter
        askAndSchedulerAdapter = ChatMessageAdapter(activity, this, binding.messageList, this, this)
        binding.messageList.setLayoutManager(layoutManager)
        binding.messageList.setAdapter(askAndSchedulerAdapter)

        setupSendButton()

        // Setup observer for incoming messages
        if (viewModel != null) {
            // Each campaign delivered by emberCampaign adds a carousel row. A null value fails
            // the non-null assertion.
            val messagesLiveData = viewModel?.emberCampaign
            if (messagesLiveData != null) {
                messagesLiveData.observe(viewLifecycleOwner
                ) { messageResponse: AskMessageSendAndReceiveResponse? ->
                    askAndSchedulerAdapter.setEmberCampaignData(
                        messageResponse!!
                    )
                }
            }
        }
    }

    private fun sendQuery(query: String) {
        sendMessage(query)
    }

    /**
     * Reads the query stored by newInstanceWithQuery; instances from newInstance get null and
     * nothing is sent.
     */
    private fun runPendingQuery() {
        val query = arguments?.getString(ASK_QUERY_KEY, null)
        if (query != null) {
            sendQuery(query)
        }
    }

    private fun setupSendButton() {
        binding.sendButton.setOnClickListener { v -> onSendClicked(v) }
    }

    /**
     * Offline, only a toast appears and the typed text stays in the field. Online, the keyboard is
     * hidden and the text is trimmed, so "  hi  " sends "hi". Blank text is not sent, and the
     * field is not cleared.
     */
    private fun onSendClicked(v: View?) {
        if (AliveECGApp.isNetworkValidated()) {
            val text = binding.messageInput.getText()
            var message = if (text == null) "" else text.toString().trim()
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                binding.messageInput.getWindowToken(), 0
            )
            if (!message.isBlank()) {
                binding.messageInput.setText("")
                sendMessage(message)
            }
            binding.messageInput.clearFocus()
        } else {
            Toast.makeText(requireContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Only the first entry of EXTRA_RESULTS, the recognizer's top candidate, is sent; cancelled or
     * failed recognition sends nothing.
     */
    private fun onSpeechResult(result: ActivityResult?) {
        if (result!!.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val arrayList = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (arrayList != null) {
                sendMessage(arrayList[0])
            }
        }
    }

    /**
     * Only redraws every row, and nothing here changes the scroll position.
     */
    private fun scrollToBottom() {
        askAndSchedulerAdapter.notifyDataSetChanged()
    }

    private fun observeViewModel() {
        // The flag is a fragment field, so a view recreated from the back stack does not request
        // Ask mode again; a freshly constructed fragment does.
        if (askChatIconEvent == 3 && !hasRequestedInitialData) {
            viewModel?.setAskMode()
            hasRequestedInitialData = true
        }
        // 1. Observe initial responses
        if (viewModel != null) {
            // Delivers the opening response, and it also sets the pending flag, updates the hint
            // and may start the campaign load.
            val initialResponseLiveData = viewModel?.askResponse
            if (initialResponseLiveData != null) {
                initialResponseLiveData.observe(viewLifecycleOwner,
                    Observer { askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse? ->
                        handleResponse(
                            askMessageSendAndReceiveResponse!!
                        )

                        val askResponseMetadata = askMessageSendAndReceiveResponse.askResponseMetadata
                        if (askResponseMetadata != null) {
                            val question = askResponseMetadata.question
                            // An empty question string, not a null one, is what marks the preset
                            // query as pending.
                            if (question != null && question.isEmpty()) {

                                autoSendPending = true
                            }
                        }
                        askMessageSendAndReceiveResponse.askKardiaHint?.let { setHint(it) }

                        // Outside the bottom sheet, trigger the campaign once the agreement is completed
                        if (!isBottomSheet && askMessageSendAndReceiveResponse.agreementCompleted == true) {

                            // Only while no campaign carousel is shown yet
                            if (!askAndSchedulerAdapter.hasEmberCampaign()) {
                                triggerEmberCampaign()
                            }
                        }
                    })
            }
        }
        // 2. Observe ask responses
        if (viewModel != null) {
            // Responses to sendRestAskMessage arrive here and share handleResponse with the
            // initial responses.
            val instantResponseLiveData = viewModel?.sendMessageResponse
            if (instantResponseLiveData != null) {
                instantResponseLiveData.observe(viewLifecycleOwner,
                    Observer { askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse? ->
                        handleResponse(
                            askMessageSendAndReceiveResponse!!
                        )
                    })
            }
        }
    }

    /**
     * An empty hint is not stored, so the field falls back to the previously saved hint or the
     * default.
     */
    private fun setHint(askKardiaHint: String) {
        if (askKardiaHint.length > 0) {
            AppPreferencesActivity.setAskKardiaHint(askKardiaHint)
        }
        binding.messageInput.setHint(hintText)
    }

    /**
     * In bottom sheet mode without a listener, nothing closes.
     */
    fun closeFragment() {
        if (isBottomSheet) {
            // If we are in the Bottom Sheet, tell the parent to close the sheet
            closeListener?.onCloseRequested()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Forwards to the ViewModel; when a feedback response comes back, handleResponse replaces the
     * row at its position.
     */
    public override fun onCreateFeedback(
        createFeedback: CreateFeedback,
        position: Int,
        askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse
    ) {
        viewModel?.createFeedback(
            createFeedback,
            position,
            askMessageSendAndReceiveResponse
        )
    }

    /**
     * A summary already held in the LiveData is returned at once. Otherwise, a load starts when
     * url is non-null, and a one-shot observer waits for the next value. With a null url and no
     * cached value, the listener is called only if something else later sets the summary.
     */
    public override fun onSegmentAction(
        url: String?, listener: KardiaChatAdapter.SummaryHolder.SummaryListener
    ) {
        val viewModel = viewModel ?: return

        val summaryLiveData = viewModel.kardiaSummary

        // case 1 : If summary already fetched -> use it
        val existingSummary = summaryLiveData.value
        if (existingSummary != null) {
            listener.onSummaryLoaded(existingSummary)
            return
        }

        // case 2 : Otherwise request it and wait for the result
        if (url != null) {
            viewModel.loadKardiaSummary(url)
        }

        // The owner is the view lifecycle, and the observer removes itself after the first
        // value, so it stays registered at most until that value or the view is destroyed.
        summaryLiveData.observe(viewLifecycleOwner, object : Observer<KardiaIntelligenceSummary?> {
            override fun onChanged(summary: KardiaIntelligenceSummary?) {
                summaryLiveData.removeObserver(this)
                listener.onSummaryLoaded(summary)
            }
        })
    }

    public override fun addClickedPosition(position: Int) {
        clickedPositions.add(position)
    }

    public override fun getClickedPositions(): ArrayList<Int> {
        return clickedPositions
    }

    /**
     * Adds a placeholder row with a progress bar before the request, and hides the send button
     * until handleResponse shows it again.
     */
    fun sendMessage(messageToSend: String) {
        val response = AskMessageSendAndReceiveResponse()
        response.isShowProgressBar = true
        response.isReceivedMessage = false
        response.sentMessage = messageToSend
        askAndSchedulerAdapter.addResponse(response)
        binding.messageList.smoothScrollToPosition(
            askAndSchedulerAdapter.messages.size
        )

        val askRequest = AskRequest(messageToSend)
        binding.sendButton.visibility = View.GONE
        binding.uploadProgress.visibility = View.VISIBLE
        viewModel?.sendRestAskMessage(askRequest)
    }

    public override fun onStartRequested() {
    }

    /**
     * The server receives messageToSend while the row shows messagetoDisplay, and the row is
     * flagged isFromBackGround so the adapter can tell it apart.
     */
    public override fun sendBackgroundMessage(messageToSend: String, messagetoDisplay: String, isCustom: Boolean) {
        binding.sendButton.visibility = View.GONE
        binding.uploadProgress.visibility = View.VISIBLE

        val response = AskMessageSendAndReceiveResponse()
        response.isReceivedMessage = false
        response.isShowProgressBar = true
        response.isFromBackGround = true
        response.sentMessage = messagetoDisplay

        askAndSchedulerAdapter.addResponse(response)
        binding.messageList.smoothScrollToPosition(
            askAndSchedulerAdapter.messages.size
        )
        val askRequest = AskRequest(messageToSend)
        viewModel?.sendRestAskMessage(askRequest)
    }

    /**
     * Each true posts a full redraw. A pending query is sent one second later in lifecycleScope,
     * which follows the fragment rather than its view and is cancelled when the fragment is
     * destroyed.
     */
    public override fun setAnimationCompleted(value: Boolean) {
        animationCompleted = value
        if (animationCompleted) {
            binding.messageList.post { this.scrollToBottom() }
        }

        if (animationCompleted && autoSendPending) {
            Logger2.log("Checking to load user clicked AskQuery Pill")
            lifecycleScope.launch {
                delay(1000)
                runPendingQuery()
                autoSendPending = false
            }
        }
    }

    /**
     * Adds the placeholder row shown while the initial response loads, only for event 3 where the
     * adapter exists.
     */
    fun showProgress() {
        if (askChatIconEvent == 3) {
            val response = AskMessageSendAndReceiveResponse()
            response.isShowProgressBar = true
            askAndSchedulerAdapter.addResponse(response)
            binding.messageList.smoothScrollToPosition(
                askAndSchedulerAdapter.messages.size
            )
        }
    }

    public override fun onUpdateFeedback(
        updateFeedback: UpdateFeedback,
        position: Int,
        askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse
    ) {
        viewModel?.updateFeedback(
            updateFeedback,
            position,
            askMessageSendAndReceiveResponse
        )
    }

    /**
     * Scrolls only when the last completely visible row is before the final item. Example:
     * itemCount 12, last visible 9 scrolls; last visible 11 does nothing. Any exception, such as a
     * null layout manager failing the assertion, is logged instead of thrown.
     */
    public override fun scrollToLastMessage() {
        try {
            val manager = binding.messageList.getLayoutManager() as LinearLayoutManager?
            var mLastPosition = manager!!.findLastCompletelyVisibleItemPosition()
            if (mLastPosition < askAndSchedulerAdapter.itemCount - 1) {
                binding.messageList.smoothScrollToPosition(
                    askAndSchedulerAdapter.itemCount
                )
            }
        } catch (e: Exception) {
            Logger2.e(e)
        }
    }

    public override fun getShownPositions(): ArrayList<Int> {
        return shownPositions
    }

    public override fun onResponseReceived(each: ResponseMessage?) {
    }

    override fun onNotificationDismissed(notificationId: String) {
        viewModel?.updateNotificationReadStatus(notificationId)
    }

    public override fun isAnimationCompleted(): Boolean {
        return animationCompleted
    }

    // Feedback is sent to the server at once, so its icons are offered only while online.
    override fun isFeedbackEnabled(): Boolean {
        return AliveECGApp.isNetworkValidated()
    }

    public override fun onChipsShown() {
    }

    public override fun onTourClicked() {
    }

    public override fun onResponseDisplayed(each: ResponseMessage, buttonActionLink: String?) {
        // For the ok link, the follow-up comes from the article, then from the image card, which
        // wins when present. Example: an article with both values plus an image card with an
        // action but a null campaign leaves the campaign null, so no promo request is made.
        if (buttonActionLink == "kardia://ok") {
            val article = each.article
            val imageCard = each.imageCard

            var mActionType: String? = null
            var mPropertyValue: String? = null

            // Take the follow-up from the article if it exists
            if (article != null) {
                mActionType = article!!.followUpAction
                mPropertyValue = article!!.followUpCampaign
            }
            // Override if imageCard exists
            if (imageCard != null) {
                mActionType = imageCard!!.followUpAction
                mPropertyValue = imageCard!!.followUpCampaign
            }
            val activity = activity
            // A promo request is made only when the host activity implements PromoCallback and
            // both values are non-null.
            if (activity is PromoCallback && mActionType != null && mPropertyValue != null) {
                val request = PromoRegistrationRequest(mActionType, mPropertyValue)
                activity.onPromoAccepted(request)
            }
        } else if (buttonActionLink != null) {
            DeeplinkRouter.handleUrl(
                buttonActionLink,
                requireActivity()
            )
        }
    }

    public override fun addShownPosition(position: Int) {
        shownPositions.add(position)
    }

    public override fun logCampaignEvent(
        event: String?,
        notificationId: String?,
        campaignId: String?,
        campaignName: String?,
        module: String?,
        contentType: String?,
        segmentId: String?
    ) {
        // Forwards every field unchanged, with null for the last tracker argument.
        AnalyticsTracker.trackEmberNotification(
            event,
            notificationId,
            campaignId,
            campaignName,
            module,
            contentType,
            segmentId,
            null
        )
    }

    override fun onMessageAction(
        responseMessage: ResponseMessage?,
        deeplink: String?
    ) {
        // A null message fails the non-null assertion before routing.
        onResponseDisplayed(responseMessage!!, deeplink)
    }
}
