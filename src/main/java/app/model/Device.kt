package app.model

import com.google.gson.annotations.SerializedName
import device.DeviceType
import org.joda.time.DateTime
import java.io.Serializable

/**
 * A paired recording device as the web API sends and receives it. Timestamps travel as text;
 * the local form is [PairedDeviceEntity].
 */
data class Device(
    var clientId: String,
    @SerializedName("publicId")
    var deviceId: String?,
    var recordingDeviceType: String,
    var address: String,
    var serial: String?,
    var batteryLevel: Int?,
    var batteryLastUpdated: String?,
    var blacklistedAt: String?,
    var createdAt: String?,
    var updatedAt: String?,
    var deviceName: String?
) : Serializable {

    /** True once the server has recorded a change of the device. */
    fun isUpdated(): Boolean = updatedAt != null

    object DtoMapper {
        /**
         * The local entity of a device from the server, not dirty. An unknown type name becomes
         * UNSPECIFIED.
         */
        @JvmStatic
        fun toEntity(device: Device): PairedDeviceEntity {
            val type = DeviceType.values().firstOrNull { it.deviceType == device.recordingDeviceType }
                ?: DeviceType.UNSPECIFIED
            return PairedDeviceEntity(device.clientId,
                device.deviceId,
                type,
                device.address,
                device.serial,
                device.batteryLevel,
                device.batteryLastUpdated?.let { DateTime.parse(it) },
                device.blacklistedAt?.let { DateTime.parse(it) },
                device.createdAt?.let { DateTime.parse(it) },
                device.updatedAt?.let { DateTime.parse(it) },
                device.deviceName,
                false
            )
        }
    }
}
