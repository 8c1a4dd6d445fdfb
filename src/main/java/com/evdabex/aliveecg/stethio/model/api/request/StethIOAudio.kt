/*
 * Describes one audio file and its metadata and converts it into an AudioFileEntity; the two
 * getAudioEntity overloads differ in where the UUID comes from and in the final flag.
 */
package com.evdabex.aliveecg.stethio.model.api.request

import com.evdabex.aliveecg.stethio.model.AudioFileEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StethIOAudio(
    val UUID: String?,
    @SerializedName("ID") var stethAudioFileID: String? = null,
    var fileName: String,
    val recordingArea: String,
    val contentType: String = "audio/wav",
    val fileSize: String,
    val duration: String,
    val recordedAt: Long,
    val deleteAt: String? = null
) : Serializable {
    /**
     * Returns null when UUID is absent; duration and fileSize go through toInt, so non-numeric
     * text such as "12.5" throws NumberFormatException.
     */
    fun getAudioEntity(): AudioFileEntity? {
        UUID?.let {
            return AudioFileEntity(
                null,
                it,
                stethAudioFileID,
                contentType,
                recordedAt,
                deleteAt,
                duration.toInt(),
                fileName,
                fileSize.toInt(),
                recordingArea,
                true
            )
        } ?: run {
            return null
        }
    }

    /**
     * Takes the UUID from the caller, never null, and passes false where the other overload passes
     * true.
     */
    fun getAudioEntity(uuid: String): AudioFileEntity {
        return AudioFileEntity(
            null,
            uuid,
            stethAudioFileID,
            contentType,
            recordedAt,
            deleteAt,
            duration.toInt(),
            fileName,
            fileSize.toInt(),
            recordingArea,
            false
        )
    }
}
