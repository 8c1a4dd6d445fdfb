/*
 * Holds an optional Context and notifies registered listeners each time one is set.
 */
package app.context2

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import java.util.concurrent.CopyOnWriteArraySet

class ContextHolder {
    /**
     * Volatile so a context set on one thread is seen by the others.
     */
    @Volatile private var context: Context? = null
    private val listeners = CopyOnWriteArraySet<OnContextAvailableListener>()

    /**
     * A listener added after setContext is called at once, then kept for later calls.
     */
    fun addListener(listener: OnContextAvailableListener) {
        val context = context
        if (context != null) {
            listener.onContextAvailable(context)
        }
        listeners.add(listener)
    }

    /**
     * Listeners are not told about clearing.
     */
    fun clearContext() {
        context = null
    }

    fun setContext(context: Context) {
        this.context = context
        listeners.forEach {
            it.onContextAvailable(context)
        }
    }

    fun getContext() = context
    fun removeListener(listener: OnContextAvailableListener) {
        listeners.remove(listener)
    }
}
