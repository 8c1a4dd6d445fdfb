/*
 * A custom Snackbar content view that inflates its layout into itself and looks up its message,
 * action, icon, button and root views once, at construction. Snackbar calls it through
 * ContentViewCallback: the entry hook pops the left icon in with a scale animation, and the exit
 * hook leaves the content as it is.
 */
package com.evdabex.aliveecg.notification

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.google.android.material.snackbar.ContentViewCallback

class EvdaBexSnackbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ContentViewCallback {

    var tvMsg: TextView
    var tvAction: TextView
    var imLeft: ImageView
    var tvButton: RelativeLayout
    var layRoot: RelativeLayout

    /**
     * Inflating with this as root attaches the layout's children to this view, so the findViewById
     * lookups below only work after inflate. Turning off clipToPadding lets children draw into the
     * padding area.
     */
    init {
        inflate(context, LayoutIds2.snackbar_view, this)
        clipToPadding = false
        tvMsg = findViewById(ResourceIds.tv_msg)
        tvAction = findViewById(ResourceIds.tv_action)
        imLeft = findViewById(ResourceIds.im_left)
        tvButton = findViewById(ResourceIds.tv_button)
        layRoot = findViewById(ResourceIds.lay_root)
    }

    override fun animateContentIn(delay: Int, duration: Int) {

        // The icon grows from 0 to 1 on both axes, and OvershootInterpolator pushes it past 1
        // before it settles. The set runs for a fixed 250 ms and ignores the delay and duration
        // that Snackbar passes in.
        val scaleX = ObjectAnimator.ofFloat(imLeft, View.SCALE_X, 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(imLeft, View.SCALE_Y, 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.duration = 250
        animatorSet.playTogether(scaleX, scaleY)
        animatorSet.start()
    }

    override fun animateContentOut(delay: Int, duration: Int) {
    }
}
