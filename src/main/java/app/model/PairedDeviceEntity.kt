/*
 * Holds one paired recording device as a mutable, Java-serializable record and maps it to a Device
 * object. The isDirty flag is transient, so it is left out of the serialized form and reads false
 * after deserialization.
 */
package app.model

import java.io.Serializable
import org.joda.time.DateTime
import device.DeviceType

data
class PairedDeviceEntity(var clientId: String,
                         var serverId: String?,
                         var recordingDeviceType: DeviceType,
                         var address: String,
                         var serial: String?,
                         var lastKnownBattery: Int?,
                         var batteryLastUpdated: DateTime?,
                         var blacklistedAt: DateTime?,
                         var createdAt: DateTime?,
                         var updatedAt: DateTime?,
                         var deviceName: String?,
                         @Transient
                         var isDirty: Boolean) : Serializable {
    /**
     * Returns address unchanged; toDto reads the address through this property.
     */
    val addressText: String
        get() =  address
    /**
     * Returns recordingDeviceType itself, as deviceType() also does.
     */
    val deviceType2: DeviceType
        get()   = recordingDeviceType

    fun deviceType(): DeviceType = recordingDeviceType

    object DtoMapper {
        /**
         * Lets Java call PairedDeviceEntity.DtoMapper.toDto without going through INSTANCE.
         */
        @JvmStatic
        fun toDto(pairedDeviceEntity: PairedDeviceEntity): Device {
            // Arguments follow the entity's field order. Each DateTime becomes its toString text,
            // and a null DateTime stays null. recordingDeviceType is passed as its deviceType
            // value.
            return Device(pairedDeviceEntity.clientId,
                pairedDeviceEntity.serverId,
                pairedDeviceEntity.recordingDeviceType.deviceType,
                pairedDeviceEntity.addressText,
                pairedDeviceEntity.serial,
                pairedDeviceEntity.lastKnownBattery,
                pairedDeviceEntity.batteryLastUpdated?.toString(),
                pairedDeviceEntity.blacklistedAt?.toString(),
                pairedDeviceEntity.createdAt?.toString(),
                pairedDeviceEntity.updatedAt?.toString(),
                pairedDeviceEntity.deviceName
            )
        }
    }
}
