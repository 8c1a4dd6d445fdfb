package com.evdabex.aliveecg.stethio.model

import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio

/**
 * One row of audio_files: a sound file recorded for the spot-sound recording whose uuid it holds.
 */
data class AudioFileEntity(
    var _id: Long?,
    val UUID: String,
    val stethAudioFileID: String?,
    val contentType: String,
    val recordedAt: Long?,
    val deletedAt: String?,
    val duration: Int?,
    val fileName: String,
    val fileSize: Int?,
    val recordedArea: String,
    val dirty: Boolean
) {
    fun isDirty(): Boolean = dirty

    /**
     * Null while the recording time is unknown, as the upload request needs it.
     */
    fun toStethAudio(): StethIOAudio? = recordedAt?.let {
        StethIOAudio(UUID, stethAudioFileID, fileName, recordedArea, contentType,
            (fileSize ?: 0).toString(), (duration ?: 0).toString(), it, deletedAt)
    }
}
