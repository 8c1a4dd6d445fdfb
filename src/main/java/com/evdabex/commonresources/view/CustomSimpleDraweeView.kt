/*
 * Fresco drawee view that sends every setImageURI call through a pipeline controller carrying this
 * view's listener. updateViewSize can then reshape the view to an image's width-to-height ratio.
 */
package com.evdabex.commonresources.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import logging.Logger2

class CustomSimpleDraweeView(context: Context?, attrs: AttributeSet?): SimpleDraweeView(context, attrs) {

    private val controllerListener: DraweeViewListener
    init {
        controllerListener = DraweeViewListener(this)
    }
    /**
     * Builds a new controller on each call and passes the current one as the old controller so
     * Fresco can reuse it; callerContext is applied only when non-null.
     */
    override fun setImageURI(uri: Uri, callerContext: Any?) {
        val controller: DraweeController = (controllerBuilder as PipelineDraweeControllerBuilder)
            .setControllerListener(controllerListener)
            .apply { if (callerContext != null) setCallerContext(callerContext) }
            .setUri(uri)
            .setOldController(controller)
            .build()
        setController(controller)
    }

    /**
     * Set view aspect ratio based on imageInfo
     */
    fun updateViewSize(imageInfo: ImageInfo?) {
        // A zero height would divide to Infinity or NaN; for example, 1200x800 gives an aspect
        // ratio of 1.5.
        if (imageInfo == null || imageInfo.height == 0) {
            return
        }
        aspectRatio = imageInfo.width.toFloat() / imageInfo.height
        Logger2.info("updateViewSize $aspectRatio")
    }
}
