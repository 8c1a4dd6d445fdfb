package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import app.dialog.MessageDialogFragment

import android.view.View

/**
 * Used when the user clicks on a dialog and wishes to exit the SetupPairingActivity.
 */
class SetupPairingActivityFinishListener internal constructor(
  private val activity: SetupPairingActivity
) : MessageDialogFragment.ButtonListener {

  override fun onPositiveClick(view: View?) {
    // Skips finish() when the activity is already finishing.
    if (!activity.isFinishing) {
      activity.finish()
    }
  }

  /**
   * Only the positive button leaves the activity.
   */
  override fun onNegativeClick(view: View?) {
    // no-op
  }

  override fun onNeutralClick(view: View?) {
    // no-op
  }
}
