/*
 * Keeps one private LiveData flag, dismissed, which starts out false.
 */
package com.evdabex.aliveecg.kardiav2.ui.alrirex

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeviceTutorialViewModel : ViewModel() {

    private val dismissed = MutableLiveData<Boolean>(false)
}
