package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util2.ClickListener
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ThemeStyleIds

/**
 * With flag 1 the dialog shows the alert message and the cancel button. With 2 it shows the
 * confirm message and a relabelled confirm button with no cancel. Any other value gives the
 * default message and the cancel button. The defaults give the no-argument constructor that the
 * system re-creates the dialog with after it ended the app; such a dialog shows the default message
 * and its confirm button only closes it.
 */
class MessageDialog(
    context: Context = AliveECGApp.getAppContext(),
    flag: Int = 0,
    val ihbDialogClickListener: OnConfirmListener? = null
) : DialogFragment() {
    /**
     * message is a val, so every branch of init must assign it.
     */
    private val message: String
    private var primaryButtonText: String? = null
    private var secondaryButtonText: String? = null

    interface OnConfirmListener {
        fun onConfirm()
    }

    init {
        // flag picks the message and which buttons are shown
        when (flag) {
            1 -> {
                message = context.resources.getString(StringResources.alertMessage)
                primaryButtonText = context.resources.getString(StringResources.cancelLabel)
            }
            2 -> {
                message = context.resources.getString(StringResources.confirmMessage)
                secondaryButtonText = context.resources.getString(StringResources.confirmLabel)
            }
            else -> {
                message = context.resources.getString(StringResources.defaultMessage)
                primaryButtonText = context.resources.getString(StringResources.cancelLabel)
            }
        }
    }

    override fun onCreate(instanceState: Bundle?) {
        super.onCreate(instanceState)
        setStyle(STYLE_NO_FRAME, ThemeStyleIds.dialogStyle)
        // The instance is kept across configuration changes, so the texts resolved in init and the
        // listener survive recreation.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View {
        val rootView: View = inflater.inflate(LayoutIds2.messageDialog, parent, false)
        rootView.findViewById<TextView>(ResourceIds.messageText)?.let{
            it.text= message

        }
        // Only the cancel button's visibility depends on primaryButtonText. Its label comes from
        // the layout.
        if (primaryButtonText?.isNotEmpty() == true) {
            rootView.findViewById<Button>(ResourceIds.cancelButton).visibility = View.VISIBLE
        } else {
            rootView.findViewById<Button>(ResourceIds.cancelButton).visibility = View.GONE
        }
        // The confirm label is replaced only when secondaryButtonText is non-empty. Otherwise the
        // layout text stays.
        secondaryButtonText?.let {
            if (it.isNotEmpty()) rootView.findViewById<Button>(ResourceIds.confirmButton).text =
                secondaryButtonText
        }
        // The confirm button is never hidden, and only it calls the listener, before dismissing.
        // Cancel and the close icon just dismiss.
        rootView.findViewById<Button>(ResourceIds.confirmButton).setOnClickListener(object : ClickListener() {
            override fun doClick(clicked: View) {
                ihbDialogClickListener?.onConfirm()
                dismiss()
            }
        })
        rootView.findViewById<Button>(ResourceIds.cancelButton).setOnClickListener(object : ClickListener() {
            override fun doClick(clicked: View) {
                dismiss()
            }
        })
        rootView.findViewById<ImageView>(ResourceIds.closeIcon).setOnClickListener(object : ClickListener() {
            override fun doClick(clicked: View) {
                dismiss()
            }
        })
        return rootView
    }
}
