/*
 * Shows a full-width, non-cancelable panel of three controls, each mapped to one Action2 value.
 * onCreate fixes the style and cancel behaviour, onCreateView inflates the layout and wires the
 * controls, and onStart sizes the window once the dialog exists.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.ui.binding2.AvatarPanelBinding
import app.util2.ClickListener

/**
 * Reports each tapped control to clickListener. The fragment dismisses itself only without a click
 * listener, as when restored after recreation: then a control only closes the dialog.
 */
class ActionDialogFragment(
    private val clickListener: ((Action2) -> Unit)? = null,
) : DialogFragment() {

    /**
     * A closed set of singleton actions, so a caller can compare them with == or match them
     * exhaustively in a when.
     */
    sealed class Action2 {
        object SaveAction : Action2()
        object ShareAction : Action2()
        object DeleteAction : Action2()
    }

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    private lateinit var binding: AvatarPanelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, 0)
        // Back presses and outside taps don't close the dialog, so it closes only through a
        // control or the caller.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AvatarPanelBinding.inflate(inflater, container, false)

        // The ?: fallback runs only when clickListener is null, because invoke returns Unit, which
        // is never null; with a listener, closing the dialog is left to that listener.
        binding.thumbImage.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                clickListener?.invoke(Action2.SaveAction) ?: dismiss()
            }
        })
        binding.secondButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                clickListener?.invoke(Action2.ShareAction) ?: dismiss()
            }
        })
        binding.firstButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                clickListener?.invoke(Action2.DeleteAction) ?: dismiss()
            }
        })

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart, after the dialog and its window exist; the width matches the parent and
        // the height wraps the content.
        dialog?.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    }

}
