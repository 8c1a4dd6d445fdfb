package orderdialog

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/**
 * Asks whether to cancel the order being placed; the positive button takes [yesColor].
 */
class CancelOrderDialog {
    fun show(
        activity: Activity,
        onYes: () -> Unit,
        onNo: () -> Unit,
        title: String,
        message: String,
        yesText: String,
        noText: String,
        yesColor: Int
    ) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(yesText) { _, _ -> onYes() }
            .setNegativeButton(noText) { _, _ -> onNo() }
            .create()
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, yesColor))
        }
        dialog.show()
    }
}
