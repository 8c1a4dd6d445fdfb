/*
 * Lists paired EKG devices, one row each, with a display name and a battery line. The name
 * combines the device type with a short id cut from the end of the stored Bluetooth address. The
 * battery line turns the last known level, plus its update date when present, into text, with
 * special wording for unknown and zero levels. ECG devices with no positive battery level are
 * dimmed and disabled, and the last row hides its divider.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdabex.telekardia.utils.AppUtils
import resources.CommonStrings
import device.DeviceType
import logging.Logger2
import app.model.PairedDeviceEntity
import app.ui.binding2.ItemPairedDeviceBinding
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.kardiav2.model.profile.ManageDeviceEkgPairedDevices

class PairedDeviceAdapter(list: List<ManageDeviceEkgPairedDevices>) :
   RecyclerView.Adapter<PairedDeviceAdapter.PairedDeviceViewHolder>() {
  var devices: List<ManageDeviceEkgPairedDevices> = list

  /**
   * Returns null for a null address or one shorter than 5 characters, such as "AB:C"; any longer
   * address goes to buildShortenedId.
   */
  private fun extractShortId(bluetoothId: String?): String? {
    var base64Str: String? = null
    if (bluetoothId != null && bluetoothId.length >= 5) {
      base64Str = buildShortenedId(bluetoothId)
    }
    return base64Str
  }

  /**
   * Creates a shortened string of the bluetooth address from its last two parts.
   * Example  AB:CD:EF:GH:IJ:KL will return: "IJKL"
   */
  private fun buildShortenedId(bluetoothId: String): String? {
    // Splitting "12:34:56" gives three parts and the result "3456". A string with no colon gives a
    // single part, so the result stays null.
    val addressParts = Regex(":").split(bluetoothId, 0)
    var shortId: String? = null
    if (addressParts.size >= 2) {
      shortId = addressParts[addressParts.size - 2]
    shortId += addressParts[addressParts.size - 1]
  }
    return shortId
}
  /**
   * Returns an empty string for any device type other than CARD, TRIANGLE and KDM. A null or empty
   * short id gives the plain type name; otherwise the name and the id go through the
   * deviceNameWithIdFormat string.
   */
  private fun buildDeviceLabel(context: Context, pairedDeviceEntity: PairedDeviceEntity): String {
    val shortId: String?
    val pdaId = pairedDeviceEntity
    shortId = extractShortId(pdaId.addressText)
    var deviceName: String
    when (pairedDeviceEntity.recordingDeviceType) {
      DeviceType.CARD -> if (shortId != null && !shortId.isEmpty()) deviceName =
        context.getString(
          StringResources.deviceNameWithIdFormat,
          context.getString(StringResources.cardDeviceName), shortId
        ) else
        deviceName = context.getString(StringResources.cardDeviceName)
      DeviceType.TRIANGLE -> if (shortId != null && !shortId.isEmpty()) deviceName =
        context.getString(
          StringResources.deviceNameWithIdFormat,
          context.getString(CommonStrings.triangleDeviceName), shortId
        ) else
        deviceName = context.getString(CommonStrings.triangleDeviceName)
      DeviceType.KDM -> if (shortId != null && !shortId.isEmpty()) deviceName =
        context.getString(
          StringResources.deviceNameWithIdFormat,
          context.getString(StringResources.kdmDeviceName), shortId
        ) else
        deviceName = context.getString(StringResources.kdmDeviceName)
      else -> deviceName = ""
    }
    return deviceName
  }

  override fun onBindViewHolder(holder: PairedDeviceViewHolder, position: Int) {
    if (position >= 0 && position < devices.size) {
      holder.bind(devices.get(position))
      // With 3 devices only position 2 hides its divider. INVISIBLE keeps the divider's layout
      // space, unlike GONE.
      if (position >= devices.size - 1) {
        holder.binding.divider.setVisibility(View.INVISIBLE)
      } else {
        holder.binding.divider.setVisibility(View.VISIBLE)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PairedDeviceViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val binding = ItemPairedDeviceBinding.inflate(inflater, parent, false)
    return PairedDeviceViewHolder(binding)
  }

  /**
   * No notify method is called, so the caller must trigger a refresh for the RecyclerView to show
   * the new list.
   */
  fun updateList(newList: List<ManageDeviceEkgPairedDevices>) {
    devices = newList
  }

  override fun getItemCount(): Int {
    return devices.size
  }

  inner class PairedDeviceViewHolder(val binding: ItemPairedDeviceBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(entity: ManageDeviceEkgPairedDevices) {
      // A null battery level counts as -1, so such ECG devices are disabled at half opacity. Both
      // branches set the state because holders are reused.
      if(AppUtils.isEcgDevice(entity.pairedDeviceEntity.recordingDeviceType)){
        if((entity.pairedDeviceEntity.lastKnownBattery ?: -1) <= 0) {
          itemView.isEnabled = false
          itemView.alpha = 0.5f
        } else {
          itemView.isEnabled = true
          itemView.alpha = 1f
        }
      } else {
        itemView.isEnabled = true
        itemView.alpha = 1f
      }
      val deviceEntity = entity.pairedDeviceEntity
      binding.checkBox.isEnabled = false
      binding.nameText.setTextAppearance(ThemeStyleIds.deviceNameTextStyle)
      binding.nameText.text = buildDeviceLabel(itemView.context, deviceEntity)
      val batteryInfo = deviceEntity.lastKnownBattery
      if (batteryInfo != null) {
        val batteryInfoText = batteryInfo.toString()
        var batteryInfoFormatted = batteryInfoText
        // If formatting the date throws, the exception is logged at debug level and the plain
        // number is kept.
        if (deviceEntity.batteryLastUpdated != null) {
          try {
            batteryInfoFormatted = itemView.context.getString(
              StringResources.batteryWithDate,
              batteryInfoText,
              DateTimeUtil.formatLocalDate(deviceEntity.batteryLastUpdated)
            )
          } catch (e: Exception) {
            Logger2.logger.debug(
              "Exception in date formatting $e"
            )
          }
        }

        // These replacements match the literal text "-1%" and "0%", so they only act when the
        // formatted string puts a percent sign right after the number.
        batteryInfoFormatted = Regex("-1%").replace(
          batteryInfoFormatted,
          itemView.context.getString(StringResources.unknownBatteryText)
        )
        // This runs only for a level of exactly 0, so text such as "100%" or "50%" is never
        // changed by the "0%" match.
        if (batteryInfoText.toInt() == 0) {
          batteryInfoFormatted = Regex("0%").replace(
            batteryInfoFormatted,
            itemView.context.getString(StringResources.zeroBatteryText)
          )
        }
        binding.batteryText.text = batteryInfoFormatted
        binding.batteryText.visibility = View.VISIBLE
      } else {
        // The text is cleared and hidden when there is no level, so a reused holder shows no stale
        // battery text.
        binding.batteryText.text = ""
        binding.batteryText.visibility = View.GONE
      }
    }
  }
}
