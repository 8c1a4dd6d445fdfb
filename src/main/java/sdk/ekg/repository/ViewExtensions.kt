package sdk.ekg.repository

import android.view.View

// Sets a click listener on this view that goes through DebouncedClickListener.
fun View.setOnClick(click: (View) -> Unit) {
    // This replaces any earlier click listener, since a View holds only one.
    setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(view: View) = click(view)
    })
}
