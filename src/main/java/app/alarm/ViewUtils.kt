package app.alarm

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

/**
 * Walks up the view hierarchy and returns the first RelativeLayout or the content FrameLayout;
 * otherwise the outermost FrameLayout found, or null.
 */
fun View?.findContainer(): ViewGroup? {
    var current = this
    var fallback: ViewGroup? = null
    do {
        // The nearest RelativeLayout wins, even if a content frame lies further up.
        if (current is RelativeLayout) {
            return current
        }
        if (current is FrameLayout) {
            if (current.id == android.R.id.content) {
                return current
            }
            // Overwritten at each FrameLayout, so the outermost one found is returned.
            fallback = current
        }
        if (current != null) {
            val parent = current.parent
            // The walk stops when the parent is not a View, such as the window root.
            current = if (parent is View) parent else null
        }
    } while (current != null)
    return fallback
}
