/*
 * Card-style subscription option row that inflates a settings-row binding, fills its texts from
 * XML attributes and tracks selection through a toggle button. Selection comes either from a
 * toggle click, which always checks it and notifies baseListener, or from select/deselect through
 * setItemSelected. Both paths restyle the row through updateButtonStyle, which swaps text color
 * and background and animates card elevation. The redeem checkbox reports each change as an item
 * click, and its panel shows only when redeemKmcEligible is set.
 */
package com.evdabex.commonresources.view

import android.animation.ObjectAnimator
import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.AttrResourceIds
import com.evdabex.aliveecg.DrawableResources
import app.attrs.StringIds
import com.evdabex.aliveecg.UserProfile
import app.ui.binding2.SettingsRowBinding
import theme.ThemeColors

class KardiaSubscriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OptionItemView(context, attrs, defStyleAttr) {
    /**
     * Last requested selection; it can lag the toggle's checked state, since a click reports the
     * old value before setting it.
     */
    private var selected = false
    private lateinit var binding: SettingsRowBinding
    /**
     * Elevations are in dp and are turned into pixels in animateElevation.
     */
    private val highlightElevation = 15.0f
    private val restElevation = 4.0f
    private val animationDuration = 500L
    private var bestValue = false
    /**
     * Must be true for setRedeemKmcInfoVisible to show the panel.
     */
    var redeemKmcEligible = false


    /**
     * Reports the toggle's real checked state, not the selected field.
     */
    override fun isChecked(): Boolean = binding.toggleButton.isChecked
    override fun select() {
        setItemSelected(true)
    }

    override fun deselect() {
        setItemSelected(false)
    }

    interface SelectButtonClickListener

    var selectButtonClickListener: SelectButtonClickListener?
        get() = null
        set(clickListener) {}

    /**
     * Converts both dp values with the display density (at density 2.0, 4dp becomes 8px and 15dp
     * becomes 30px), then animates the "cardElevation" property by name over 500 ms, so the view
     * needs a setCardElevation(float) setter.
     */
    private fun animateElevation(highlight: Boolean) {
        val restElevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            restElevation,
            resources.displayMetrics
        )
        val highlightElevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            highlightElevation,
            resources.displayMetrics
        )
        // Each direction starts from its fixed end value rather than the current elevation, so
        // reversing mid-animation jumps first.
        if (highlight) {
            val animator = ObjectAnimator.ofFloat(this, "cardElevation", restElevation, highlightElevation)
            animator.setDuration(animationDuration).start()
        } else {
            val animator = ObjectAnimator.ofFloat(this, "cardElevation", highlightElevation, restElevation)
            animator.setDuration(animationDuration).start()
        }
    }

    /**
     * Inflates the row without a parent and adds its root as this view's child; texts are read
     * only when attrs exist, so a view built in code keeps the layout's texts until setters are
     * called.
     */
    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val layoutInflater = LayoutInflater.from(context)
        binding = SettingsRowBinding.inflate(layoutInflater)
        addView(binding.root)

        var title: String? = null
        var label: String? = null
        var ekgReviewCredits: String? = null
        var billingCycleInfo: String? = null
        var selectLabel: String? = null
        var unselectLabel: String? = null
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs, AttrResourceIds.kardiaSubscriptionView, 0, 0
            )
            title = typedArray.getString(AttrResourceIds.kardiaSubscriptionViewTitle)
            label = typedArray.getString(AttrResourceIds.kardiaSubscriptionViewLabel)
            billingCycleInfo = typedArray.getString(AttrResourceIds.kardiaSubscriptionViewBillingCycleInfo)
            ekgReviewCredits = typedArray.getString(AttrResourceIds.kardiaSubscriptionViewEkgReviewCredits)
            val freeKcmText = typedArray.getString(AttrResourceIds.kardiaSubscriptionViewFreeKcmText)
            selectLabel = typedArray.getString(AttrResourceIds.kardiaSubscriptionViewSelectLabel)
            unselectLabel = typedArray.getString(AttrResourceIds.kardiaSubscriptionViewUnselectLabel)
            val isBestValue = typedArray.getBoolean(AttrResourceIds.kardiaSubscriptionViewBestValue, false)
            // Recycling must follow the last attribute read.
            typedArray.recycle()

            binding.toggleButton.text = title
            binding.labelText.text = label
            binding.subtitleText.text = billingCycleInfo

            // Loads the profile on every construction; the credits text and end image are shown
            // only for eligible users.
            if (UserProfile.load().clinicianReviewCreditsEligible) {
                binding.detailText.text = ekgReviewCredits
                binding.detailText.visibility = VISIBLE
                binding.imageEnd.visibility = VISIBLE
            } else {
                binding.detailText.visibility = GONE
                binding.imageEnd.visibility = GONE
            }

            setIsBestValue(isBestValue)
            // A select label replaces only the checked text, while an unselect label also replaces
            // the current text, so the title set above is overwritten.
            if (null != selectLabel) {
                binding.toggleButton.textOn = selectLabel
            }
            if (null != unselectLabel) {
                binding.toggleButton.text = unselectLabel
                binding.toggleButton.textOff = unselectLabel
            }
        }

        val view = this
        // Clicks never uncheck: the toggle is forced on, and the listener gets the previous
        // selected value, so a first click reports false.
        binding.toggleButton.setOnClickListener {
            binding.toggleButton.isChecked = true
            updateButtonStyle(binding.toggleButton.isChecked)

            baseListener?.onItemSelected(view, selected)
            selected = true
        }
        // Fires for programmatic changes too, so setRedeemKmcChecked with a new value also reports
        // an item click.
        binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked -> baseListener?.onItemClick(view) }
    }

    /**
     * Elevation follows the toggle's actual state while colors follow the argument; callers set
     * isChecked first, so both agree.
     */
    private fun updateButtonStyle(toggleButtonChecked: Boolean) {
        animateElevation(binding.toggleButton.isChecked)
        if (toggleButtonChecked) {
            binding.toggleButton.setTextColor(ContextCompat.getColor(context, StringIds.toggleCheckedTextColor))
            binding.layoutInner.setBackgroundResource(DrawableResources.subscriptionCheckedBackground)
        } else {
            binding.toggleButton.setTextColor(ContextCompat.getColor(context, ThemeColors.toggleUncheckedTextColor))
            binding.layoutInner.setBackgroundResource(DrawableResources.subscriptionUncheckedBackground)
        }
    }

    /**
     * A disabled toggle ignores the call entirely; otherwise the field is updated even when
     * nothing changes, and restyling runs only on a real change.
     */
    fun setItemSelected(selected: Boolean) {
        if (!binding.toggleButton.isEnabled) return
        this.selected = selected
        if (selected == binding.toggleButton.isChecked) return
        binding.toggleButton.isChecked = selected
        updateButtonStyle(selected)
    }

    fun setRedeemKmcChecked(checked: Boolean) {
        binding.checkBox.isChecked = checked
    }

    fun setRedeemKmcText(freeKmcText: Spanned?) {
        binding.checkBox.text = freeKmcText
    }

    fun setRedeemKmcText(freeKcmText: String) {
        binding.checkBox.text = freeKcmText
    }

    fun setRedeemKmcInfoVisible(visible: Boolean) {
        binding.panel.visibility = if (visible && redeemKmcEligible) VISIBLE else GONE
    }

    fun setBillingCycleInfo(billingCycleInfo: String) {
        binding.subtitleText.text = billingCycleInfo
    }

    fun setEkgReviewCreditsInfo(creditsInfo: String) {
        binding.detailText.text = creditsInfo
    }

    fun setSavingInfo(savingInfo: String) {
        binding.labelText.text = savingInfo
    }

    /**
     * Stores the flag only; setIsBestValue also shows or hides the badge.
     */
    fun setBestValue(bestValue: Boolean) {
        this.bestValue = bestValue
    }

    fun setIsBestValue(isBestValue: Boolean) {
        bestValue = isBestValue
        if (bestValue) {
            binding.titleText.visibility = VISIBLE
        } else {
            binding.titleText.visibility = GONE
        }
    }

    /**
     * Setting all three texts keeps the title the same whether checked or not, overriding select
     * and unselect labels from XML.
     */
    fun setTitle(title: String) {
        binding.toggleButton.text = title
        binding.toggleButton.textOff = title
        binding.toggleButton.textOn = title
    }

    /**
     * Placed after the field declarations because initializers run in order; earlier, bestValue =
     * false would reset what setIsBestValue wrote.
     */
    init {
        initViews(context, attrs, defStyleAttr, 0)
    }
}
