package app.booking.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.R
import app.ui.binding.ProgressBinding

/**
 * A simple DialogFragment that shows a progress message.
 *
 *
 * This DialogFragment cannot be dismissed until it shows a done message.
 */
class ProgressDialogFragment() : DialogFragment() {
    private var progressText: String? = null
    private lateinit var binding: ProgressBinding

    /** With done set, the message shows without the spinner. */
    constructor(done: Boolean, message: String) : this() {
        arguments = Bundle().apply {
            putString("progress_dialog_text", message)
            putBoolean("progress_dialog_done", done)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.ProgressDialogStyle)
        val args = arguments
        // A missing argument falls back to the default text, so progressText is non-null after
        // this.
        progressText = args?.getString("progress_dialog_text") ?: getString(R.string.progress_dialog_default_text)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ProgressBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Can't be dismissed while in progress; a done message can (Back or a tap outside).
        isCancelable = arguments?.getBoolean("progress_dialog_done") == true
        // Set here because binding exists only after onCreateView has run.
        progressText?.let { binding.txvInfo.text = it }
        if (arguments?.getBoolean("progress_dialog_done") == true) {
            binding.progressIndicator.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(message: String): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            val args = Bundle()
            // The key must match the one read in onCreate.
            args.putString("progress_dialog_text", message)
            fragment.arguments = args
            return fragment
        }
    }
}
