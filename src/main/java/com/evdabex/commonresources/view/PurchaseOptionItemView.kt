/*
 * Implements one purchase option card whose toggle button, redeemButton, drives its selection.
 * Construction inflates the layout and reads the optional XML attributes. Tapping the button
 * checks it, raises the card elevation, changes the text colour and notifies baseListener. select
 * and deselect, called by the containing group, go through setSelectedState, which ignores
 * disabled buttons and does nothing visual when the state is unchanged. UserType picks the button,
 * icon and shield drawables.
 */
package com.evdabex.commonresources.view

import android.animation.ObjectAnimator
import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.AttrResourceIds
import com.evdabex.aliveecg.DrawableResources
import app.attrs.StringIds
import databinding.PurchaseOptionItemBinding

class PurchaseOptionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OptionItemView(context, attrs, defStyleAttr) {

    /**
     * Both elevations are in dp. animateElevation converts them to pixels each time it runs.
     */
    private val highlightElevation = 15f
    private val restingElevation = 4f
    private val animationDurationMs: Long = 500

    /**
     * Last selection state requested. handleButtonClick passes it to onItemSelected as the
     * already-selected flag before setting it to true.
     */
    private var selected = false
    private lateinit var binding: PurchaseOptionItemBinding

    enum class UserType { KC, KC_PLUS, HIGHER_TIER_KC_PLUS, NITERRA }

    /**
     * Colour resource for an unchecked button. setRedeemButtonTextColor replaces it, and
     * applyEnabledState uses it again on deselection.
     */
    private var redeemTextColor = StringIds.purchase_option_default_text

    /**
     * KC_PLUS and NITERRA share the plus background. KC and HIGHER_TIER_KC_PLUS use the default
     * one.
     */
    private fun backgroundResId(userType: UserType): Int = when (userType) {
        UserType.KC_PLUS -> DrawableResources.purchase_option_button_background_plus
        UserType.KC,
        UserType.HIGHER_TIER_KC_PLUS -> DrawableResources.purchase_option_button_background
        UserType.NITERRA -> DrawableResources.purchase_option_button_background_plus
    }

    /**
     * Only KC_PLUS gets the plus icon. Every other type uses the default icon.
     */
    private fun iconResId(userType: UserType): Int = when (userType) {
        UserType.KC_PLUS -> DrawableResources.purchase_option_button_icon_plus
        UserType.KC,
        UserType.HIGHER_TIER_KC_PLUS -> DrawableResources.purchase_option_button_icon
        UserType.NITERRA -> DrawableResources.purchase_option_button_icon
    }

    init {
        // The lateinit binding is assigned here, so every setter below relies on construction
        // having finished.
        initView(context, attrs)
    }

    interface SelectButtonClickListener { }

    /**
     * The animation always starts from the fixed start value, not from the card's current
     * elevation. For example, at density 3.0 the card animates from 12 px to 45 px, or back, over
     * 500 ms.
     */
    private fun animateElevation(highlight: Boolean) {
        val startElevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            restingElevation,
            resources.displayMetrics
        )
        val endElevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            highlightElevation,
            resources.displayMetrics
        )

        if (highlight) {
            // ObjectAnimator drives CardView's cardElevation property through its setter.
            ObjectAnimator.ofFloat(this, "cardElevation", startElevation, endElevation).apply {
                duration = animationDurationMs
                start()
            }
        } else {
            ObjectAnimator.ofFloat(this, "cardElevation", endElevation, startElevation).apply {
                duration = animationDurationMs
                start()
            }
        }
    }

    private fun initView(context: android.content.Context, attrs: AttributeSet?) {
        // The layout is inflated without attaching, then added as a child of this card.
        val inflate = PurchaseOptionItemBinding.inflate(LayoutInflater.from(context), this, false)
        addView(inflate.root)
        binding = inflate

        // Attributes are read only when the view comes from XML. showShieldIcon defaults to true,
        // and the typed array is recycled as soon as its values are read.
        attrs?.let {
            val styledAttributes =
                context.theme.obtainStyledAttributes(attrs, AttrResourceIds.PurchaseOptionItemView, 0, 0)
            val title = styledAttributes.getString(AttrResourceIds.PurchaseOptionItemView_title)
            val descriptionText = styledAttributes.getString(AttrResourceIds.PurchaseOptionItemView_description)
            val note = styledAttributes.getString(AttrResourceIds.PurchaseOptionItemView_note)
            val buttonText = styledAttributes.getString(AttrResourceIds.PurchaseOptionItemView_buttonText)
            val shieldIconVisible =
                styledAttributes.getBoolean(AttrResourceIds.PurchaseOptionItemView_showShieldIcon, true)
            styledAttributes.recycle()

            binding.titleText.text = title
            binding.descriptionText.text = descriptionText
            this.setNote(note)
            // A null buttonText leaves the text the layout already has.
            buttonText?.let { setButtonText(it) }
            this.setShieldIconVisible(shieldIconVisible)
        }
        binding.redeemButton.setOnClickListener(::handleButtonClick)
    }

    /**
     * A click always leaves the button checked, so a second tap on a checked card replays the
     * animation and notifies again, this time with true.
     */
    private fun handleButtonClick(v: View) {
        binding.redeemButton.isChecked = true
        applyEnabledState(binding.redeemButton.isChecked)
        baseListener?.onItemSelected(this, selected)
        selected = true
    }

    /**
     * In this method, enabled means checked. The elevation follows the button's own checked state;
     * the text takes the selected colour, or redeemTextColor otherwise.
     */
    private fun applyEnabledState(enabled: Boolean) {
        animateElevation(binding.redeemButton.isChecked)

        if (enabled) {
            binding.redeemButton.setTextColor(
                ContextCompat.getColor(
                    this@PurchaseOptionItemView.context,
                    StringIds.purchase_option_selected_text
                )
            )
        } else {
            binding.redeemButton.setTextColor(
                ContextCompat.getColor(
                    this@PurchaseOptionItemView.context,
                    redeemTextColor
                )
            )
        }
    }

    override fun isChecked() = binding.redeemButton.isChecked

    override fun select() {
        setSelectedState(true)
    }

    override fun deselect() {
        setSelectedState(false)
    }

    // getters / setters

    fun getSelectButtonClickListener(): SelectButtonClickListener? {
        return null
    }

    fun setSelectedState(itemSelected: Boolean) {
        // A disabled button ignores select and deselect, and even the selected field keeps its old
        // value.
        if (!binding.redeemButton.isEnabled) {
            return
        }

        selected = itemSelected
        // When the state is unchanged, selected is still updated, but the animation and colour
        // change are skipped.
        if (itemSelected == binding.redeemButton.isChecked) return

        binding.redeemButton.isChecked = itemSelected
        applyEnabledState(itemSelected)
    }

    /**
     * userType defaults to KC. The text colour is reset to the default resource, while
     * redeemTextColor keeps its value.
     */
    fun configureButton(buttonText: String, userType: UserType = UserType.KC) {
        binding.redeemButton.text = buttonText
        binding.redeemButton.textOn = buttonText
        binding.redeemButton.textOff = buttonText

        binding.redeemButton.apply {
            text = buttonText
            textOn = buttonText
            textOff = buttonText
            background = ContextCompat.getDrawable(this.context, backgroundResId(userType))
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(this.context, iconResId(userType)),
                null, null, null
            )
            setTextColor(ContextCompat.getColor(this.context, StringIds.purchase_option_default_text))
        }
    }

    fun setIconResource(userType: UserType, iconResourceId: Int? = null) {
        // An explicit iconResourceId overrides the per-type shield drawable.
        val finalIconResource = iconResourceId ?: when (userType) {
            UserType.KC_PLUS -> DrawableResources.shield_icon_kc_plus
            UserType.KC -> DrawableResources.shield_icon_kc
            UserType.HIGHER_TIER_KC_PLUS -> DrawableResources.shield_icon_higher_tier_kc_plus
            UserType.NITERRA -> DrawableResources.shield_icon_partner
        }
        binding.shieldIcon.setImageResource(finalIconResource)
    }

    fun setButtonText(buttonText: String) {
        binding.redeemButton.apply {
            text = buttonText
            textOn = buttonText
            textOff = buttonText
        }
    }

    fun setDescription(description: String) {
        binding.descriptionText.text = description
    }

    fun setIsEnabled(enabled: Boolean) {
        // Deselection must come before disabling, because setSelectedState returns early for a
        // disabled button and would otherwise leave it checked.
        this.setSelectedState(false)
        binding.redeemButton.isEnabled = enabled

        if (!enabled) {
            binding.redeemButton.setTextColor(
                ContextCompat.getColor(
                    this@PurchaseOptionItemView.context,
                    StringIds.purchase_option_disabled_text
                )
            )
        }
    }

    /**
     * A null note hides the note text with GONE, so it takes no space. The SpannableStringBuilder
     * overload below behaves the same way.
     */
    fun setNote(note: String?) {
        if (note != null) {
            binding.noteText.visibility = View.VISIBLE
            binding.noteText.text = note
        } else {
            binding.noteText.visibility = View.GONE
        }
    }

    fun setNote(note: SpannableStringBuilder?) {
        if (note != null) {
            binding.noteText.visibility = View.VISIBLE
            binding.noteText.text = note
        } else {
            binding.noteText.visibility = View.GONE
        }
    }

    fun setRedeemButtonTextColor(@ColorRes colorResID: Int) {
        // The colour is stored so that a later deselection restores it.
        this.redeemTextColor = colorResID
        binding.redeemButton.setTextColor(ContextCompat.getColor(this.context, colorResID))
    }

    fun setSelectButtonClickListener(listener: SelectButtonClickListener?) { }

    fun setShieldIconVisible(enabled: Boolean) {
        if (enabled) {
            binding.shieldIcon.visibility = View.VISIBLE
        } else {
            binding.shieldIcon.visibility = View.GONE
        }
    }

    fun setTitle(title: String) {
        binding.titleText.text = title
    }
}
