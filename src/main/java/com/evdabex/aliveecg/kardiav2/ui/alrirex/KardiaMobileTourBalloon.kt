/*
 * Builds the content view for one step of a guided tour shown inside a Balloon popup, inflating
 * its layout into itself on construction. The owner assigns balloon, sets the text properties and
 * photo, wires the close, next and negative buttons, and calls updateProgress for each step. The
 * next and negative handlers dismiss balloon only while it is non-null and showing. The close
 * handler runs the caller's listener and then the stored onCloseAction. updateProgress and
 * setNegativeAction both set the primary button's enabled state, so the later call decides it.
 */
package com.evdabex.aliveecg.kardiav2.ui.alrirex

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import analytics.ViewUtils
import app.ui.binding2.DraweeProgressBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.skydoves.balloon.Balloon

class KardiaMobileTourBalloon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleRes) {
    /**
     * Inflated with attachToParent set to true, so the layout's views are children of this
     * FrameLayout from construction on.
     */
    val binding = DraweeProgressBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Popup hosting this view. The caller must assign it, because the button handlers skip
     * dismissal while it is null.
     */
    var balloon: Balloon? = null
    private var onCloseAction: (() -> Unit)? = null

    var descriptor: CharSequence? = null
        set(value) {
            field = value
            binding.titleText.text = value
        }

    /**
     * Written to messageText, after which ViewUtils adjusts that view's minimum line count from
     * the text length.
     */
    var title: CharSequence? = null
        set(value) {
            field = value
            binding.messageText.text = value
            ViewUtils.setMinLinesByLength(binding.messageText)
        }

    var message: CharSequence? = null
        set(value) {
            field = value
            binding.subtitleText.text = value
            // Null or empty text hides the subtitle with GONE, and any other text shows it again.
            binding.subtitleText.visibility = if (value.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            ViewUtils.limitLinesForLongText(binding.subtitleText)
        }

    /**
     * Only the handler built in setCloseAction invokes this, after that handler's own listener.
     */
    fun setOnCloseAction(action: (() -> Unit)?) {
        onCloseAction = action
    }

    fun setNextAction(dismissOnNext: Boolean, listener: OnClickListener?) {
        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                listener?.onClick(v)
                // Closes the balloon only when dismissOnNext is set and balloon?.isShowing is true,
                // after the listener has run.
                if (balloon?.isShowing == true && dismissOnNext) {
                    balloon?.dismiss()
                }
            }
        })
    }

    fun updateProgress(currentStep: Int, maxStep: Int) {
        binding.statusText.text = context.getString(StringResources.tourStepCounter, currentStep, maxStep)
        // The max is the larger of the two values, so progress never exceeds it. For example, step
        // 1 of 3 gives max 3 and progress 1. Step 4 of 3 gives max 4, a full bar and no done icon,
        // because 4 is not 3.
        binding.progress.max = if (maxStep > currentStep) {
            maxStep
        } else {
            currentStep
        }
        binding.progress.progress = currentStep

        // The primary button is disabled on step 1. This overrides setNegativeAction when
        // updateProgress runs after it.
        binding.primaryButton.setEnabled(currentStep != 1)

        if (currentStep == maxStep) {
            binding.secondaryButton.setIconResource(DrawableResources.tourDoneIcon)
        }
    }

    /**
     * A null resource returns early, leaving the photo and its visibility as they were.
     */
    fun setIllustration(drawableRes: Int?) {
        drawableRes?.let {
            binding.photo.setActualImageResource(it)
            binding.photo.visibility = View.VISIBLE
            ViewUtils.setImageHeightPercent(binding.photo, .45f)
        }
    }

    /**
     * Replaces any earlier close listener. Nothing in this handler dismisses balloon.
     */
    fun setCloseAction(onClickListener: OnClickListener) {
        binding.closeButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                onClickListener.onClick(v)
                onCloseAction?.invoke()
            }
        })
    }

    fun setNegativeAction(onClickListener: OnClickListener?) {
        // The primary button is enabled only when a listener is given. A click runs the listener
        // and then dismisses balloon if it is showing.
        binding.primaryButton.isEnabled = onClickListener != null
        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                onClickListener?.onClick(v)
                if (balloon?.isShowing == true) {
                    balloon?.dismiss()
                }
            }
        })
    }
}
