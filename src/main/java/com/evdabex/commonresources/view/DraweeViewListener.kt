package com.evdabex.commonresources.view

import android.graphics.drawable.Animatable
import L4.c_2
import e5.g_2

/**
 * Hands the info of each image that is set on to the view.
 */
class DraweeViewListener(private val view: CustomSimpleDraweeView) :
    c_2<g_2?>() {

    override fun d(
        id: String?,
        imageInfo: g_2?,
        anim: Animatable?
    ) {
        // imageInfo may be null and is passed to updateViewSize as is.
        view.updateViewSize(imageInfo)
    }

    override fun a(id: String, imageInfo: g_2?) {
        view.updateViewSize(imageInfo)
    }
}
