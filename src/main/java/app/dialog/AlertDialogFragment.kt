package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

/**
 * The app's alert: an icon (or a spinner for PROGRESS), a title, a message and up to three
 * buttons; a button with empty text is not shown. A button click dismisses the dialog and then
 * reports to the listener; back press cancels it and reports onBackPressed.
 *
 * The two style ids of each button are its background (drawable or colour) and its text colour;
 * 0 keeps the theme's look. The 12-argument form styles only the positive button.
 */
open class AlertDialogFragment(
    activity: Context? = null,
    private val style: ErrorDialogStyle? = ErrorDialogStyle.STANDARD,
    private val icon: ErrorDialogIcon? = null,
    private val title: String? = "",
    private var message: String? = "",
    private val messageGravity: Int = Gravity.CENTER,
    private val positiveButtonStyle: Int = 0,
    private val positiveButtonTextStyle: Int = 0,
    private val negativeButtonStyle: Int = 0,
    private val negativeButtonTextStyle: Int = 0,
    private val positiveButtonText: String? = "",
    private val negativeButtonText: String? = "",
    private val neutralButtonText: String? = "",
    private val listener: AlertDialogListener? = null
) : DialogFragment() {

    constructor(
        activity: Context?,
        style: ErrorDialogStyle?,
        icon: ErrorDialogIcon?,
        title: String?,
        message: String?,
        messageGravity: Int,
        positiveButtonStyle: Int,
        positiveButtonTextStyle: Int,
        positiveButtonText: String?,
        negativeButtonText: String?,
        neutralButtonText: String?,
        listener: AlertDialogListener?
    ) : this(
        activity, style, icon, title, message, messageGravity, positiveButtonStyle,
        positiveButtonTextStyle, 0, 0, positiveButtonText, negativeButtonText, neutralButtonText,
        listener
    )

    enum class ErrorDialogStyle { STANDARD }

    enum class ErrorDialogIcon(val drawable: Int, val tint: Int) {
        TRIANGLE_BANG(android.R.drawable.ic_dialog_alert, 0),
        TRIANGLE_BANG_BLACK(android.R.drawable.ic_dialog_alert, Color.BLACK),
        TRIANGLE_BANG_YELLOW(android.R.drawable.ic_dialog_alert, Color.rgb(0xF2, 0xB1, 0x00)),
        NETWORK_ERROR(android.R.drawable.stat_sys_warning, Color.DKGRAY),
        SOMETHING_WENT_WRONG_ERROR(android.R.drawable.stat_notify_error, Color.rgb(0xC6, 0x28, 0x28)),
        CHECKMARK(android.R.drawable.checkbox_on_background, 0),
        CHECKMARK_BLACK(android.R.drawable.checkbox_on_background, Color.BLACK),
        UPSELL_SUCCESS_IMAGE(android.R.drawable.btn_star_big_on, 0),
        RESTART(android.R.drawable.ic_popup_sync, Color.DKGRAY),
        INFO(android.R.drawable.ic_dialog_info, 0),
        /** No icon: a spinner stands in its place. */
        PROGRESS(0, 0),
        /** The drawable comes from the arguments, stored under this constant's name. */
        CUSTOM(0, 0)
    }

    /** Button and back-press callbacks; each does nothing unless overridden. */
    open class AlertDialogListener {
        open fun onPositive(view: View) {}
        open fun onNegative(view: View) {}
        open fun onNeutral(view: View) {}
        open fun onBackPressed() {}
    }

    private var messageView: TextView? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /** Replaces the message, on screen too when the dialog is showing. */
    fun updateMessage(newMessage: String?) {
        message = newMessage
        messageView?.text = newMessage
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = (24 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, 0)
        }
        if (icon == ErrorDialogIcon.PROGRESS) {
            content.addView(ProgressBar(context).apply { isIndeterminate = true })
        } else {
            val drawable = if (icon == ErrorDialogIcon.CUSTOM) {
                arguments?.getInt(ErrorDialogIcon.CUSTOM.name, 0) ?: 0
            } else {
                icon?.drawable ?: 0
            }
            if (drawable != 0) {
                content.addView(ImageView(context).apply {
                    setImageResource(drawable)
                    if (icon != null && icon.tint != 0) imageTintList = ColorStateList.valueOf(icon.tint)
                })
            }
        }
        if (!title.isNullOrEmpty()) {
            content.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                textSize = 18f
                setTextColor(Color.BLACK)
                setPadding(0, padding / 2, 0, 0)
            })
        }
        messageView = TextView(context).apply {
            text = message
            gravity = messageGravity
            setPadding(0, padding / 2, 0, 0)
        }
        content.addView(messageView)

        val builder = AlertDialog.Builder(context).setView(content)
        if (!positiveButtonText.isNullOrEmpty()) builder.setPositiveButton(positiveButtonText, null)
        if (!negativeButtonText.isNullOrEmpty()) builder.setNegativeButton(negativeButtonText, null)
        if (!neutralButtonText.isNullOrEmpty()) builder.setNeutralButton(neutralButtonText, null)
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.setOnShowListener {
            bindButton(alert.getButton(DialogInterface.BUTTON_POSITIVE), positiveButtonStyle, positiveButtonTextStyle) {
                listener?.onPositive(it)
            }
            bindButton(alert.getButton(DialogInterface.BUTTON_NEGATIVE), negativeButtonStyle, negativeButtonTextStyle) {
                listener?.onNegative(it)
            }
            bindButton(alert.getButton(DialogInterface.BUTTON_NEUTRAL), 0, 0) {
                listener?.onNeutral(it)
            }
        }
        return alert
    }

    private fun bindButton(button: Button?, background: Int, textColor: Int, report: (View) -> Unit) {
        if (button == null) return
        try {
            if (background != 0) button.setBackgroundResource(background)
            if (textColor != 0) button.setTextColor(ContextCompat.getColorStateList(button.context, textColor))
        } catch (e: Resources.NotFoundException) {
            // An id of another resource type keeps the theme's look for that part.
        }
        button.setOnClickListener {
            dismiss()
            report(it)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onBackPressed()
    }

    override fun onDestroyView() {
        messageView = null
        super.onDestroyView()
    }
}
