/*
 * Collects thumbs-up or thumbs-down feedback and optional text for one Ask Kardia answer, then
 * hands it to a MessageSendListener. create passes in the listener, list position, response,
 * feedback type and current status. onCreateView marks the current status and lets the two thumb
 * icons switch feedbackStatus. The action button builds a CreateFeedback or UpdateFeedback from
 * the response's question and answer. The sheet dismisses itself after the action button, on the
 * arrow icon, or at once when it has no listener.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.ui

import app.resources3.ResourceCompat
import app.ui.binding2.TextInputFormBinding
import app.util2.ClickListener

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import app.attrs.DrawableIds
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CreateFeedback
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.UpdateFeedback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import chat.MessageSendListener
import logging.Logger2

/**
 * The defaults give the no-argument constructor that the system re-creates the sheet with (after a
 * turn of the screen); such a sheet has lost its listener and response, and closes in onCreate.
 */
class AskKardiaFeedbackSheet(
    private val messageSendListener: MessageSendListener? = null,
    private val pos: Int = 0,
    private var feedbackType: String? = null,
    private var askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse = AskMessageSendAndReceiveResponse(),
    private var feedbackStatus: String = ""
    ) : BottomSheetDialogFragment() {
    /**
     * Nullable because it is set only in onCreateView, and every use goes through safe calls.
     */
    private var binding: TextInputFormBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, ThemeStyleIds.bottomSheetTheme)
        // Handles the no-argument re-creation: without a listener nothing could be sent, so the
        // sheet closes instead of showing.
        if (messageSendListener == null) dismissAllowingStateLoss()
    }

     override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         binding = TextInputFormBinding.inflate(inflater,container,false)
        binding?.actionButton?.isEnabled = true
        // The counter starts at zero and charCountWatcher keeps it in step; it only reports the
        // length.
        binding?.message?.text = "0/500"
        binding?.inputField?.addTextChangedListener(charCountWatcher)
        // shows the feedback already given
        if(feedbackStatus.equals("THUMBS_UP")){
            binding?.closeIcon?.setImageDrawable(ResourceCompat.getDrawable(requireContext(), DrawableIds.thumbsUpActive))

        }else if(feedbackStatus.equals("THUMBS_DOWN")){
            binding?.icon?.setImageDrawable(ResourceCompat.getDrawable(requireContext(), DrawableIds.thumbsDownActive))

        }
        // Each thumb click sets feedbackStatus and swaps both images, so exactly one thumb shows
        // as active.
        binding?.icon?.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                Logger2.tree.log("AskKardiaFeedbackBottomFragment Negative Feedback Clicked")
                feedbackStatus = "THUMBS_DOWN"
                binding?.icon?.setImageDrawable(
                    ResourceCompat.getDrawable(
                        requireContext(),
                        DrawableIds.thumbsDownActive
                    )
                )
                binding?.closeIcon?.setImageDrawable(
                    ResourceCompat.getDrawable(
                        requireContext(),
                        DrawableIds.thumbsUpInactive
                    )
                )
            }
        }
        )
        // Closes the sheet without calling the listener, so nothing is sent.
        binding?.arrowIcon?.setOnClickListener( object : ClickListener() {
            override fun doClick(view: View) {
                dismissAllowingStateLoss()
            }
        })
        binding?.closeIcon?.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                Logger2.tree.log("AskKardiaFeedbackBottomFragment Positive Feedback Clicked")
                feedbackStatus = "THUMBS_UP"
                binding?.icon?.setImageDrawable(
                    ResourceCompat.getDrawable(
                        requireContext(),
                        DrawableIds.thumbsDownInactive
                    )
                )
                binding?.closeIcon?.setImageDrawable(
                    ResourceCompat.getDrawable(
                        requireContext(),
                        DrawableIds.thumbsUpActive
                    )
                )
            }
        })
        binding?.actionButton?.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // Case-insensitive prefix test: values such as "create" or "CreateFeedback" take
                // the create branch. A null feedbackType or any other value takes the update
                // branch.
                when(feedbackType?.startsWith("create", true) == true){
                    true ->{
                        Logger2.tree.log("AskKardiaFeedbackBottomFragment Feedback create")
                        // An empty or missing input becomes "", so feedback can be sent with no
                        // text.
                        val message = if (binding?.inputField?.text.isNullOrEmpty()) "" else binding?.inputField?.text.toString()
                        val questionString = askMessageSendAndReceiveResponse.askResponseMetadata?.question?.toString() ?: ""
                        val answerString = askMessageSendAndReceiveResponse.askResponseMetadata?.answer?.toString() ?: ""
                        // feedbackStatus is a non-null String, so the let below always builds a
                        // CreateFeedback. It is built even with "" when no thumb was tapped or
                        // passed in.
                        val feedbackStatusString = feedbackStatus
                        val createFeedback = feedbackStatusString?.let { CreateFeedback(questionString,answerString,message,feedbackStatusString) }
                        createFeedback?.let{
                            Logger2.tree.log("AskKardiaFeedbackBottomFragment createFeedback:${createFeedback}")
                            messageSendListener?.onCreateFeedback(it,pos, askMessageSendAndReceiveResponse) }
                    }
                    else->{
                        Logger2.tree.log("AskKardiaFeedbackBottomFragment Feedback update")
                        val message = if (binding?.inputField?.text.isNullOrEmpty()) "" else binding?.inputField?.text.toString()
                        val questionString = askMessageSendAndReceiveResponse.askResponseMetadata?.question?.toString() ?: ""
                        val answerString = askMessageSendAndReceiveResponse.askResponseMetadata?.answer?.toString() ?: ""
                        val feedbackStatusString = feedbackStatus
                        // Needs the response's feedBackId. When that is null, no UpdateFeedback is
                        // built and the listener is not called, but the sheet still closes.
                        val updateFeedback = feedbackStatusString?.let {askMessageSendAndReceiveResponse.feedBackId?.let { feedBackId -> UpdateFeedback(feedBackId,questionString,answerString,message,feedbackStatusString) }}
                        updateFeedback?.let{
                            Logger2.tree.log("AskKardiaFeedbackBottomFragment updateFeedback:${updateFeedback}")
                            messageSendListener?.onUpdateFeedback(it,pos,askMessageSendAndReceiveResponse)}
                    }
                }
                // Runs after either branch, whether or not anything was sent.
                dismissAllowingStateLoss()
            }
        })
        return binding?.root
    }

    private val charCountWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Shows the current length against 500; for example, typing "hello" gives "5/500".
            binding?.message?.text = "${s.length}/500"
        }

        override fun afterTextChanged(s: Editable) {}
    }

    companion object {
        fun create(messageSendListener: MessageSendListener,
                   pos: Int,
                   askMessageSendAndReceiveResponse:AskMessageSendAndReceiveResponse,
                   feedbackType: String,
                   feedbackStatus: String):AskKardiaFeedbackSheet {
            // Passes arguments in constructor order, which puts feedbackType before the response,
            // unlike this method's parameter order.
            return AskKardiaFeedbackSheet(messageSendListener,pos,feedbackType,askMessageSendAndReceiveResponse,feedbackStatus)
        }
    }
}
