/*
 * Lottie animation view that installs one shared failure listener at construction, so failed
 * animation loads are logged under a single tag.
 */
package com.evdabex.common.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import com.airbnb.lottie.utils.Utils

class AcKitAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    init {
        setFailureListener(errorListener)
    }

    /**
     * The listener keeps no per-view state, so one instance in the companion serves every view.
     */
    companion object {
        // Logs animation loading failures, telling network errors apart from other errors
        private val errorListener = LottieListener<Throwable> { e: Throwable ->
            if (Utils.isNetworkException(e)) {
                Log.e("AcKitAnimationView", "Network error while loading Lottie animation", e)
            } else {
                Log.e("AcKitAnimationView", "Error loading Lottie animation", e)
            }
        }
    }
}
