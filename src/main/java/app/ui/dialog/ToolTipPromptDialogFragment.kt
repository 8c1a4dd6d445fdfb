/*
 * Shows a full-width prompt dialog over a transparent background that the user cannot cancel. Its
 * title opens the legend activity. Its image marks the prompt as shown through a dialog-scoped
 * view model, then tells the parent fragment and dismisses. It reuses the callback interface
 * declared by the tooltip dialog, so one parent can handle both dialogs through a single
 * onToolTipDismissed.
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
import app.ui.binding.ToolTipPromptDialogBinding
import com.evdabex.aliveecg.kardiav2.ui.bp.BpLegend
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.ToolTipHandlerViewModel

class ToolTipPromptDialogFragment : DialogFragment() {

    private lateinit var binding: ToolTipPromptDialogBinding
    private lateinit var viewModel: ToolTipHandlerViewModel
    /**
     * Stays null unless the parent fragment implements the shared callback at attach time.
     */
    private var listener: ToolTipDialogFragment.ToolTipCallback? = null

    private fun openBpLegend(view: View) {
        val intent = Intent(requireContext(), BpLegend::class.java)
        startActivity(intent)
    }


    private fun onDoneClick(view: View) {
        // Passes its own argument to setToolTipShown, which differs from the tooltip dialog's, so
        // the two dialogs record their state separately in the view model.
        viewModel.setToolTipShown(6)
        listener?.onToolTipDismissed()
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? ToolTipDialogFragment.ToolTipCallback)?.let { listener = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ToolTipPromptDialogBinding.inflate(inflater, container, false)

        // A new view model per dialog instance, since it is keyed to this fragment.
        viewModel = ViewModelProvider(this)[ToolTipHandlerViewModel::class.java]
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Full-width dialog with a transparent inset background
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Cancel by back press or outside touch is turned off, so the image tap is what closes
            // the prompt.
            isCancelable = false
            (decorView.background as InsetDrawable).alpha = 0
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleText.setOnClickListener(::openBpLegend)
        binding.imageView.setOnClickListener(::onDoneClick)
    }
}
