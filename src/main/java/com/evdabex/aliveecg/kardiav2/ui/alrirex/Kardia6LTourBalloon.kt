/*
 * Builds the content view for one step of a guided tour shown inside a Balloon popup, inflating
 * its layout into itself on construction. The owner assigns balloon, sets the text properties and
 * illustration, wires the close, next and negative buttons, and then calls updateProgress for each
 * step. The next and negative handlers dismiss balloon only while it is non-null and showing. The
 * close handler runs the caller's listener and then the stored onCloseAction. updateProgress and
 * setNegativeAction both set the primary button's enabled state, so whichever is called later
 * decides it.
 */
package com.evdabex.aliveecg.kardiav2.ui.alrirex

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import analytics.ViewUtils
import app.ui.binding2.ProgressCardBinding2
import app.util2.ClickListener
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.skydoves.balloon.Balloon

class Kardia6LTourBalloon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleRes) {
    /**
     * Inflated with attachToParent set to true, so the layout's views are children of this
     * FrameLayout from construction on.
     */
    val binding = ProgressCardBinding2.inflate(LayoutInflater.from(context), this, true)
    /**
     * Popup this view is shown in. The caller must assign it, because the button handlers skip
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
     * Written to detailTextTwo, after which ViewUtils adjusts that view's minimum line count from
     * the text length.
     */
    var title: CharSequence? = null
        set(value) {
            field = value
            binding.detailTextTwo.text = value
            ViewUtils.setMinLinesByLength(binding.detailTextTwo)
        }

    var message: CharSequence? = null
        set(value) {
            field = value
            binding.subtitleText.text = value
            // Null or empty text hides the subtitle with GONE so it takes no space, and any other
            // text shows it again.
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
        binding.tertiaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                listener?.onClick(v)
                // Closes the balloon only when dismissOnNext is set and balloon?.isShowing is true. The
                // listener always runs first.
                if (balloon?.isShowing == true && dismissOnNext) {
                    balloon?.dismiss()
                }
            }
        })
    }

    fun updateProgress(currentStep: Int, maxStep: Int) {
        binding.detailTextOne.text = context.getString(StringResources.tourStepCounter, currentStep, maxStep)
        // The max is the larger of the two values, so progress never exceeds it. For example, step
        // 3 of 5 gives max 5 and progress 3. Step 6 of 5 gives max 6 and a full bar, but no done
        // icon, because 6 is not 5.
        binding.progressIndicator.max = if (maxStep > currentStep) {
            maxStep
        } else {
            currentStep
        }
        binding.progressIndicator.progress = currentStep

        // Step 1 has no earlier step, so the primary button is disabled there. This overrides
        // setNegativeAction if it runs after that call.
        binding.primaryButton.setEnabled(currentStep != 1)

        if (currentStep == maxStep) {
            binding.tertiaryButton.setIconResource(DrawableResources.tourDoneIcon)
        }
    }

    /**
     * A null resource returns without touching the image, so its current visibility is kept.
     */
    fun setIllustration(drawableRes: Int?) {
        drawableRes?.let {
            binding.avatarImage.setActualImageResource(it)
            binding.avatarImage.visibility = View.VISIBLE
            ViewUtils.setImageHeightPercent(binding.avatarImage, .45f)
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

    /**
     * The primary button is enabled only when a listener is given. A click runs that listener
     * first and then dismisses balloon if it is showing.
     */
    fun setNegativeAction(onClickListener: OnClickListener?) {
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
