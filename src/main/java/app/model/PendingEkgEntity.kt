/*
 * Holds one EKG recording: the required localId, the atcFileEnhanced and atcFileOriginal strings,
 * the recording time and the QT flag, plus nullable algorithm results.
 */
package app.model

import org.joda.time.DateTime

data class PendingEkgEntity(
    val algDetail: AlgDetail?,
    val algPackage: String?,
    val algDetermination: String?,
    val atcFileEnhanced: String,
    val atcFileOriginal: String,
    val bpm: Float?,
    val inverted: Boolean?,
    val localId: String,
    val recDeviceSerialNumber: String?,
    val recordedAt: DateTime,
    val requestedQt: Boolean
)
