/*
 * Shows a dialog that explains why location permission is needed, with a confirm button and a
 * title that can be tapped. The parent fragment must implement LocationPermissionRequestListener.
 * onAttach saves the parent as the listener. The confirm button calls onRationaleConfirmed on that
 * listener and then closes the dialog, so the parent decides what happens next, such as asking for
 * the permission.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import resources.TextStyles
import app.ui.binding2.ButtonFrameBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.StringResources

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

class LocationPermissionRationaleFragment : DialogFragment() {

    private var listener: LocationPermissionRequestListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check is on parentFragment, not on the host activity, so this dialog must be shown
        // from a fragment's child fragment manager. If it is not, attaching throws a
        // RuntimeException.
        if (parentFragment !is LocationPermissionRequestListener) {
            throw RuntimeException(context.toString() + " Must Implement LocationPermissionRequestListener")
        } else {
            listener = parentFragment as LocationPermissionRequestListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, TextStyles.dialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ButtonFrameBinding.inflate(inflater, container, false)

        // On API 31 and later, the description and caption use their API 31 strings and the message
        // text is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            binding.captionText.text = getString(StringResources.rationaleFourthTextApi31)
            binding.descriptionText.text = getString(StringResources.rationaleSecondTextApi31)
            binding.messageText.visibility = View.GONE
        }

        binding.confirmButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // The listener is notified before dismiss(), so the parent gets the callback while
                // the dialog is still attached.
                listener?.onRationaleConfirmed()
                dismiss()
            }
        })

        // Tapping the title only closes the dialog. The listener is not notified.
        binding.titleText.setOnClickListener(object: ClickListener() {
            override fun doClick(v: View) {
                dismiss()
            }
        })

        return binding.root
    }

    /**
     * The parent fragment implements this to learn that the user confirmed the rationale.
     */
    interface LocationPermissionRequestListener {
        fun onRationaleConfirmed()
    }
}
