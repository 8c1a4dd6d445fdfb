package sdk.ekg.repository

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Sets a click listener on this view that goes through DebouncedClickListener.
fun View.setOnClick(click: (View) -> Unit) {
    // This replaces any earlier click listener, since a View holds only one.
    setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(view: View) = click(view)
    })
}

// Observes data with owner only while this view is attached to a window, so a view that a list
// drops does not stay registered; a view attached again observes again.
fun <T> View.observeWhileAttached(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<in T>) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = data.observe(owner, observer)

        override fun onViewDetachedFromWindow(v: View) = data.removeObserver(observer)
    })
}
