/*
 * Shows a full-width tooltip dialog over a transparent background that the user cannot cancel.
 * Tapping the title opens the legend activity. Tapping the image records the tooltip as shown
 * through a dialog-scoped view model, notifies the parent fragment if it implements the callback,
 * and dismisses. The listener is only picked up in onAttach from parentFragment, so a dialog shown
 * from an activity's fragment manager has no parent fragment and reports to no one.
 */
package app.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.ToolTipDialogBinding
import com.evdabex.aliveecg.kardiav2.ui.bp.BpLegend
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.ToolTipHandlerViewModel

class ToolTipDialogFragment : DialogFragment() {


    private lateinit var binding: ToolTipDialogBinding
    private lateinit var viewModel: ToolTipHandlerViewModel
    private var listener: ToolTipCallback? = null

    /**
     * Implemented by the fragment that shows the dialog, to learn that the user has closed the
     * tooltip. The prompt dialog reuses this same interface.
     */
    interface ToolTipCallback {
        fun onToolTipDismissed()
    }
    private fun openBpLegend(view: View) {
        val intent = Intent(requireContext(), BpLegend::class.java)
        startActivity(intent)
    }
    private fun onDoneClick(view: View) {
        viewModel.setToolTipShown(7)
        // The safe call skips notification when no parent implemented the callback; dismissal
        // still happens.
        listener?.onToolTipDismissed()
        dismiss()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? ToolTipCallback)?.let { listener = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ToolTipDialogBinding.inflate(inflater, container, false)

        // Scoped to this dialog rather than to the activity, so each dialog instance gets its own
        // view model.
        viewModel = ViewModelProvider(this)[ToolTipHandlerViewModel::class.java]
        return binding.root
    }
    override fun onStart() {
        super.onStart()
        // Full-width dialog with a transparent inset background
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Back presses and outside taps no longer close the dialog, which leaves the image tap
            // as its way out.
            isCancelable = false
            (decorView.background as InsetDrawable).alpha = 0
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.title.setOnClickListener(this::openBpLegend)
        binding.image.setOnClickListener(this::onDoneClick)
    }
}
