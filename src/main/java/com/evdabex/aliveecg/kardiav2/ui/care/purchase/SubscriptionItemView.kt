/*
 * A selectable subscription row: one toggle button carries the title, and a collapsible content
 * area holds a list of inner item views. Its public entry point, bind, draws the header and title,
 * then connects the row to the SubscriptionViewUIO in both directions. The item's onCheckedChange
 * lambda lets outside code drive the check state. Clicks are reported back through onItemAction.
 * applyCheckedState keeps the toggle colours, the inner item list and the row elevation in step.
 * The elevation is animated between fixed dp values.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.animation.ObjectAnimator
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.SuperscriptSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.attrs.StringIds
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ColorResources
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.models.purchase.KCSubscriptionInnerItemUIO
import app.ui.binding2.ToggleRowBinding

class SubscriptionItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated straight into this LinearLayout, so the toggle, header and content views become
     * children of the row itself.
     */
    val binding =
        ToggleRowBinding.inflate(
            LayoutInflater.from(context),
            this
        )

    /**
     * Both elevations are in dp and are converted to pixels only when animating. For example, at
     * density 2.0 they become 30px and 8px.
     */
    private val highElevation = 15f
    private val lowElevation = 4f
    private val animationDuration = 500L

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
    }

    /**
     * Order matters here. The title and header are drawn first. Next the callback is installed so
     * later checks can reach applyCheckedState. A selected item then reports itself through
     * onItemAction before its inner items are shown.
     */
    fun bind(item: SubscriptionViewUIO) {

        setTitle(item.title, item.titleRes)

        bindHeader(item)

        // Outside code (for instance when another row is picked) calls this lambda to check or
        // uncheck the row without going through onItemAction.
        item.onCheckedChange = { isChecked ->
            applyCheckedState(item, isChecked)
        }

        // A click always reports checked, never unchecked. So unchecking is left to whoever owns
        // the list, via onCheckedChange.
        binding.toggleButton.setOnClickListener {
            setItemChecked(item, true)
        }

        // setItemChecked informs the owner of the selection. applyCheckedState then expands the
        // inner items and raises the elevation.
        if (item.isSelected) {
            setItemChecked(item, item.isSelected)
            applyCheckedState(item, item.isSelected)
        }

        // NON-ACCORDION ITEMS SHOW THEIR INNER ITEMS EVEN IF NOT SELECTED
        if (item.isSelected || item.isAccordionStyleView) {
            return
        }

        addInnerItems(item.items)
    }

    private fun addInnerItems(items: List<KCSubscriptionInnerItemUIO>) {
        // Once children exist, later calls keep them and skip even the visibility change. Only
        // hideInnerItems, which empties the layout, allows a rebuild.
        if (binding.contentLayout.childCount > 0) return
        binding.contentLayout.visibility = View.VISIBLE
        binding.contentLayout.removeAllViews()

        // Each inner item subtype gets its own view class, and items keep their list order. A
        // subtype without a branch is simply not drawn.
        items.forEach {
            when (it) {
                is KCSubscriptionInnerItemUIO.SubscriptionInnerItemRedeemUIO -> {
                    binding.contentLayout.addView(
                        RedeemItemView(context).apply {
                            bindRedeem(it)
                        }
                    )
                }

                is KCSubscriptionInnerItemUIO.SubscriptionInnerItemImageUIO -> {
                    binding.contentLayout.addView(
                        ImageItemView(context).apply {
                            bindImage(it)
                        }
                    )
                }

                is KCSubscriptionInnerItemUIO.SubscriptionInnerItemUIO -> {
                    binding.contentLayout.addView(
                        InnerItemView(context).apply {
                            bindItem(it)
                        }
                    )
                }

                is KCSubscriptionInnerItemUIO.SubscriptionLimitedOfferUIO -> {
                    binding.contentLayout.addView(
                        LimitedOfferView(context).apply {
                            bindOffer(it)
                        }
                    )
                }
            }
        }
    }

    private fun hideInnerItems() {
        binding.contentLayout.visibility = View.GONE
        binding.contentLayout.removeAllViews()
    }

    /**
     * The animator always starts at the fixed low or high value rather than at the current
     * elevation. A repeated call in the same direction therefore jumps back to the start value and
     * animates again.
     */
    private fun animateElevation(highlight: Boolean) {

        val lowPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            lowElevation,
            resources.displayMetrics
        )

        val highPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            highElevation,
            resources.displayMetrics
        )

        if (highlight) {
            val animator = ObjectAnimator.ofFloat(this, "elevation", lowPx, highPx)
            animator.duration = animationDuration
            animator.start()
        } else {
            val animator = ObjectAnimator.ofFloat(this, "elevation", highPx, lowPx)
            animator.duration = animationDuration
            animator.start()
        }
    }

    /**
     * Only the text colour and the rightLayout background change. The checked flag itself is set
     * by the callers.
     */
    private fun updateToggleStyle(isChecked: Boolean) {
        if (isChecked) {
            // Checked state
            binding.toggleButton.setTextColor(
                ContextCompat.getColor(
                    context,
                    ColorResources.checkedToggleText
                )
            )

            binding.rightLayout.setBackgroundResource(
                DrawableResources.toggleCheckedBackground
            )
        } else {
            // Unchecked state
            binding.toggleButton.setTextColor(
                ContextCompat.getColor(
                    context,
                    StringIds.uncheckedToggleText
                )
            )
            binding.rightLayout.setBackgroundResource(
                DrawableResources.toggleUncheckedBackground
            )
        }
    }

    private fun bindHeader(item: SubscriptionViewUIO) {

        // The badge text is set even when hidden, so a later isBestValue change needs only the
        // visibility flip.
        binding.titleView.visibility = if (item.isBestValue) View.VISIBLE else View.GONE
        binding.titleView.text = item.bestValuesText

        // The offer icon takes precedence. The promotion icon is checked only when that offer is
        // off and the global discount flag is on. The padding of 16 is in pixels, not dp.
        if (item.isWelnoNiaOfferEnabled) {
            val icon = ContextCompat.getDrawable(context, DrawableResources.welnoNiaOfferIcon)
            binding.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
            binding.titleView.compoundDrawablePadding = 16
        } else if (AppPreferencesActivity.discountPromotionEligible) {
            if (item.bestValuesText.contains(context.getString(StringResources.promotionHeaderText))) {
                val icon = ContextCompat.getDrawable(context, DrawableResources.promotionIcon)
                binding.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                binding.titleView.compoundDrawablePadding = 16
                // iconView is shown only when both the header text and the resolved title resource
                // contain their promotion strings.
                if (context.getString(item.titleRes).contains(context.getString(StringResources.promotionTitleText))) {
                    binding.iconView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * This differs from applyCheckedState in that it also notifies the owner, passing the state
     * read back from the button.
     */
    private fun setItemChecked(uio: SubscriptionViewUIO, isChecked: Boolean) {
        binding.toggleButton.isChecked = isChecked
        updateToggleStyle(isChecked)
        uio.onItemAction.invoke(uio, binding.toggleButton.isChecked)
    }

    private fun applyCheckedState(uio: SubscriptionViewUIO, isChecked: Boolean) {
        binding.toggleButton.isChecked = isChecked
        updateToggleStyle(isChecked)

        // A non-accordion row always keeps its inner items and only changes elevation. An
        // accordion row collapses when it is unchecked.
        if (isChecked || !uio.isAccordionStyleView) {
            // CHECKED OR NOT ACCORDION: SHOW INNER ITEMS
            addInnerItems(uio.items)
            animateElevation(isChecked)

        } else {
            // UNCHECKED ACCORDION: HIDE INNER ITEMS
            hideInnerItems()
            animateElevation(false)
        }
    }

    /**
     * The label is built as the resource title, a newline, then the price text, which is drawn at
     * 0.75 size. Take "Monthly" and "$9.99*": titleString has length 8, so spanStartIndex is 8 + 5
     * = 13. That puts the superscript and the 0.7 size on the "*", and the strikethrough runs from
     * index 13 to the end.
     */
    fun setTitle(title: String, titleRes: Int) {
        val titleString = context.getString(titleRes) + "\n"
        val spannable = SpannableString(titleString + title)
        if (AppPreferencesActivity.discountPromotionEligible) {
            // If there is no "*", splitItem[0] is the whole title. spanStartIndex then equals
            // spannable.length, so the promotion spans start at the end of the text.
            val splitItem = title.split("*")
            val spanStartIndex = titleString.length + splitItem[0].length

            if (title.contains("*")) {
                spannable.setSpan(
                    SuperscriptSpan(), spanStartIndex,
                    spanStartIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannable.setSpan(
                    RelativeSizeSpan(0.7f), spanStartIndex,
                    spanStartIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            spannable.setSpan(
                RelativeSizeSpan(0.75f), spanStartIndex,
                spannable.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                StrikethroughSpan(),
                spanStartIndex,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            spannable.setSpan(
                RelativeSizeSpan(0.75f), titleString.length,
                spannable.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }

        // Bind values to button
        binding.toggleButton.text = spannable
        // textOn and textOff get the same spannable, so the label looks the same in both toggle
        // states.
        binding.toggleButton.textOff = spannable
        binding.toggleButton.textOn = spannable
    }
}
