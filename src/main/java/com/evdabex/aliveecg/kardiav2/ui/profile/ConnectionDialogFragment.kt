/*
 * Shows a dialog that cannot be cancelled, with an optional BLE variant chosen by two flags. The
 * flags travel in the arguments bundle and are read in onCreate. onViewCreated then uses them to
 * decide which views to hide and which texts to set. Each button dismisses the dialog first and
 * then forwards the click to the optional DialogClickListener.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ui.binding2.ActionButtonsBinding
import app.attrs.DrawableIds
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.StringResources
import app.util2.ClickListener
import resources.TextStyles
/**
 * A dialog that cannot be cancelled. In BLE mode it hides the cancel button and shows BLE texts
 * and an icon. The mode stays in the arguments, so a dialog that the system re-creates (after a turn
 * of the screen) keeps it; the listener is lost then, and both buttons only dismiss.
 */
class ConnectionDialogFragment : DialogFragment {
    /**
     * Copied from the arguments in onCreate; stays false when there are no arguments, as with the
     * listener constructor.
     */
    private var bleMode = false
    private var isError = false
    val dialogClickListener: DialogClickListener?

    @JvmOverloads constructor(dialogClickListener: DialogClickListener? = null) : super(LayoutIds.connectionDialogLayout) {
        this.dialogClickListener = dialogClickListener
    }

    /**
     * Delegating to this() leaves the listener null, so a dialog built this way forwards no
     * clicks; isError only has an effect when isBLEDialog is true.
     */
    constructor(isBLEDialog: Boolean, isError: Boolean) : this() {
        arguments = bundleOf("bleMode" to isBLEDialog, "isError" to isError)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getBoolean gives false for a missing key, and the elvis covers a null bundle.
        bleMode = arguments?.getBoolean("bleMode") ?: false
        isError = arguments?.getBoolean("isError") ?: false
        setStyle(DialogFragment.STYLE_NO_TITLE, TextStyles.dialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ActionButtonsBinding.bind(view)
        // Back presses and outside touches do nothing, so the two buttons are the only way to
        // close the dialog.
        isCancelable = false
        if (bleMode) {
            // The primary button leads to onCancelClick, so in BLE mode only onConfirmClick can be
            // reached.
            binding.primaryButton.visibility = View.GONE
            binding.secondaryButton.text = getString(StringResources.bleConfirmText)
            binding.iconImage.setImageResource(DrawableIds.bleDialogIcon)
            if(isError) {
                binding.subtitleText.text = getString(StringResources.bleErrorSubtitle)
                binding.titleText.text = getString(StringResources.bleErrorTitle)
                // The error variant keeps the title visible and replaces whatever gravity the
                // layout gives it.
                binding.titleText.gravity = Gravity.NO_GRAVITY
            } else {
                binding.subtitleText.text = getString(StringResources.bleSubtitle)
                binding.titleText.visibility = View.GONE
            }
        }

        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // The dialog is dismissed before the callback runs, so the listener acts after the
                // dialog has begun to close.
                dismiss()
                dialogClickListener?.onConfirmClick(v)
            }
        })

        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                dismiss()
                dialogClickListener?.onCancelClick(v)
            }
        })
    }

    abstract class DialogClickListener {
        abstract fun onConfirmClick(view: View)
        /**
         * The empty default means a subclass only has to implement onConfirmClick.
         */
        open fun onCancelClick(view: View) {}
    }


}
