/*
 * Supplies BaseAdapter rows for a list of device entries and treats the final list element as a
 * trailing searching-for-devices row rather than a device. getView builds a new row on every call.
 * For real devices it reads the user count from the device manager's configuration to decide
 * whether to prefix the selected user.
 */
package ui.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.binding2.ItemLayoutBinding
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry

/**
 * {BaseAdapter} used to display {IxdadexDeviceEntry} details.
 * Shows device model series, and selected user (if applicable).
 */

class IxdadexDeviceAdapter(
	private val context: Context,
	private val devices: List<IxdadexDeviceEntry>) : BaseAdapter() {
	override fun getCount(): Int {
		return devices.size
	}

	/**
	 * Returns the position itself, boxed, rather than the device entry.
	 */
	override fun getItem(i: Int): Any {
		return i
	}

	override fun getItemId(i: Int): Long {
		return i.toLong()
	}

	/**
	 * convertView is ignored, so each call inflates a fresh row from the device_item layout.
	 */
	override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {
		val layoutInflater = LayoutInflater.from(context)
		val view = layoutInflater.inflate(R.layout.device_item, null)
		val binding =   ItemLayoutBinding.bind(view)
		binding.imageView.setImageResource(R.drawable.bluetooth_icon)

		// The last position always shows the bold searching title with the icon, whatever that
		// entry holds. With three entries, positions 0 and 1 are devices and position 2 is this
		// row.
		if (i == devices.size - 1) {
			binding.titleText.setText(context.getString(StringResources.lookingForDevices))
			binding.imageView.visibility = View.VISIBLE
			binding.titleText.setTypeface(Typeface.DEFAULT_BOLD)
		} else {
			binding.imageView.visibility = View.GONE
			val device = devices[i]
			val groupParts = IxdadexDeviceManager.parseGroupIds(device.getLocalName())
			val session = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(
				groupParts.first, groupParts.second)?.get("noOfUsers")
			// A missing config or a missing noOfUsers key gives null, which falls through to the
			// plain model title. A non-numeric value makes parseInt throw NumberFormatException.
			val numberOfUsers = if (session != null) Integer.parseInt(session) else null
			val modelSeries = IxdadexDeviceManager.getModelSeries(device.getLocalName())
			// For example, a count of 2 shows the user label, a colon and the model series, while
			// a count of 1 shows only the model series.
			if (numberOfUsers != null && numberOfUsers > 1) {
				val user = device.getSelectedUser()
				val userLabel = context.getString(StringResources.userNumber, user.toString())
				binding.titleText.setText("$userLabel : $modelSeries")
			} else {
				binding.titleText.setText(modelSeries)
			}
		}
		return view
	}
}
