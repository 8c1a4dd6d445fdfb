/*
 * Row holder that shows the user's first name, a description and a device status line, and reacts
 * to the selected-tab LiveData of the shared MainActivityViewModel. The observer is registered
 * once in init against the host's lifecycle owner. When the observed type is CARD and the view
 * model reports eligibility, updateDevice scans the paired devices. It stores the first non-card
 * device in preferences and pushes it back as the selected section. If none is found, it falls
 * back to UNSPECIFIED and clears the stored address.
 */
package app.ui.viewholders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.evdabex.telekardia.utils.AppUtils
import device.DeviceType
import app.model.PairedDeviceEntity
import app.prompt.ResultLauncherHost
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import sdk.ekg.repository.observeWhileAttached

class DeviceViewHolder(
    itemView: View,
    private val viewModel: MainActivityViewModel,
    private val diaryInterface: ResultLauncherHost
) : RecyclerView.ViewHolder(itemView) {

    private var nameTextView: TextView
    private var descriptionTextView: TextView
    private var container: ConstraintLayout
    private var statusTextView: TextView
    /**
     * Kept as a field so that one observer instance is handed to observeWhileAttached.
     */
    private val deviceObserver = Observer<DeviceType?> { updateDevice(it) }

    init {
        nameTextView = itemView.findViewById(ResourceIds.firstNameText)
        descriptionTextView = itemView.findViewById(ResourceIds.descriptionText)
        container = itemView.findViewById(ResourceIds.statusContainer)
        statusTextView = itemView.findViewById(ResourceIds.statusText)

        // The layout's default description is replaced only when the loaded profile flag is true.
        if (UserProfile.load().isKardiaCarePlus) {
            var uploadWiFi: String = itemView.context.getString(StringResources.plusDescription)
            // Drop a trailing exclamation mark
            if (uploadWiFi.endsWith("!")) {
                uploadWiFi = uploadWiFi.substring(0, uploadWiFi.length - 1)
            }
            descriptionTextView.text = uploadWiFi
        }

        // Each holder observes on the host's lifecycle only while its view is attached to a window.
        itemView.observeWhileAttached(viewModel.selectedTabLiveData, diaryInterface.lifecycleOwner, deviceObserver)
    }

    fun setFirstName(firstName: String?) {
        nameTextView.text = firstName
    }

    private fun updateDevice(type: DeviceType?) {
        // Null updates are ignored. The parameter is shadowed as a var so a discovered device type
        // can replace it.
        var type = type ?: return
        if (type == DeviceType.CARD) {
            //Get all paired devices and select a real EKG device if it exists in the list.
            if (viewModel.isKardiaCareNagEligible) {
                val pairedDevices: List<PairedDeviceEntity>? = viewModel.summaryList
                // A null or empty list skips the loop and goes straight to the UNSPECIFIED
                // fallback.
                if (pairedDevices != null && pairedDevices.size >= 1) {
                    for (d in pairedDevices) {
                        val dType = d.recordingDeviceType
                        val address = d.address
                        // Only the first device with a known non-card type is used. Returning here
                        // also skips the status text update.
                        if (dType != null && dType != DeviceType.CARD) {
                            type = dType
                            // The address is stored only when inversion detection applies to that
                            // type. Otherwise the previously stored address is left as it is.
                            if (AppUtils.isInversionDetectionEnabled(type)) {
                                AppPreferencesActivity.setPairedTriangleAddress(address)
                            }
                            AppPreferencesActivity.setDebugEkgDevice(type)
                            viewModel.setSelectedSection(type)
                            return
                        }
                    }
                }
                // Reached when no non-card device exists: the debug device and the section become
                // UNSPECIFIED, and the stored address is cleared.
                DeviceType.UNSPECIFIED.also { type = it }
                AppPreferencesActivity.setDebugEkgDevice(type)
                AppPreferencesActivity.setPairedTriangleAddress(null)
                viewModel.setSelectedSection(type)
            }
        }
        // Reached for non-card types, for ineligible users and after the UNSPECIFIED fallback.
        if (type == DeviceType.UNSPECIFIED) {
            statusTextView.setText(StringResources.deviceStatus)
        } else {
            statusTextView.setText(StringResources.deviceStatus)
        }
    }
}
