/*
 * Shows one RecyclerView row for each entry of itemTypesList. Each row is a device category, EKG
 * or blood pressure, that holds its own nested list of paired devices and an add button. The enum
 * ordinal is the row's view type, and it picks both the layout in onCreateViewHolder and the bind
 * routine in onBindViewHolder. This adapter holds the device lists; setEkgDevices and
 * setBloodPressureDevices replace them and then ask for the matching row to be rebound. One
 * DeviceClickListener, set through setClickListener, is passed to the nested adapters and to the
 * add buttons.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.ClickListener
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.model.profile.ManageDeviceEkgPairedDevices
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry

/**
 * Adapter to hold a list of available device types and handle clicks on
 * individual paired devices.
 */
class DeviceTypeAdapter(private val itemTypesList: List<DeviceType>) :
  RecyclerView.Adapter<DeviceTypeAdapter.DeviceTypeViewHolder>() {
  /**
   * Both lists start empty, so a row bound before any setter call shows no devices.
   */
  private var ekgDevices: List<ManageDeviceEkgPairedDevices> = emptyList()
  private var bloodPressureDevices: List<IxdadexDeviceEntry> = emptyList()

  enum class DeviceType {
    EKG, BLOOD_PRESSURE
  }

  /**
   * Every use is guarded by isInitialized, so rows still bind and the add buttons do nothing when
   * no listener was ever set.
   */
  private lateinit var manageDeviceClickListener: DeviceClickListener

  override fun onBindViewHolder(holder: DeviceTypeViewHolder, position: Int) {
    if (getItemViewType(position) == DeviceType.EKG.ordinal) {
      holder.bindEkgList()
    } else if (getItemViewType(position) == DeviceType.BLOOD_PRESSURE.ordinal) {
      holder.bindBloodPressureList()
    }
  }

  /**
   * Any view type other than the EKG ordinal gets the blood pressure layout.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceTypeViewHolder {
    val layoutId: Int
    layoutId = if (DeviceType.EKG.ordinal == viewType) {
      LayoutIds2.deviceTypeEkgLayout
    } else {
      LayoutIds2.deviceTypeBloodPressureLayout
    }
    val itemView: View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    return DeviceTypeViewHolder(itemView)
  }

  fun setClickListener(manageDeviceClickListener: DeviceClickListener) {
    this.manageDeviceClickListener = manageDeviceClickListener
  }

  override fun getItemCount(): Int {
    return itemTypesList.size
  }

  /**
   * Positions outside the list fall back to the EKG ordinal (0) instead of throwing. Inside the
   * list the value is the entry's enum ordinal, so [EKG, BLOOD_PRESSURE] gives 0 and then 1.
   */
  override fun getItemViewType(position: Int): Int {
    var viewType = DeviceType.EKG.ordinal
    if (position >= 0 && position < itemTypesList.size) {
      viewType = itemTypesList[position].ordinal
    }
    return viewType
  }

  /**
   * The enum ordinal is passed as the adapter position to refresh, so with [EKG, BLOOD_PRESSURE]
   * position 1 is rebound, which builds a new nested adapter from the new list.
   */
  fun setBloodPressureDevices(list: List<IxdadexDeviceEntry>) {
    this.bloodPressureDevices = list
    notifyItemChanged(DeviceType.BLOOD_PRESSURE.ordinal)
  }

  fun setEkgDevices(list: List<ManageDeviceEkgPairedDevices>) {
    this.ekgDevices = list
    notifyItemChanged(DeviceType.EKG.ordinal)
  }

  inner class DeviceTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindBloodPressureList() {
      // set up the recycler view
      val bloodPressureLayout = itemView.findViewById<RecyclerView>(ResourceIds.bpDeviceList)
      val layoutManager = LinearLayoutManager(itemView.context)
      bloodPressureLayout.layoutManager = layoutManager

      // bind each paired device entity to the recycler view
      val adapter = IxdadexDeviceAdapter(bloodPressureDevices)
      // The listener is read at bind time, so one set later reaches this nested adapter only after
      // the row is bound again.
      if (this@DeviceTypeAdapter::manageDeviceClickListener.isInitialized) {
        adapter.setItemListener(manageDeviceClickListener)
      }
      bloodPressureLayout.setHasFixedSize(true)
      bloodPressureLayout.adapter = adapter
      // listen to the add new button click
      val addButton: ViewGroup = itemView.findViewById(ResourceIds.bpAddButton)
      addButton.setOnClickListener(object : ClickListener() {
        override fun doClick(v: View) {
          // The check runs at click time, so a listener set after binding is still used here.
          if (this@DeviceTypeAdapter::manageDeviceClickListener.isInitialized) {
            manageDeviceClickListener.onAddDeviceClicked(DeviceType.BLOOD_PRESSURE)
          }
        }
      })
    }

    /**
     * The EKG row is rebuilt on every bind. When the list is empty, the nested RecyclerView's
     * adapter is cleared so that rows from an earlier list are not kept.
     */
    fun bindEkgList() {
      // bind the ekg device list only if not empty
      if (!ekgDevices.isEmpty()) {
        // set up the recycler view
        val ekgLayout = itemView.findViewById<RecyclerView>(ResourceIds.ekgDeviceList)
        val layoutManager = LinearLayoutManager(itemView.context)
        ekgLayout.layoutManager = layoutManager

        // bind each paired device entity to the recycler view
        val adapter = PairedDevicesAdapter(ekgDevices)
        if (this@DeviceTypeAdapter::manageDeviceClickListener.isInitialized) {
          adapter.setItemListener(manageDeviceClickListener)
        }
        ekgLayout.adapter = adapter
        ekgLayout.setHasFixedSize(true)
        itemView.findViewById<TextView>(ResourceIds.ekgEmptyText).visibility = View.VISIBLE
      } else {
        itemView.findViewById<RecyclerView>(ResourceIds.ekgDeviceList).adapter = null
        itemView.findViewById<TextView>(ResourceIds.ekgEmptyText).visibility = View.GONE
      }

      // listen to the add new button click
      val addButton: ViewGroup = itemView.findViewById(ResourceIds.ekgAddButton)
      addButton.setOnClickListener(object : ClickListener() {
        override fun doClick(v: View) {
          if (this@DeviceTypeAdapter::manageDeviceClickListener.isInitialized) {
            manageDeviceClickListener.onAddDeviceClicked(DeviceType.EKG)
          }
        }
      })
    }
  }

  /**
   * Callbacks shared by this adapter and the nested device adapters. In the shown code,
   * onIxdadexDeviceSelected is raised from the blood pressure list, and each add button raises
   * onAddDeviceClicked with its row's DeviceType.
   */
  interface DeviceClickListener {
    fun onDeviceSelected(position: Int)

    fun onIxdadexDeviceSelected(deviceEntry: IxdadexDeviceEntry)

    fun onAddDeviceClicked(deviceType: DeviceType)
  }
}
