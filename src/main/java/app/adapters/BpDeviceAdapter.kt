/*
 * Shows a fixed list of Bluetooth blood-pressure devices as rows in a RecyclerView, each with the
 * device name, subtitle and a thumbnail. The thumbnail comes from IxdadexDeviceManager, which
 * finds the device config by local name and maps it to an image. Tapping a row hands that device
 * to the DeviceSelectionListener. The adapter only reads the list by index, so the caller owns the
 * list and must notify the adapter when it changes.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ixdadex.device.BluetoothDevice2
import app.util2.ClickListener
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.aliveecg.kardiav2.ui.bp.fragment.FindBpDeviceFragment

class BpDeviceAdapter(private val list: List<BluetoothDevice2>, val listener: FindBpDeviceFragment.DeviceSelectionListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bluetooth_row, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = list[position]
        if (holder is DeviceViewHolder) {
            holder.nameView.text = device.name;
            holder.subtitleView.text = device.subtitle;
            // A new listener is set on every bind, so a recycled holder always reports the device
            // it currently shows, not the one it showed before.
            holder.selectionView.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    listener.onPeripheralSelected(device);
                }
            })
            holder.signalImage.setImageResource(
                IxdadexDeviceManager.getThumbnailForMap(
                    IxdadexDeviceManager.findDeviceConfigByLocalName(device.localName),
                    holder.signalImage.context
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The child views are looked up once here, so each bind reuses them instead of searching the
     * row again.
     */
    class DeviceViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val selectionView: View = itemView.findViewById(R.id.bluetooth_row);
        val nameView: TextView = itemView.findViewById(R.id.bluetooth_name);
        val subtitleView: TextView = itemView.findViewById(R.id.bluetooth_subtitle);
        val signalImage: ImageView = itemView.findViewById(R.id.bluetooth_signal);
    }
}
