package app.util2

import android.view.View

/** A [ClickListener] (so double taps run once) that runs the action on a click. */
fun ClickListener(action: () -> Unit): ClickListener = object : ClickListener() {
    override fun doClick(v: View) {
        action()
    }
}
