/*
 * Groups the audio sample type with the heart gain and the lung and heart target levels for an
 * exam.
 */
package com.evdabex.aliveecg.stethio.model.domain

import com.tallania.stethio.enums.AudioSampleType

data class StethIOExamOptionData(
    val audioSampleType: AudioSampleType,
    val heartMinimumGain: Float,
    val lungTargetLevel: Float,
    val heartTargetLevel: Float,
)
