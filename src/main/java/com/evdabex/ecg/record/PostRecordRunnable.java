/*
 * Main-thread task that writes a reloaded ECG record into the view model's record LiveData,
 * casting the exposed LiveData back to MutableLiveData to set it.
 */
package com.evdabex.ecg.record;

import androidx.lifecycle.MutableLiveData;

import com.evdabex.aliveecg.EcgRecord;

class PostRecordRunnable implements Runnable {

    final ConsumerEkgViewModel viewModel;
    final EcgRecord record;

    PostRecordRunnable(ConsumerEkgViewModel viewModel, EcgRecord record) {
        this.viewModel = viewModel;
        this.record = record;
    }

    @Override
    public void run() {
        ((MutableLiveData<EcgRecord>) viewModel.getEcgLiveRecord()).setValue(record);
    }
}
