/*
 * Asks the user to type an email address before deleting the account, then reacts to the result. A
 * text watcher enables and restyles the delete button only while the field matches the platform
 * email pattern. A click passes the text to the view model, and the answer comes back later
 * through the observed view state. Each non-initial state goes through three handlers in order: a
 * valid email starts the deletion, success closes the dialog and logs out, and an error closes it
 * and shows a connection-failure dialog.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.dialog2.AppDialogs
import com.evdabex.aliveecg.databinding.FragmentDialogDeleteAccountBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.viewmodel.DeleteAccountViewModel
import com.evdabex.util.FragmentViewBindingDelegate

class DeleteAccountDialog : DialogFragment(LayoutIds2.fragmentDialogDeleteAccount) {

    private val binding by FragmentViewBindingDelegate.create(this, FragmentDialogDeleteAccountBinding::bind)

    /**
     * viewModels() scopes the view model to this dialog fragment, so its state lasts across
     * configuration changes but ends when the fragment is destroyed.
     */
    private val viewModel: DeleteAccountViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(false)
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature has to run before the dialog gets content, which DialogFragment adds
            // only after onCreateDialog returns.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretches the window to the full screen width, with height following the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The delete button gets its delete background here, and the watcher replaces it only once
        // the text first changes.
        bindDeleteButton()
        bindCancelButton()
        observeDeleteState()
        watchEmailField()
    }

    private fun bindCancelButton() {
        // primaryButton only closes the dialog and never calls the view model.
        binding.primaryButton.setOnClickListener(object : ClickListener()
        {
            override fun doClick(v: View)
            {
                dismiss()
            }
        })
    }

    private fun bindDeleteButton() {
        binding.secondaryButton.apply {
            background = ContextCompat.getDrawable(requireContext(), DrawableResources.deleteButtonBackground)

            setOnClickListener(object : ClickListener()
            {
                override fun doClick(v: View)
                {
                    // Null text is sent as an empty string, and nothing is returned here.
                    viewModel.validateEmail((binding.textInput.text ?: "").toString())
                }
            })
        }
    }

    private fun watchEmailField() {
        binding.textInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                        binding.secondaryButton.isEnabled = true
                        binding.secondaryButton.isClickable = true
                        binding.secondaryButton.setBackgroundResource(DrawableResources.buttonEnabledBackground)
                        binding.secondaryButton.setTextColor(ContextCompat.getColor(requireContext(), StringIds.buttonEnabledText))
                    } else {
                        binding.secondaryButton.isEnabled = false
                        binding.secondaryButton.isClickable = false
                        binding.secondaryButton.setBackgroundResource(DrawableResources.buttonDisabledBackground)
                        binding.secondaryButton.setTextColor(ContextCompat.getColor(requireContext(), StringIds.buttonDisabledText))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun observeDeleteState() {
        viewModel.viewState.observe(this) {

            // Skipping the initial state keeps a freshly opened dialog from showing an error or
            // starting a request.
            if(!it.isInitialState) {
                // This runs first because it is the step that starts the deletion request.
                updateEmailError(it.isValidEmail, it.isAccountDeletionSuccessful)
                handleDeleteSuccess(it.isAccountDeletionSuccessful)
                showDeleteError(it.isAccountDeletionError)
            }
        }
    }

    private fun showDeleteError(isAccountDeletionError: Boolean) {
        if (isAccountDeletionError) {
            dismiss()
            // The dialog closes first, then the failure dialog opens on the host activity.
            AppDialogs.showConnectionFailure(activity)
        }
    }

    private fun handleDeleteSuccess(isAccountDeletionSuccessful: Boolean) {
        if (isAccountDeletionSuccessful) {
            dismiss()
            (activity as? BaseActivity)?.logout(true)
        }
    }

    private fun updateEmailError(isValidEmail: Boolean, isAccountDeletionSuccessful: Boolean) {
        // Only a valid email with no finished deletion clears the error and calls deleteAccount.
        // Every other mix, including a finished deletion, sets the invalid-email message.
        binding.textInput.error = if (isValidEmail && !isAccountDeletionSuccessful) {
            viewModel.deleteAccount()
            null
        } else {
            getString(StringResources.invalidEmailError)
        }
    }
}
