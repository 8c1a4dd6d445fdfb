/*
 * Shows a non-cancelable, full-width prompt whose texts and image depend on its arguments, and
 * reports taps through an optional Action2 callback. onCreateView picks one of two content sets,
 * terms-changed or overread consent, and records in tooltipShown whether the terms-changed set was
 * applied. The action button reads that flag when clicked, so the content chosen at view creation
 * decides which action is reported.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.evdabex.aliveecg.UserProfile
import app.ui.binding2.ProfileItemBinding
import app.util2.ClickListener

/**
 * Without arguments the layout keeps its default texts, and the action button reports
 * CancelAction. Without a click listener, as when restored after recreation, a button only
 * closes the dialog.
 */
open class OptionsDialogFragment(
    private val clickListener: ((Action2) -> Unit)? = null,
) : DialogFragment() {

    sealed class Action2 {
        object ProceedAction : Action2()
        object DismissAction : Action2()
        object CancelAction : Action2()
    }

    private lateinit var binding: ProfileItemBinding

    /**
     * True only after the terms-changed texts were applied; nothing resets it, so it stays true
     * for this instance.
     */
    private var tooltipShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, 0)
        // Back presses and outside taps don't close the prompt; only its controls or the caller
        // can.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ProfileItemBinding.inflate(inflater, container, false)

        arguments?.let {
            // Texts change only when is_from_main is present and true; otherwise the layout
            // defaults stay and the action button reports CancelAction.
            if (it.containsKey("is_from_main")) {
                if (it.getBoolean("is_from_main")) {
                    // A missing notifyTCtoolTip reads as false and leads to the overread branch.
                    if (it.getBoolean("notifyTCtoolTip")) {
                        binding.subtitleText.setText(getString(com.evdabex.aliveecg.R.string.msg_termsChanged))
                        binding.avatarImage.setImageResource(com.evdabex.aliveecg.R.drawable.ic_terms_changed)
                        binding.titleText.setText(getString(com.evdabex.aliveecg.R.string.msg_Title_termsAgreement))
                        binding.actionButton.setText(getString(com.evdabex.aliveecg.R.string.msg_toolTip_GotIt))
                        tooltipShown = true
                    } else {
                        // The profile is loaded only in this branch, to choose the title; the
                        // action button keeps its layout text here.
                        val UAP = UserProfile.load()

                        binding.subtitleText.setText(getString(com.evdabex.aliveecg.R.string.msg_overRead))

                        binding.avatarImage.setImageResource(com.evdabex.aliveecg.R.drawable.ic_overread)

                        // For example, aiv2 true with isAutoOverreadAllowed false picks
                        // msg_toolTip_AI_Consent_Title; only both true picks the step2 heading.
                        binding.titleText.setText(
                            getString(
                                if (UAP.aiv2 && UAP.isAutoOverreadAllowed) {
                                    com.evdabex.aliveecg.R.string.msg_toolTip_AI_Consent_step2_Heading
                                } else {
                                    com.evdabex.aliveecg.R.string.msg_toolTip_AI_Consent_Title
                                }
                            )
                        )
                    }
                }
            }
        }

        // photoImage reports DismissAction whichever content set is shown.
        binding.photoImage.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                clickListener?.invoke(Action2.DismissAction) ?: dismiss()
            }
        })
        binding.actionButton.let {
            it.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    // For example, with notifyTCtoolTip true the button reads msg_toolTip_GotIt
                    // and reports ProceedAction; in the overread branch it reports CancelAction.
                    if (tooltipShown) {
                        clickListener?.invoke(Action2.ProceedAction) ?: dismiss()
                    } else {
                        clickListener?.invoke(Action2.CancelAction) ?: dismiss()
                    }
                }
            })
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Set in onStart, once the dialog's window exists: the width fills the parent and the
        // height wraps the content.
        dialog?.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    }

}
