package dialogs

import alerts.AlertDialogs
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.dialog.AlertDialogFragment
import app.dialog2.AppDialogs
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.StringResources
import com.evdabex.commonresources.ui.CustomDialog

object DialogUtils {
    /** Asks before leaving a flow; only the leave button reaches the listener. */
    @JvmStatic
    fun showExitConfirmation(activity: FragmentActivity?, listener: AlertDialogs.OnAlertDialogClickListener) {
        val host = activity ?: return
        AppDialogs.showAlert(
            host, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            host.getString(R.string.exit_confirmation_title),
            host.getString(R.string.exit_confirmation_message),
            host.getString(R.string.exit_confirmation_leave),
            host.getString(R.string.cancel), "",
            object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) {
                    listener.clicked(view)
                }
            })
    }

    /** Tells the user that the page failed; its one button reaches the listener. */
    @JvmStatic
    fun showErrorDialog(activity: FragmentActivity?, listener: CustomDialog.DialogClickListener) {
        val host = activity ?: return
        CustomDialog(
            iconType = CustomDialog.IconType.TRIANGLE_BANG,
            titleText = host.getString(StringResources.somethingWentWrongTitle),
            bodyText = host.getString(StringResources.somethingWentWrongMessage),
            positiveText = host.getString(StringResources.errorButtonText),
            dialogFinishedListener = object : CustomDialog.DialogListener() {
                override fun onPositiveClick(view: View) {
                    listener.onClick(view)
                }
            }
        ).show(host.supportFragmentManager, "ERROR")
    }
}
