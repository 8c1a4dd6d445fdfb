/*
 * Holds the state of a Braintree payment as LiveData: the client token fetched from the web
 * service, the chosen nonce, a validity flag and any fetch error. Creating the ViewModel starts
 * the token fetch on a background coroutine, which reports its result through postValue. The
 * setters use value, so they must be called on the main thread. refreshClientToken starts a new
 * fetch only when the last one has finished without producing a token.
 */
package com.evdabex.aliveecg.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.braintreepayments.api.PaymentMethodNonce
import timber.log.Timber
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import retrofit2.HttpException
import app.webapp.WebAppService

class BraintreeViewModel : ViewModel() {

    private val nonceList: MutableLiveData<List<PaymentMethodNonce>> = MutableLiveData()
    private val valid: MutableLiveData<Boolean> = MutableLiveData()
    private val nonce: MutableLiveData<PaymentMethodNonce> = MutableLiveData()
    private val error: MutableLiveData<Throwable> = MutableLiveData()
    private val clientToken
            : MutableLiveData<String> = MutableLiveData()
    /**
     * Runs at construction, so the fetch starts when the ViewModel is created. clientToken and
     * error are declared above this field, so they are already initialised when the coroutine
     * posts to them.
     */
    private var fetchJob: Deferred<Unit> = fetchClientTokenAsync()

    /**
     * Requests a client token synchronously.
     *
     * @return the client token, or null if the response has no body.
     * @throws HttpException if the response is not successful.
     */
    private fun doFetchClientToken(): String? {
        val clientTokenCall =
            WebAppService.getInstance().humanService().getClientTokenCall("RestController.autoAuthtoken")
        // execute() blocks the calling thread, so this is only called from the Default-dispatcher
        // coroutine.
        val response = clientTokenCall.execute()
        Timber.d("doFetchClientToken(): Response %s", response)

        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        return response.body()?.clientToken
    }

    /**
     * Fetches the client token in the background and posts either the token or the error.
     *
     * See [doFetchClientToken]
     */
    private fun fetchClientTokenAsync(): Deferred<Unit> {
        // postValue is used because this runs off the main thread. A null token posts nothing, so
        // observers then see neither a token nor an error.
        return viewModelScope.async(Dispatchers.Default) {
            try {
                val token = doFetchClientToken()
                token?.let { clientToken.postValue(token) }
            } catch (e: Exception) {
                Timber.e(e, "Error with Client Token")
                error.postValue(e)
            }
        }

    }

    fun getValid(): LiveData<Boolean> = valid

    fun getClientToken(): LiveData<String> = clientToken

    fun getError(): LiveData<Throwable> = error

    fun getNonce(): LiveData<PaymentMethodNonce> = nonce


    fun setValid(valid: Boolean) {
        this.valid.value = valid
    }

    /**
     * Also marks the state valid, so observers of getValid see true once a nonce is set.
     */
    fun setNonce(nonce: PaymentMethodNonce) {
        this.nonce.value = nonce
        this.valid.value = true
    }

    fun refreshClientToken() {
        // For example, after a failed fetch the job is no longer active and the token is still
        // null, so a new fetch starts. While a fetch is running, or once a token has arrived, the
        // call does nothing.
        if (!fetchJob.isActive && getClientToken().value == null)
            fetchJob = fetchClientTokenAsync()
    }
}
