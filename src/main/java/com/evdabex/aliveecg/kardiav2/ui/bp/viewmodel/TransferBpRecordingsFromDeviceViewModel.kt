/*
 * Checks that Bluetooth is on, uploads one device's entries through BpRepository and turns the
 * outcome into a TransferState on result, while loading tracks progress. startTransfer either
 * subscribes to the upload, collecting every emitted item into one list delivered on the main
 * thread, or posts Error and shows a dialog that can open the system Bluetooth settings. The
 * Factory supplies the repository when the ViewModel is created. onCleared disposes the
 * subscription so a pending upload stops delivering results.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.BpRepository
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.models.BpDatabaseItem
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Uploads the recordings from one Ixdadex device and reports the outcome as a TransferState.
 */
class TransferBpRecordingsFromDeviceViewModel(
    private val bpDeviceItemRepository: BpRepository
) : ViewModel() {

    private var disposable: Disposable? = null
    /**
     * Holds the upload started by startTransfer so that onCleared can dispose it.
     */
    private var subscription: Disposable? = null
    private val bluetoothEnabled = MutableLiveData<Boolean>()

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _result = MutableLiveData<TransferState>()
    val result: LiveData<TransferState>
        get() = _result

    /**
     * Lets ViewModelProvider build this ViewModel with its repository argument; a request for any
     * other class throws IllegalArgumentException.
     */
    class Factory(private val bpDeviceItemRepository: BpRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (!modelClass.isAssignableFrom(TransferBpRecordingsFromDeviceViewModel::class.java)) {
                throw IllegalArgumentException("ViewModel Not Found")
            }
            // The unchecked cast holds because the check above confirms that T is assignable from
            // this class.
            return TransferBpRecordingsFromDeviceViewModel(bpDeviceItemRepository) as T
        }
    }

    fun startTransfer(
        transferFromDevice: IxdadexDeviceEntry,
        activity: Activity
    ) {
        // getDefaultAdapter can return null on devices without Bluetooth; the == true comparison
        // sends both a null and a disabled adapter to the else branch.
        val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (adapter?.isEnabled == true) {
            _loading.value = true
            subscription = bpDeviceItemRepository
                .uploadIxdadexEntry(transferFromDevice)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ databaseItem ->
                    _loading.value = false

                    // The first emitted item becomes recentBpDatabaseItem; for example, three
                    // emitted items give count 3 and recentBpDatabaseItem = databaseItem[0].
                    if (!databaseItem.isNullOrEmpty()) {
                        _result.postValue(
                            TransferState.Success(
                                transferFromDevice = transferFromDevice,
                                recentBpDatabaseItem = databaseItem[0],
                                count = databaseItem.size
                            )
                        )
                    } else {
                        // An upload that completes without emitting anything becomes Empty rather
                        // than Error.
                        _result.postValue(TransferState.Empty)
                    }
                }, { exc ->
                    Logger2.e(exc)
                    // loading is cleared on failure too, so observers do not stay in the loading
                    // state.
                    _loading.value = false
                    _result.postValue(TransferState.Error)
                })
        } else {
            // Error is posted before the dialog so observers learn that the transfer did not
            // start; loading is never set to true on this path.
            _result.postValue(TransferState.Error)
            AlertDialog.Builder(activity)
                .setTitle(StringResources.bluetoothDisabledTitle)
                .setMessage(StringResources.bluetoothDisabledMessage)
                .setNegativeButton(StringResources.openSettings) { dialog, which ->
                    openBluetoothSettings(activity, dialog, which)
                }
                .setPositiveButton(StringResources.dismiss, null)
                .create()
                .show()
        }
    }

    /**
     * Opens the system Bluetooth settings screen on top of the given activity.
     */
    private fun openBluetoothSettings(activity: Activity, dialog: DialogInterface, which: Int) {
        Intent(Settings.ACTION_BLUETOOTH_SETTINGS).apply {
            activity.startActivity(this)
        }
    }

    /**
     * Disposing stops further callbacks, so nothing is posted to result or loading after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        subscription?.dispose()
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }

        super.onCleared()
    }

    /**
     * Success carries the device, the first item and the item count; Error covers both disabled
     * Bluetooth and a failed upload; Empty means the upload finished with no items.
     */
    sealed class TransferState {
        data class Success(
            val transferFromDevice: IxdadexDeviceEntry,
            val recentBpDatabaseItem: BpDatabaseItem,
            val count: Int
        ) : TransferState()

        object Error : TransferState()
        object Empty : TransferState()
    }
}
