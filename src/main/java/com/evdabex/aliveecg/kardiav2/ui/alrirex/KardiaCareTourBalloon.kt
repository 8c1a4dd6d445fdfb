/*
 * Builds the content view for one step of a guided tour shown inside a Balloon popup, inflating
 * its layout into itself on construction. The owner assigns balloon, sets the three text
 * properties, wires the close, next and negative icons, and calls updateProgress for each step.
 * The next and negative handlers dismiss balloon only while it is non-null and showing. The close
 * handler runs the caller's listener and then the stored onCloseAction. On the last step the next
 * icon swaps to a done image with its own tint.
 */
package com.evdabex.aliveecg.kardiav2.ui.alrirex

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ui.binding2.ProgressRowBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.DrawableResources
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.skydoves.balloon.Balloon

class KardiaCareTourBalloon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleRes) {
    /**
     * Inflated with attachToParent set to true, so the row's views are children of this
     * FrameLayout from construction on.
     */
    val binding = ProgressRowBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Popup hosting this view. It must be assigned by the caller, or the dismiss steps in the icon
     * handlers do nothing.
     */
    var balloon: Balloon? = null
    private var onCloseAction: (() -> Unit)? = null

    var descriptor: CharSequence? = null
        set(value) {
            field = value
            binding.titleText.text = value
        }

    var title: CharSequence? = null
        set(value) {
            field = value
            binding.actionText.text = value
        }

    var message: CharSequence? = null
        set(value) {
            field = value
            binding.subtitleText.text = value
            // Null or empty text collapses the subtitle with GONE, and any other text makes it
            // visible again.
            binding.subtitleText.visibility = if (value.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

    /**
     * Invoked only from the close handler built in setCloseAction, after that handler's listener.
     */
    fun setOnCloseAction(action: (() -> Unit)?) {
        onCloseAction = action
    }

    fun setNextAction(dismissOnNext: Boolean, listener: OnClickListener?) {
        binding.iconTwo.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                listener?.onClick(v)
                // The listener always runs first. The balloon is closed only when dismissOnNext is
                // set and balloon?.isShowing is true.
                if (balloon?.isShowing == true && dismissOnNext) {
                    balloon?.dismiss()
                }
            }
        })
    }

    fun updateProgress(currentStep: Int, maxStep: Int) {
        binding.messageText.text = context.getString(StringResources.tourStepCounter, currentStep, maxStep)
        // The max is the larger of the two values, so progress never exceeds it. For example, step
        // 2 of 4 gives max 4 and progress 2. Step 5 of 4 gives max 5, a full bar and no done
        // image, because 5 is not 4.
        binding.progressBar.max = if (maxStep > currentStep) {
            maxStep
        } else {
            currentStep
        }
        binding.progressBar.progress = currentStep

        if (currentStep == maxStep) {
            binding.iconTwo.setImageResource(DrawableResources.tourDoneImage)
            // The tint color is resolved through the application context rather than this view's
            // context.
            binding.iconTwo.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(AliveECGApp.getAppContext(), StringIds.tourDoneTint)
            )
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
        // iconOne is enabled only when a listener is given. Its click runs the listener and then
        // dismisses balloon if it is showing.
        binding.iconOne.isEnabled = onClickListener != null
        binding.iconOne.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                onClickListener?.onClick(v)
                if (balloon?.isShowing == true) {
                    balloon?.dismiss()
                }
            }
        })
    }
}
