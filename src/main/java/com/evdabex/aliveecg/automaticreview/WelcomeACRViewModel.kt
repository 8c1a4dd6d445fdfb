/*
 * Holds the latest welcome action in a state flow, so one side can send actions and another can
 * collect them.
 */
package com.evdabex.aliveecg.automaticreview

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

internal class WelcomeACRViewModel: ViewModel() {

    private val _actionState = MutableStateFlow(WelcomeToHTKCACR.Action.DEFAULT)
    val actionState: MutableStateFlow<WelcomeToHTKCACR.Action>
        get() = _actionState

    /**
     * Retries compareAndSet until the value it read is swapped for action. Sending a value equal
     * to the current one emits nothing.
     */
    fun sendAction(action: WelcomeToHTKCACR.Action){
        do{
            val oldValue = _actionState.value
        }while (!_actionState.compareAndSet(oldValue, action))
    }
}
