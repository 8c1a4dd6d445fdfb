package com.evdabex.commonresources.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.StyleableAttrs
import databinding.TextInputFieldBinding

/**
 * A ConstraintLayout that inflates a TextInputFieldBinding.
 * This can be used inline in layout.xml files similar to other android widgets.
 */
class TextInputField @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The generated binding view for this object.
     */
    val binding = TextInputFieldBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The hint text to be displayed when the EditText View is empty.
     */
    var hint: String? = null
        set(value) {
            field = value
            binding.et.hint = value
        }

    /**
     * The text value of the EditText View.
     */
    var text: String? = null
        get() = binding.et.text.toString()
        set(value) {
            // The getter never reads this field; it always returns the EditText content.
            field = value
            // This triggers onTextChanged, which resets error to null.
            binding.et.setText(value)
        }

    /**
     * The error string to be displayed below the EditText
     */
    var error: String? = null
        set(value) {
            field = value
            binding.errorText.apply {
                text = value
            }
            // A null or empty error both give no icon and the standard background. An empty string
            // still sets errorText to "".
            setEditTextIcon(field)
            setBackground(field)
        }

    init {
        //match the parent width and wrap the content height
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        //get the custom attributes associated with the TextInputField.
        context.theme.obtainStyledAttributes(
            attrs, StyleableAttrs.TextInputField, 0, 0
        ).apply {
            try {
                // Index 0 is the first attribute in StyleableAttrs.TextInputField. This is null
                // when unset, and it goes through the hint setter so the EditText updates.
                hint = getString(0)
            } finally {
                // Runs in finally so the TypedArray is recycled even if reading throws.
                recycle()
            }
        }
        // Registered with no listener so that typing clears the error even if no caller adds a
        // watcher. Each later call adds another watcher rather than replacing this one.
        addTextChangedListener()
    }

    /**
     * Add a TextWatcher to the binding.et EditText View.
     * When the text changes, the error text is cleared and the listener is triggered.
     * @param listener The lambda function called when the EditText text has been changed.
     * @return TextWatcher - Returns an implementation of the TextWatcher interface.
     */
    fun addTextChangedListener(
        listener: ((text: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null
    ): TextWatcher {
        val watcher = (object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // This runs on every edit, including setText calls from the text setter, so
                // setting text always clears a shown error.
                error = null
                listener?.invoke(text, start, before, count)
            }
        })
        // The watcher is returned so the caller can later remove it from binding.et.
        binding.et.addTextChangedListener(watcher)
        return watcher
    }

    /**
     * Sets the shape drawable of background of EditText View.
     * Set drawable to error if error string is not empty.
     */
    private fun setBackground(error: String?) {
        binding.et.background = if (error.isNullOrEmpty()) {
            ContextCompat.getDrawable(context, R.drawable.bg_standard_text_input_field)
        } else {
            ContextCompat.getDrawable(context, R.drawable.bg_standard_text_input_field_error)
        }
    }

    /**
     * Set the end icon of the EditText to the triangle with ! in it if there is an error.
     */
    private fun setEditTextIcon(error: String?) {
        // Arguments are left, top, right, bottom. 0 means no drawable, so only the right slot can
        // show the icon.
        binding.et.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (error.isNullOrEmpty()) {
                0
            } else {
                R.drawable.edit_text_error_triangle
            }, 0
        )
    }
}
