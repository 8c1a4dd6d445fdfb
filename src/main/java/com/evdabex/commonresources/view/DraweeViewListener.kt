package com.evdabex.commonresources.view

import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo

/**
 * Hands the info of each image that is set on to the view.
 */
class DraweeViewListener(private val view: CustomSimpleDraweeView) :
    BaseControllerListener<ImageInfo?>() {

    override fun onFinalImageSet(
        id: String?,
        imageInfo: ImageInfo?,
        anim: Animatable?
    ) {
        // imageInfo may be null and is passed to updateViewSize as is.
        view.updateViewSize(imageInfo)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        view.updateViewSize(imageInfo)
    }
}
