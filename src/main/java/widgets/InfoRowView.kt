/*
 * Builds a row by inflating a generated binding into this ConstraintLayout during construction,
 * then exposes setters that write straight to the binding's label, description, icon, divider and
 * container. Later calls overwrite earlier ones view by view, and neither applyDefaultStyle nor
 * applyHighlight(false) resets a background or minimum height already set.
 */
package widgets

import com.evdabex.telecommunication.ColorIds
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding2.IncludedRowBinding
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.DialogStyles
import com.evdabex.aliveecg.DimenResources
import app.attrs.DrawableIds
import com.evdabex.aliveecg.IntegerResources

/**
 * A custom view made from standard xml views, inflated through its view binding.
 *
 * This custom view shows a row with a title, a description and an icon
 */
class InfoRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in initViews, which the init block calls, so every other method can read it
     * once construction ends.
     */
    private lateinit var binding: IncludedRowBinding

    init {
        initViews(context, attrs)
    }

    fun initViews(context: Context, attrs: AttributeSet?) {
        // The binding inflates with no parent and its root is then added as a child; calling
        // initViews again adds a second row and points binding at the newest one.
        val inflate = IncludedRowBinding.inflate(LayoutInflater.from(context))
        binding = inflate
        addView(inflate.root)
    }

    /**
     * Removes applied styles, and uses defaults
     */
    fun applyDefaultStyle() {
        // Label, description and icon tint share this one colour; caps is reset, but background,
        // minimum height and description visibility stay as they were.
        val color = ContextCompat.getColor(AliveECGApp.getInstance(), ColorIds.defaultText)
        binding.label.setTextColor(color)
        // The integer is passed to textSize, which TextView treats as scaled pixels.
        binding.label.textSize = AliveECGApp.getAppContext().resources.getInteger(IntegerResources.defaultTitleTextSize).toFloat()
        binding.titleText.setTextColor(color)
        // Enforce no caps
        binding.label.isAllCaps = false

        binding.icon.imageTintList = ColorStateList.valueOf(color)
    }

    /**
     * Applies or removes the highlighted look of the row;
     * when highlighted, the row also gets a background and a minimum height
     */
    fun applyHighlight(isHighlight: Boolean) {
        val labelColor: Int
        var tallerPopupHeightPx: Float? = null
        // Only this branch sets a background and minimum height, so a later call with false
        // changes colours alone.
        if (isHighlight) {
            labelColor = ContextCompat.getColor(AliveECGApp.getInstance(), DialogStyles.accent)
            tallerPopupHeightPx = resources.getDimensionPixelSize(DimenResources.highlightedRowMinHeight).toFloat()
            // The !! throws if the drawable resolves to null.
            setBgDrawable(ContextCompat.getDrawable(context, DrawableIds.highlightedRowBackground)!!)
        } else {
            labelColor = ContextCompat.getColor(AliveECGApp.getInstance(), ColorIds.normalLabel)
        }
        binding.label.setTextColor(labelColor)

        binding.icon.imageTintList = ColorStateList.valueOf(labelColor)

        if (tallerPopupHeightPx != null) {
            binding.container.minHeight = tallerPopupHeightPx.toInt()
        }
    }

    fun setIcon(@DrawableRes resourceId: Int) {
        binding.icon.setImageResource(resourceId)
    }

    fun setTitle(titleText: String) {
        binding.label.setText(titleText)
    }

    fun setTitleColor(@ColorInt color: Int) {
        binding.label.setTextColor(color)
    }

    fun setBgDrawable(drawable: Drawable) {
        binding.container.background = drawable
    }

    fun setAllCharCapsInTitle(titleText: String) {
        binding.label.text = titleText
        // Caps stays on through later setTitle calls until applyDefaultStyle turns it off.
        binding.label.setAllCaps(true)
    }

    fun setDeactivated(isDeactivated: Boolean) {
        // The divider shows only while deactivated; GONE also removes it from layout.
        binding.divider.visibility = if (isDeactivated) VISIBLE else GONE
    }

    fun setDescription(descriptionText: String?) {
        // The titleText view holds the description; every call makes it visible and
        // accent-coloured, even when the text is null.
        binding.titleText.visibility = VISIBLE
        binding.titleText.setTextColor(ContextCompat.getColor(context, DialogStyles.accent))
        binding.titleText.text = descriptionText
    }

}
