package formatting

import device.DeviceModel
import device.DeviceType

/**
 * The name a recording device is shown under: its model's name, then its serial number when
 * known, as "name (AB12345)". Models without a DeviceType go by their model code.
 */
object DeviceNameFormatter {
    fun displayName(model: DeviceModel, serialNo: String?): String {
        val name = DeviceType.values().firstOrNull { it.name == model.name }?.getName() ?: model.name
        return if (serialNo.isNullOrEmpty()) name else "$name ($serialNo)"
    }
}
