/*
 * Posts the result of a promo registration call to observers. registerPromo runs the call
 * synchronously with execute() on an IO coroutine in viewModelScope, so the call is cancelled with
 * the ViewModel. It then posts either the response body or null, which means observers get null
 * for every kind of failure.
 */
package com.evdabex.fcm.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.data.models.fcm.PromoRegistrationRequest
import com.evdabex.data.models.fcm.PromoRegistrationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import app.webapp.WebAppService

class InAppMessagingViewModel : ViewModel() {

    private val _promoResult = MutableLiveData<PromoRegistrationResponse>()
    private val loading = MutableLiveData<Boolean>()

    val promoResult: MutableLiveData<PromoRegistrationResponse>
        get() = _promoResult

    fun registerPromo(promoRegistrationRequest: PromoRegistrationRequest) {

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = WebAppService.getInstance().registerPromo(promoRegistrationRequest)
                    .execute()
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // posts null. A null body on a 200 makes the cast throw, so that case also ends in
                // the catch and posts null.
                if (response.code() == 200) {
                    // postValue is required here because this runs off the main thread, where
                    // setValue is not allowed.
                    _promoResult.postValue(response.body() as PromoRegistrationResponse)
                } else {
                    _promoResult.postValue(null)
                }
            } catch (exception: Exception) {
                Logger2.error("Exception while fetching prop details")
                _promoResult.postValue(null)
                exception.printStackTrace()
            }
        }
    }
}
