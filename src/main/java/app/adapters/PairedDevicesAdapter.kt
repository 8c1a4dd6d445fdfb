/*
 * Lists paired ECG recording devices as selectable rows. Each row shows a name built from the
 * device type and a shortened Bluetooth address, an optional battery line, and an info button that
 * opens DeviceInfoDialog. Checking a row's radio clears isChecked on every entry and marks the
 * chosen one. It then stores that device's type and address through AppPreferencesActivity and
 * calls the registered DeviceClickListener with the EKG ordinal. Rows with zero battery, and card
 * devices for a basic profile that is not isDivorced, are dimmed and disabled by updateSelection.
 * If such a row was checked, updateSelection moves the stored preference to a neighbouring entry.
 */
package app.adapters

import com.evdabex.telekardia.utils.AppUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import resources.CommonStrings
import app.dialog2.DeviceInfoDialog
import logging.Logger2
import device.DeviceType
import app.model.PairedDeviceEntity
import app.ui.binding2.ItemPairedDeviceBinding
import app.util2.ClickListener
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.profile.ManageDeviceEkgPairedDevices

class PairedDevicesAdapter(private val list: List<ManageDeviceEkgPairedDevices>) : RecyclerView.Adapter<PairedDevicesAdapter.PairedDeviceViewHolder>() {
    /**
     * Stays null until setItemListener is called; every call goes through a safe call, so without
     * a listener the notification is skipped.
     */
    private var notifyItemListener: DeviceTypeAdapter.DeviceClickListener? = null

    inner class PairedDeviceViewHolder(private val binding: ItemPairedDeviceBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(entity: ManageDeviceEkgPairedDevices) {
            val deviceEntity = entity.pairedDeviceEntity
            val apiName = deviceEntity.recordingDeviceType.typeName
            val bluetoothId = abbreviateBluetoothId(deviceEntity.addressText)
            val serial = deviceEntity.serial
            // Stays null for non-ECG devices or unknown battery, and the dialog then gets null for
            // that field.
            var batteryInfo: String? = null

            // Every visual state is reset first because holders are recycled; a row dimmed before
            // is re-enabled here unless a rule below dims it again.
            binding.checkBox.isChecked = entity.isChecked
            binding.checkBox.isEnabled = true
            binding.nameText.alpha = 1f
            binding.checkIcon.alpha = 1f
            binding.batteryText.alpha = 1f
            if (entity.isChecked) {
                binding.nameText.setTextAppearance(ThemeStyleIds.selectedDeviceText)
                binding.checkIcon.visibility = View.VISIBLE
            } else {
                binding.nameText.setTextAppearance(ThemeStyleIds.deviceText)
                binding.checkIcon.visibility = View.GONE
            }

            val context = itemView.context
            val deviceName = buildDeviceLabel(context, deviceEntity)
            binding.nameText.text = deviceName
            // Hidden by default and shown only when a battery value exists.
            binding.batteryText.visibility = View.GONE
            if (AppUtils.isEcgDevice(deviceEntity.recordingDeviceType)) {
                val batteryPercent = deviceEntity.lastKnownBattery
                if (batteryPercent != null) {
                    // The battery number as text, for example 85 becomes "85"; it is parsed back
                    // to Int below.
                    val percentText = batteryPercent.toString()
                    batteryInfo = context.getString(
                        StringResources.labelWithId,
                        context.getString(StringResources.readingLabel),
                        percentText
                    )

                    var batteryText = percentText

                    // Append "last updated" if available
                    val lastUpdated = deviceEntity.batteryLastUpdated
                    // With a last-updated date, the combined reading-and-date text replaces both
                    // the row text and the dialog info. A formatting exception is only logged and
                    // keeps the earlier values.
                    if (lastUpdated != null) {
                        try {
                            val formattedText = context.getString(
                                StringResources.readingWithDateFormat,
                                percentText,
                                DateTimeUtil.formatLocalDate(lastUpdated)
                            )
                            // "-1%" contains no regex metacharacters, so this is a literal swap.
                            // Without a date, the row text stays the bare number and gets no such
                            // swap.
                            batteryText = Regex("-1%")
                                .replace(formattedText, context.getString(StringResources.unspecifiedDeviceName))
                            batteryInfo = batteryText
                        } catch (e: Exception) {
                            Logger2.d("Exception in date formatting $e")
                        }
                    }

                    // At zero, the row is dimmed and, if checked, its selection is handed away
                    // before "0%" is replaced in both texts.
                    if (percentText.toInt() == 0) {
                        updateSelection(binding, entity)
                        batteryText = Regex("0%").replace(batteryText, context.getString(StringResources.zeroPercentReplacement))
                        batteryInfo = if (batteryInfo != null) {
                            Regex("0%").replace(batteryInfo, context.getString(StringResources.zeroPercentReplacement))
                        } else {
                            null
                        }
                    }

                    // This second "-1%" swap on the dialog text covers the no-date path, where
                    // batteryInfo is still the labelWithId text.
                    batteryInfo = if (batteryInfo != null) {
                        Regex("-1%").replace(batteryInfo, context.getString(StringResources.unspecifiedDeviceName))
                    } else {
                        null
                    }

                    binding.batteryText.text = batteryText
                    binding.batteryText.visibility = View.VISIBLE
                }
            }
            // The click handler captures this bind's values, so the dialog shows the device bound
            // at that moment.
            binding.infoButton.setOnClickListener( object : ClickListener() {
                override fun doClick(view: View) {
                    // Model, Bluetooth id and serial are each wrapped with their label only when
                    // non-null; otherwise null is passed.
                    showDeviceInfoDialog(
                        context,
                        itemView.context.getString(StringResources.deviceInfoTitle),
                        apiName?.let { itemView.context.getString(StringResources.labelWithValueFormat, itemView.context.getString(StringResources.modelLabel), it) },
                        bluetoothId?.let { itemView.context.getString(StringResources.labelWithValueFormat, itemView.context.getString(StringResources.bluetoothIdLabel), it) },
                        serial?.let { itemView.context.getString(StringResources.labelWithValueFormat, itemView.context.getString(StringResources.serialLabel), it) },
                        batteryInfo
                    )
                }
            })

            // A lazy local, so the profile is loaded on first access in the condition below.
            val profile: UserProfile by lazy { UserProfile.load() }
            // A card device for a basic profile that is not isDivorced is disabled the same way as
            // a zero-battery one.
            if (profile.isBasic && (deviceEntity.recordingDeviceType == DeviceType.CARD) && !profile.isDivorced) {
                updateSelection(binding, entity)
            }
        }
    }

    /**
     * Dims the row to 0.3 alpha and disables its checkbox. If the row was checked, the stored
     * device moves elsewhere: index above 0 goes to entry 0, and index 0 (or -1 if not found) goes
     * to the next entry. For example, in a 3-item list, disabling index 2 stores entry 0, and
     * disabling index 0 stores entry 1. A single-item list stores nothing but is still unchecked.
     */
    private fun updateSelection(itemView: ItemPairedDeviceBinding, entity: ManageDeviceEkgPairedDevices) {
        itemView.checkBox.isEnabled = false
        itemView.nameText.alpha = 0.3f
        itemView.checkIcon.alpha = 0.3f
        itemView.batteryText.alpha = 0.3f
        if (itemView.checkBox.isChecked) {
            val position = list.indexOf(entity)
            if (position > 0) {
                AppPreferencesActivity.setDebugEkgDevice(list[0].pairedDeviceEntity.recordingDeviceType)
                AppPreferencesActivity.setPairedTriangleAddress(list[0].pairedDeviceEntity.addressText)
            } else {
                if (list.size > position + 1) {
                    AppPreferencesActivity.setDebugEkgDevice(list[position + 1].pairedDeviceEntity.recordingDeviceType)
                    AppPreferencesActivity.setPairedTriangleAddress(list[position + 1].pairedDeviceEntity.addressText)
                }
            }
            // Both the view and the model are unchecked so that the next bind keeps the row
            // unchecked.
            itemView.checkBox.isChecked = false
            entity.isChecked = false
            notifyItemListener?.onDeviceSelected(DeviceTypeAdapter.DeviceType.EKG.ordinal)
        }
    }

    /**
     * Unknown types get the unspecified name without an id. For example, a card with short id
     * "EEFF" gets labelWithId applied to the card name and "EEFF".
     */
    private fun buildDeviceLabel(context: Context, pairedDeviceEntity: PairedDeviceEntity): String {
        val shortId = abbreviateBluetoothId(pairedDeviceEntity.addressText)
        val deviceName = when (pairedDeviceEntity.recordingDeviceType) {
            DeviceType.CARD -> {
                if (shortId != null && shortId.isNotEmpty()) {
                    context.getString(StringResources.labelWithId,
                        context.getString(StringResources.cardDeviceName),
                        shortId)
                } else {
                    context.getString(StringResources.cardDeviceName)
                }
            }
            DeviceType.TRIANGLE -> {
                if (shortId != null && shortId.isNotEmpty()) {
                    context.getString(StringResources.labelWithId,
                        context.getString(CommonStrings.triangleDeviceName),
                        shortId)
                } else {
                    context.getString(CommonStrings.triangleDeviceName)
                }
            }
            DeviceType.KDM -> {
                if (shortId != null && shortId.isNotEmpty()) {
                    context.getString(StringResources.labelWithId,
                        context.getString(StringResources.kdmDeviceName),
                        shortId)
                } else {
                    context.getString(StringResources.kdmDeviceName)
                }
            }
            else -> context.getString(StringResources.unspecifiedDeviceName)
        }
        return deviceName
    }

    private fun abbreviateBluetoothId(bluetoothId: String?): String? {
        // Returns null when the address is missing or shorter than 5 characters.
        if (bluetoothId == null || bluetoothId.length < 5) return null
        val parts = Regex(":").split(bluetoothId, 0)
        if (parts.size < 2) return null
        // Joins the last two colon-separated groups, so "12:34:56:78:9A:BC" becomes "9ABC"; text
        // without a colon gives one part and null.
        return parts[parts.size - 2] + parts[parts.size - 1]
    }

    private fun showDeviceInfoDialog(context: Context, title: String?, model: String?, bluetoothId: String?, serialNo: String?, battery: String?) {
        val dialog = DeviceInfoDialog(title, model, bluetoothId, serialNo, battery)
        try {
            // The cast throws if the context is not an AppCompatActivity; the catch only logs it,
            // and no dialog appears.
            val activity = context as AppCompatActivity
            // No dialog is shown on a finishing activity, where a fragment transaction could fail.
            if (!activity.isFinishing) {
                dialog.show(activity.supportFragmentManager, "DeviceInfoDialog")
            }
        } catch (e: Exception) {
            Logger2.d("Exception while showing deviceInfoDialog: $e")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PairedDeviceViewHolder {
        val binding = ItemPairedDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PairedDeviceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PairedDeviceViewHolder, position: Int) {
        // Out-of-range positions return early, leaving the holder's old content.
        if (position >= list.size || position < 0) {
            return
        }
        val item = list[position]
        holder.bind(item)
        // Attached after bind and fired on any change of checked state. The adapter itself does
        // not refresh other rows, so their checked views update only when they are rebound.
        holder.itemView.findViewById<RadioButton>(ResourceIds.pairedDeviceRadio).setOnCheckedChangeListener { _, _ ->
            list.forEach() { it.isChecked = false }
            item.isChecked = true
            AppPreferencesActivity.setDebugEkgDevice(item.pairedDeviceEntity.recordingDeviceType)
            AppPreferencesActivity.setPairedTriangleAddress(item.pairedDeviceEntity.addressText)
            // Sends the ordinal of DeviceTypeAdapter.DeviceType.EKG, not the ordinal of the
            // device's own type.
            notifyItemListener?.onDeviceSelected(DeviceTypeAdapter.DeviceType.EKG.ordinal)
        }
    }

    fun setItemListener(itemListener: DeviceTypeAdapter.DeviceClickListener) {
        notifyItemListener = itemListener
    }

    override fun getItemCount() = list.size

    companion object {
    }
}
