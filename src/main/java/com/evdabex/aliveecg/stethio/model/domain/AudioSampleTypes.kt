/*
 * Maps sample names, ignoring case, to the SDK's AudioSampleType values.
 */
package com.evdabex.aliveecg.stethio.model.domain

import com.tallania.stethio.enums.AudioSampleType

enum class AudioSampleTypes(val sampleName: String) {
    NONE("none"),
    RAW("raw"),
    PROCESSED("processed"),
    AUTO_GAIN("auto_gain");

    companion object {
        fun getAudioSampleType(sampleName: String?): AudioSampleType {
            // Null or unmatched names fall back to AUTO_GAIN. For example, "RAW" gives RAW_AUDIO,
            // but "raw " with a space gives AUTO_GAIN because nothing is trimmed.
            return when (sampleName?.lowercase()) {
                NONE.sampleName -> AudioSampleType.NONE
                RAW.sampleName -> AudioSampleType.RAW_AUDIO
                PROCESSED.sampleName -> AudioSampleType.PROCESSED_AUDIO
                AUTO_GAIN.sampleName -> AudioSampleType.AUTO_GAIN
                else -> {
                    AudioSampleType.AUTO_GAIN
                }
            }
        }

    }
}
