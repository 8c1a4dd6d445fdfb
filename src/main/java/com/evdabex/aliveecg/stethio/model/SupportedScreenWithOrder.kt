/*
 * Holds audio tuning settings for a recording type and sample type; gains and target levels
 * default to StethIoUtil values, and recording length defaults to 16 seconds.
 */
package com.evdabex.aliveecg.stethio.model

import com.evdabex.aliveecg.stethio.util.StethIoUtil

data class SupportedScreenWithOrder(val recordingType: String?,
                                    val audioSampleType: String?,
                                    val heartMinimumGain: Float = StethIoUtil.heartMinimumGain,
                                    val lungTargetLevel: Float = StethIoUtil.lungTargetLevel,
                                    val heartTargetLevel: Float = StethIoUtil.heartTargetLevel,
                                    val recordingTimeInSec: Int = 16
)
