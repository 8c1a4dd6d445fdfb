/*
 * Fetches web view data through a JWT API call and publishes the progress and result as LiveData
 * states.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import common.ApiResult
import app.webapp.WebAppService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.data.models.WebViewData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConsumerJwtViewModel : ViewModel() {

    companion object JwtCompanion

    private val _jwtResult = MutableLiveData<ApiResult<WebViewData>>()
    val jwtResult: LiveData<ApiResult<WebViewData>>
        get() = _jwtResult

    /**
     * Makes a blocking call with execute, so it must run off the main thread. A non-successful
     * response becomes an Error whose exception and message are both built from the error body
     * text.
     */
    private fun fetchWebViewData(): ApiResult<WebViewData> {
        val response = WebAppService.getInstance().kardiaService().getConsumerJwt("RestController.autoAuthtoken").execute()
        if (response.isSuccessful) {
            return ApiResult.Success(response.body())
        }
        val errorText = response.errorBody()?.string()
        return ApiResult.Error(Exception("$errorText"), "$errorText")
    }

    /**
     * Calls from the main thread publish Loading first, then exactly one Success or Error.
     */
    fun requestJwtToken() {
        // Notify UI that work has started
        _jwtResult.value = ApiResult.Loading()

        // The work runs on IO because the call blocks, and it is cancelled together with
        // viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val data = fetchWebViewData()
                // Switches back to Main because LiveData.setValue must be called on the main
                // thread.
                withContext(Dispatchers.Main) {
                    _jwtResult.value = data
                }
            } catch (t: Throwable) {
                // report the failure with its message, or a fallback when it has none
                withContext(Dispatchers.Main) {
                    _jwtResult.value =  ApiResult.Error(t, t.message ?: "Unknown error")
                }
            }
        }
    }
}
