/*
 * Lists blood pressure device entries, one row each, with model text taken from a device
 * configuration, an optional user line and a select button. For each row, the entry's localName is
 * parsed into a pair of group ids. The IxdadexDeviceManager singleton is then asked for the config
 * matching that pair, a string-keyed map that supplies the display fields and the user count.
 * Pressing select opens a two-button confirmation dialog, and confirming reports the entry to the
 * DeviceClickListener given through setItemListener.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import styles.AlertIconStyle
import app.dialog2.MessageDialog2
import app.ui.binding2.ItemIxdadexDeviceBinding
import app.util2.ClickListener
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry

class IxdadexDeviceAdapter(list: List<IxdadexDeviceEntry>) :
     RecyclerView.Adapter<IxdadexDeviceAdapter.IxdadexDeviceViewHolder>() {
  /**
   * Guarded by isInitialized when the dialog is confirmed, so confirming does nothing if no
   * listener was set.
   */
  private lateinit var notifyItemListener: DeviceTypeAdapter.DeviceClickListener
  /**
   * There is no setter for this list, so a different list needs a new adapter, which
   * DeviceTypeAdapter creates on each bind.
   */
  private val devices: List<IxdadexDeviceEntry> = list

  /**
   * Out-of-range positions leave the holder unbound instead of throwing.
   */
  override fun onBindViewHolder(holder: IxdadexDeviceViewHolder, position: Int) {
    if (position < devices.size && position >= 0) {
      holder.bind(devices[position])
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IxdadexDeviceViewHolder {
    val binding = ItemIxdadexDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return IxdadexDeviceViewHolder(binding)
  }

  fun setItemListener(itemListener: DeviceTypeAdapter.DeviceClickListener) {
    notifyItemListener = itemListener
  }

  override fun getItemCount(): Int {
    return devices.size
  }

  inner class IxdadexDeviceViewHolder(private val binding: ItemIxdadexDeviceBinding) :
   RecyclerView.ViewHolder(binding.root) {
    fun bind(deviceEntry: IxdadexDeviceEntry) {
      val advertised = IxdadexDeviceManager.parseGroupIds(deviceEntry.localName)
      val manager = IxdadexDeviceManager.getInstance()
      // Both members of the parsed pair must hold Int values, because the as Int casts throw
      // ClassCastException otherwise.
      val config = manager.findDeviceConfigByIds((advertised.first as Int).toInt(), (advertised.second as Int).toInt())
      // When no config matches, the row's texts are cleared, the user line is hidden and the button listener is removed.
      if (config != null) {
        binding.modelSeriesText.text = config["modelSeries"]
        val modelName = itemView.context.getString(
          StringResources.ixdadexModelDisplayFormat, config["modelDisplayName"],
          config["identifier"]
        )
        binding.modelNameText.text = modelName
        val userDisplay = itemView.context.getString(StringResources.userPrefix) + " " + deviceEntry.selectedUser
        val manager = IxdadexDeviceManager.getInstance()
        val config = manager.findDeviceConfigByIds((advertised.first as Int).toInt(), (advertised.second as Int).toInt())
        val noOfUsersString = config?.get("noOfUsers")
        // noOfUsers stays null when the key is missing, and a value that is not a whole number
        // makes toInt throw NumberFormatException.
        val noOfUsers = if(config != null && noOfUsersString != null) noOfUsersString.toInt() else null
        // For example, a value of "2" shows the user line with the prefix and selectedUser, while
        // "1" or a missing key hides it.
        val hasMultipleUsers = noOfUsers != null && noOfUsers > 1
        if (hasMultipleUsers) {
          binding.userText.visibility = View.VISIBLE
          binding.userText.text = userDisplay
        } else {
          binding.userText.visibility = View.GONE
        }
        binding.selectButton.setOnClickListener(
          object : ClickListener() {
            override fun doClick(v: View) {
              // The confirm lambda ignores its dialog and button arguments, and the cancel button
              // is given null as its handler.
              MessageDialog2.createWithTwoButtons(
                itemView.context,
                StringResources.ixdadexDeviceDialogTitle,
                StringResources.ixdadexDeviceDialogMessage,
                AlertIconStyle.standard,
                DrawableIds.ixdadexDialogIcon,
                StringResources.dialogConfirmButton,
                { _, _ ->
                  if (this@IxdadexDeviceAdapter::notifyItemListener.isInitialized) {
                    notifyItemListener.onIxdadexDeviceSelected(deviceEntry)
                  }
                },
                StringResources.dialogCancelButton,
                null
              ).show()
            }
          }
        )
      } else {
        // Holders are reused, so this reset stops a previous row's texts and select action from
        // showing on an entry with no config.
        binding.modelSeriesText.text = ""
        binding.modelNameText.text = ""
        binding.userText.visibility = View.GONE
        binding.selectButton.setOnClickListener(null)
      }
    }
  }
}
