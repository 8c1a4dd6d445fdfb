/*
 * A full-screen dialog whose label shows a message built around tomorrow's formatted date, and
 * whose one button closes the dialog and then runs the action its host passed in. The full-screen
 * theme is chosen in onCreate, before the dialog exists. The window is stretched to fill the
 * screen in onStart, once it exists. The text and button are set up in onViewCreated.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.databinding.FragmentSuccessfulAccountDeletionBinding
import com.evdabex.util.FragmentViewBindingDelegate
import app.util2.ClickListener
import app.util2.DateTimeUtil

/**
 * The default action gives the no-argument constructor that the system re-creates the dialog with
 * (after a turn of the screen); such a dialog has lost its host's action, and its button only
 * closes it.
 */
class AccountDeletionDialog(private val action: () -> Unit = {}) : DialogFragment(LayoutIds2.fragmentSuccessfulAccountDeletion) {
    private val binding: FragmentSuccessfulAccountDeletionBinding by FragmentViewBindingDelegate.create(
        this,
        FragmentSuccessfulAccountDeletionBinding::bind
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if called before the dialog is created, which is why it sits
        // in onCreate rather than later in the lifecycle.
        setStyle(STYLE_NORMAL, ThemeStyleIds.fullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        // getDialog() is null when the fragment does not show as a dialog, so the safe calls skip
        // the resize instead of throwing.
        getDialog()?.getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.labelText.text = getString(StringResources.accountDeletionMessage, DateTimeUtil.formatTomorrow())

        val actionButton = binding.actionButton
        actionButton.background = ContextCompat.getDrawable(requireContext(), DrawableResources.buttonBackground)
        actionButton.setOnClickListener(object : ClickListener() { public override fun doClick(view: View) {
            // The dialog is closed before the action runs, so an action that navigates or finishes
            // the host does not leave this dialog open over it.
            dismiss()
            action.invoke()
        } })
    }
}
