/*
 * Shows a non-cancelable help panel with a transparent window background and links to the legend
 * and history screens. onCreateView reads the show_history argument to decide whether the history
 * link appears, then wires each control to dismiss the dialog and optionally start a screen.
 * onStart sizes the window and clears its background.
 */
package app.dialog2

import android.content.Intent
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.BaseDialogFragment
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.ui.bp.BpLegend
import com.evdabex.aliveecg.presenter.bp.BpHistoryActivity
import app.ui.binding2.CardSelectorBinding
import app.util2.ClickListener

class BpInfoDialogFragment : BaseDialogFragment() {

    /**
     * Set from arguments in onCreateView; it stays false when there are no arguments or the key is
     * absent, because getBoolean defaults to false.
     */
    private var showHistory: Boolean = false

    companion object {
        const val SHOW_HISTORY = "show_history"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = CardSelectorBinding.inflate(inflater, container, false)

        arguments?.let {
            showHistory = it.getBoolean(SHOW_HISTORY)
        }
        binding.apply {
            // GONE also removes the link's space from the layout, so the panel shrinks when
            // history is hidden.
            if (showHistory) {
                textView251.visibility = View.VISIBLE
            } else {
                textView251.visibility = View.GONE
            }
            // This control only closes the dialog, without starting anything.
            textView252.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    dismiss()
                }
            })
            // Closes the dialog and then opens the legend screen.
            textView249.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    dismiss()
                    startActivity(Intent(activity, BpLegend::class.java))
                }
            })
            // Reached only when show_history was true, because otherwise the view is GONE; it
            // opens the history screen with show_crisis_warning_for_new_recordings set to false.
            textView251.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    dismiss()
                    val intent = Intent(activity, BpHistoryActivity::class.java)
                    intent.putExtra("show_crisis_warning_for_new_recordings", false)
                    startActivity(intent)
                }
            })
            textView247.setText(AppUtils.formatText(getString(R.string.msg_xmit_help)))
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.run {
            setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            // Window has no isCancelable, so inside run this resolves to the fragment's property
            // and blocks back and outside-tap dismissal.
            isCancelable = false

            // The cast requires the theme's window background to be an InsetDrawable; alpha 0
            // hides it.
            val backgroundDrawable = decorView.background as InsetDrawable
            backgroundDrawable.alpha = 0  // transparent
        }
    }

}
