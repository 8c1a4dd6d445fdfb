package app.util2

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 * Only a single observer is notified of each update.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * Set by every setValue and cleared by the first wrapped observer that delivers the value, so
     * each value reaches at most one observer.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData while wrapping the observer to
        // only receive events when explicitly set.
        super.observe(owner, Observer<T> {
            // compareAndSet lets only the first observer through; any others registered see false
            // and skip the same value.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(value: T?) {
        // Must come before super.setValue, which notifies active observers synchronously and would
        // otherwise find the flag still false.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    fun clear() {
        value = null
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
