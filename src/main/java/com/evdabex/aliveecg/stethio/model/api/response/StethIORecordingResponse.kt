package com.evdabex.aliveecg.stethio.model.api.response

/**
 * The server's answer to a submitted or updated spot-sound recording: its public id.
 */
data class StethIORecordingResponse(
    val id: String
)
