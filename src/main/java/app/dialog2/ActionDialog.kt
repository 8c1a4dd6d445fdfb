/*
 * Shows a frameless dialog of four buttons. A click passes the clicked view to a ButtonListener
 * callback and then closes the dialog. The listener lives only in the constructor, not in the
 * arguments, so a dialog the system re-creates has none and its buttons only dismiss.
 */
package app.dialog2

import resources.TextStyles
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.ui.binding2.ActionDialogBinding

open class ActionDialog(private val dialogFinishedListener: ButtonListener? = null) : DialogFragment() {
    private lateinit var binding: ActionDialogBinding

    /**
     * The callbacks run before dismiss(), while the dialog is still on screen.
     */
    abstract class ButtonListener {
        abstract fun onSecondaryClick(view: View)
        abstract fun onTertiaryClick(view: View)
        abstract fun onPrimaryClick(view: View)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, TextStyles.actionDialogStyle)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Built from the fragment's own layoutInflater and not attached to container, because the
        // dialog adds the returned root itself.
        binding = ActionDialogBinding.inflate(layoutInflater)
        binding.firstButton.setOnClickListener {
            dialogFinishedListener?.onPrimaryClick(it)
            dismiss()
        }
        binding.secondButton.setOnClickListener {
            dialogFinishedListener?.onSecondaryClick(it)
            dismiss()
        }
        binding.thirdButton.setOnClickListener { dialogFinishedListener?.onTertiaryClick(it)
            dismiss() }
        binding.fourthButton.setOnClickListener { dialogFinishedListener?.onSecondaryClick(it)
            dismiss() }
        return binding.root
    }
}
