package alerts

import android.view.View

class AlertDialogs {
    /** Told which button view of an alert was clicked. */
    interface OnAlertDialogClickListener {
        fun clicked(view: View)
    }
}
