/*
 * Renders one chat response group as a vertical list of child views, one per ResponseMessage.
 * bindMessages clears the layout and picks a child for each item: plain text with a typewriter
 * animation and feedback thumbs, an image card with optional buttons, or a styled title, link and
 * footer block. The typewriter runs only once per group because the MessageSendListener keeps a
 * set of shown positions keyed by pos, so binding the same group again renders the text at once.
 * Thumb taps go to onThumbsUpClicked or onThumbsDownClicked, which open a feedback sheet on the
 * given FragmentManager in create or update mode.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.ui

import io.noties.markwon.Markwon
import app.markdown.StrikethroughPlugin
import io.noties.markwon.linkify.LinkifyPlugin
import browser.BrowserLauncher
import app.resources3.ResourceCompat
import logging.Logger2
import k1.ImageCardView
import chat.MessageSendListener
import com.evdabex.telecommunication.ColorIds
import android.content.Context
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.StyledContent
import com.bumptech.glide.Glide

class AskChatMultipleMessageGroupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Clickable span that passes the StyledContent's extra string, parsed as a Uri, to
     * BrowserLauncher with the supplied FragmentManager.
     */
    private inner class LinkSpan(
        private val fragmentManager: FragmentManager,
        private val content: StyledContent
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            BrowserLauncher.openUrl(fragmentManager, Uri.parse(content.extra))
        }

        /**
         * Keeps ClickableSpan's default link drawing and then forces an underline on top of it.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
        }
    }

    interface GroupListener {}

    var listener: GroupListener?
        get() = null
        set(value) { }

    /**
     * Rebuilds the group from list. pos is the group's position, shared by every item in this
     * call, and keys both the animation state and the feedback sheet. size is passed to the
     * typewriter and to image button cards. An item adds no view if it has non-empty content but
     * is neither PlainText nor has an image card. It also adds none if it has empty content, no
     * image card and a null styled list.
     */
    fun bindMessages(
        list: List<ResponseMessage>,
        pos: Int,
        askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse,
        messageSendListener: MessageSendListener,
        fragmentManager: FragmentManager,
        size: Int
    ) {

        Logger2.log("askMessageSendAndReceiveResponse:%s", askMessageSendAndReceiveResponse)
        // Children are cleared first so a reused view holds nothing from an earlier bind.
        removeAllViews()
        var listIndex = 0
        for (dataItem in list) {
            // Incremented before use, so the list's first item sees 1. For a three-item list, only
            // the item at index 0 has listIndex == 1.
            ++listIndex
            val layoutInflater =
                LayoutInflater.from(context)
            val cType = dataItem?.contentType
            val content = dataItem?.content
            // Non-empty content or an image card routes to the text or image branch; only items
            // with neither fall through to the styled content list.
            if (!content.isNullOrEmpty() || dataItem?.imageResponseCard != null) {
                // ignoreCase is true, so "plaintext" also matches; a null contentType never
                // matches.
                if (cType.equals("PlainText", true)) {
                    val inflate = layoutInflater.inflate(
                        LayoutIds2.askPlainTextMessage, this, false
                    )
                    inflate.tag = dataItem
                    val typewriter = inflate.findViewById<Typewriter>(ResourceIds.typewriterText)
                    val imageThumbsUp =
                        inflate.findViewById<ImageView>(ResourceIds.thumbsUpImage)
                    val imageThumbsDown =
                        inflate.findViewById<ImageView>(ResourceIds.thumbsDownImage)
                    // Thumbs appear only when the listener enables feedback and the item allows
                    // it. Then feedBackStatus chooses: THUMBS_UP shows only the selected up icon,
                    // THUMBS_DOWN only the selected down icon, and any other value, null included,
                    // shows both default icons.
                    if (messageSendListener.isFeedbackEnabled() && dataItem.isFeedbackAllowed) {
                        if (askMessageSendAndReceiveResponse.feedBackStatus == "THUMBS_UP") {
                            imageThumbsUp.setImageDrawable(
                                ResourceCompat.getDrawable(
                                    context, DrawableResources.thumbsUpSelected
                                )
                            )
                            imageThumbsUp.visibility = VISIBLE
                            imageThumbsDown.visibility = GONE
                        } else if (askMessageSendAndReceiveResponse.feedBackStatus == "THUMBS_DOWN") {
                            imageThumbsDown.setImageDrawable(
                                ResourceCompat.getDrawable(
                                    context,
                                    DrawableResources.thumbsDownSelected
                                )
                            )
                            imageThumbsUp.visibility = GONE
                            imageThumbsDown.visibility = VISIBLE
                        } else {
                            imageThumbsUp.setImageDrawable(
                                ResourceCompat.getDrawable(
                                    context,
                                    DrawableResources.thumbsUpDefault
                                )
                            )
                            imageThumbsDown.setImageDrawable(
                                ResourceCompat.getDrawable(
                                    context,
                                    DrawableResources.thumbsDownDefault
                                )
                            )
                            imageThumbsUp.visibility = VISIBLE
                            imageThumbsDown.visibility = VISIBLE
                        }
                    } else {
                        imageThumbsUp.visibility = GONE
                        imageThumbsDown.visibility = GONE
                    }
                    // Listeners are attached even when the icons are GONE; a GONE view gets no
                    // touches, so they fire only while shown.
                    imageThumbsUp.setOnClickListener { v: View ->
                        onThumbsUpClicked(
                            askMessageSendAndReceiveResponse,
                            messageSendListener,
                            pos,
                            fragmentManager,
                            v
                        )
                    }
                    imageThumbsDown.setOnClickListener { v: View ->
                        onThumbsDownClicked(
                            askMessageSendAndReceiveResponse,
                            messageSendListener,
                            pos,
                            fragmentManager,
                            v
                        )
                    }
                    // The typewriter gets its listener, the group size and a per-character delay
                    // of 10 before any text is set on it.
                    typewriter.setMessageListener(messageSendListener)
                    typewriter.setCount(size)
                    typewriter.setCharacterDelay(10)
                    val profileIcon = inflate.findViewById<ImageView>(ResourceIds.profileIcon)
                    // Only a PlainText row built from the list's first item shows the profile
                    // icon. Later rows use INVISIBLE, which keeps the icon's space in the layout.
                    if (listIndex == 1) {
                        profileIcon.visibility = VISIBLE
                    } else {
                        profileIcon.visibility = INVISIBLE
                    }
                    val text = dataItem?.content
                    // The first PlainText item to reach here records pos and animates. Since every
                    // item in this call shares pos, later PlainText items in the same group skip
                    // the typewriter and go through Markwon. So does any later bind of the group.
                    if (!messageSendListener.getShownPositions().contains(pos)) {
                        messageSendListener.addShownPosition(pos)
                        typewriter.animateText(text, dataItem.typewriter)
                    } else {
                        // Already animated once: render the text directly.
                        val build = Markwon.builder(context)
                            .usePlugin(LinkifyPlugin.create())
                            .usePlugin(LinkifyPlugin.create(7))
                            .usePlugin(LinkifyPlugin.create(2))
                            .usePlugin(StrikethroughPlugin.create())
                            .build()
                        // A null content leaves the typewriter's text as inflated.
                        if (text != null) {
                            build.setMarkdown(typewriter, text)
                        }
                    }
                    typewriter.visibility = VISIBLE
                    addView(inflate)
                } else if (dataItem?.imageResponseCard != null) {
                    // An image card can give an image view, a button card view, both or neither.
                    // This depends on whether imageUrl and the buttons are non-empty, and the
                    // views are added in that order.
                    if (!dataItem.imageResponseCard?.imageUrl.isNullOrEmpty()) {
                        val view = layoutInflater.inflate(
                            LayoutIds2.askImageMessage,
                            this,
                            false
                        )
                        val imageView = view.findViewById<ImageView>(ResourceIds.cardImage)
                        // Glide loads the URL into cardImage asynchronously, so the image may
                        // appear after the view is already added.
                        Glide.with(context)
                            .load(dataItem.imageResponseCard?.imageUrl)
                            .into(imageView)
                        addView(view)
                    }
                    if (!dataItem.imageResponseCard?.getButtons().isNullOrEmpty()) {
                        val imageCardView = ImageCardView(context)
                        // let works on the nullable imageResponseCard read again here; a null card
                        // binds nothing but the empty card view is still added.
                        dataItem.imageResponseCard?.let {
                            imageCardView.bind(
                                it,
                                messageSendListener,
                                pos,
                                size
                            )
                        }
                        imageCardView.tag = dataItem
                        addView(imageCardView)
                    }
                }
            } else {

                // Reached only when content is empty and there is no image card. A null list adds
                // no view, while an empty list adds the layout with none of its texts set.
                val styledContentList = dataItem?.styledContentList
                if (styledContentList != null) {
                    val styledMessageView =
                        layoutInflater.inflate(
                            LayoutIds2.askStyledContentMessage,
                            this,
                            false
                        )
                    styledMessageView.tag = dataItem
                    val reportLinkBuilder = StringBuilder()
                    var i = 0
                    // Item 0 is the title, items 1 and 2 form the link text, item 3 the footer.
                    for (styledContent in styledContentList) {
                        // i++ yields the old value, so the first item matches 0. Items past index
                        // 3 are ignored, and with fewer than three items the link text is never
                        // set.
                        when (i++) {
                            0 -> {
                                val answerToYourQuestionTextView =
                                    styledMessageView.findViewById<TextView>(ResourceIds.styledTitleText)
                                answerToYourQuestionTextView.text = styledContent.text
                            }

                            1 -> {
                                reportLinkBuilder.append(styledContent.text)
                            }

                            2 -> {
                                reportLinkBuilder.append(styledContent.text)
                                val reportLinkTextView =
                                    styledMessageView.findViewById<TextView>(ResourceIds.styledLinkText)
                                val reportLink = SpannableString(reportLinkBuilder.toString())
                                // The span runs from the first match of item 2's text to the end.
                                // For example, "View your " plus "report" gives 16 characters, and
                                // the span covers 10 to 16, so only item 2 is tappable. If item 1
                                // already contains item 2's text, the span starts at that earlier
                                // match.
                                reportLink.setSpan(
                                    LinkSpan(fragmentManager, styledContent),
                                    reportLinkBuilder.indexOf(styledContent.text),
                                    reportLinkBuilder.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                reportLinkTextView.text = reportLink
                                // LinkMovementMethod is what passes taps on to the ClickableSpan;
                                // without it onClick never runs. The highlight color tints the
                                // link while pressed.
                                reportLinkTextView.movementMethod = LinkMovementMethod.getInstance()
                                reportLinkTextView.setHighlightColor(
                                    ContextCompat.getColor(
                                        context, ColorIds.linkHighlight
                                    )
                                )
                            }

                            3 -> {
                                val reportLinkTextView =
                                    styledMessageView.findViewById<TextView>(ResourceIds.styledFooterText)
                                reportLinkTextView.text = styledContent.text
                            }
                        }
                    }
                    addView(styledMessageView)
                }
            }
        }
    }

    /**
     * Picks "update" when the response already has a non-empty feedBackType and "create"
     * otherwise. It then opens AskKardiaFeedbackSheet preset to THUMBS_UP for the group at
     * askLastPos. If create returns null, nothing is shown.
     */
    private fun onThumbsUpClicked(
        askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse,
        messageSendListener: MessageSendListener,
        askLastPos: Int,
        fragmentManager: FragmentManager,
        v: View
    ) {
        var feedbackStatus = "create"
        if (!askMessageSendAndReceiveResponse.feedBackType.isNullOrEmpty()) {
            feedbackStatus = "update"
        }
        val askFeedBackSheet = AskKardiaFeedbackSheet.create(
            messageSendListener,
            askLastPos,
            askMessageSendAndReceiveResponse,
            feedbackStatus,
            "THUMBS_UP"
        )
        // Both thumb handlers show their sheet under the same tag.
        askFeedBackSheet?.show(fragmentManager, "ask_feedback_fragment")
    }

    /**
     * Mirrors onThumbsUpClicked with THUMBS_DOWN. It uses the same create or update rule, so an
     * empty feedBackType still gives "create".
     */
    private fun onThumbsDownClicked(
        askMessageSendAndReceiveResponse: AskMessageSendAndReceiveResponse,
        messageSendListener: MessageSendListener,
        askLastPos: Int,
        fragmentManager: FragmentManager,
        v: View
    ) {
        var feedbackStatus = "create"
        if (!askMessageSendAndReceiveResponse.feedBackType.isNullOrEmpty()) {
            feedbackStatus = "update"
        }
        val askFeedBackSheet = AskKardiaFeedbackSheet.create(
            messageSendListener,
            askLastPos,
            askMessageSendAndReceiveResponse,
            feedbackStatus,
            "THUMBS_DOWN"
        )
        askFeedBackSheet?.show(fragmentManager, "ask_feedback_fragment")
    }
}
