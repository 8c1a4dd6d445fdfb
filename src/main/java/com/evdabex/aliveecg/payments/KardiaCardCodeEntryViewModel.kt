/*
 * Validates and redeems 12-character codes against a remote code API and publishes each outcome
 * through LiveData for observers. Each of the three request methods checks the network first, then
 * the code length, then posts a loading state, runs the blocking call on the IO dispatcher and
 * posts either a success with the response body or an error key string. redeemCode sends
 * onlyAcceptKeycode as true and pushes the returned plan status into the app, while
 * redeemKardiaProCode sends false plus optional payment fields and only publishes its result. The
 * user profile is loaded lazily and the other members are simple flags and getters.
 */
package com.evdabex.aliveecg.payments

import analytics.Resource
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.PlanStatus
import com.evdabex.data.models.codeinfo.CodeInformation
import json.JsonWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import payments.KardiaCodeApi

class KardiaCardCodeEntryViewModel: ViewModel() {

    /**
     * Carries loading, success with the code details, or an error whose message is
     * "KARDIA_INVALID_CODE" or "NO_INTERNET".
     */
    private val codeInformation = MutableLiveData<Resource<CodeInformation>>()
    private val completed = MutableLiveData<Boolean>()
    private val kProRedeemFlow = MutableLiveData<Boolean>()
    private val redeemStatus = MutableLiveData<Resource<PlanStatus>>()
    private val kProStatus = MutableLiveData<Resource<PlanStatus>>()
    /**
     * Set only when checkKProCode passes both checks, so a rejected or offline attempt keeps the
     * previous code.
     */
    private var lastCode:String? = null
    /**
     * Any code of another length, including an empty one, is rejected with KARDIA_INVALID_CODE and
     * no request is made.
     */
    private val codeLength = 12
    /**
     * The loaded object is kept for the ViewModel's life, so getUserProfile and
     * isPromotionEligible always read the same instance.
     */
    private val profile by lazy { UserProfile().load2() }

    fun checkKProCode(code: String) {
        // The network check runs first, so an empty code entered offline reports NO_INTERNET
        // rather than an invalid code.
        if(AliveECGApp.isNetworkValidated()) {
            if (code.isNotEmpty() && code.length == codeLength) {
                lastCode = code
                // Loading is posted before the request starts, so observers can show progress
                // until the success or error value replaces it.
                codeInformation.postValue(Resource.loading(null))
                try {
                    viewModelScope.launch(Dispatchers.IO) {
                        try {
                            // execute() blocks the calling thread, which is why it runs inside
                            // Dispatchers.IO; every unsuccessful status maps to the same
                            // invalid-code key.
                            val response = KardiaCodeApi.fetchCodeInfo(code).execute()
                            if (response.isSuccessful) {
                                codeInformation.postValue(Resource.success(response.body()))
                            } else {
                                codeInformation.postValue(Resource.error("KARDIA_INVALID_CODE", null))
                            }
                        } catch (e: Exception) {
                            Logger2.error(e, "Exception while getting kpro code information")
                            codeInformation.postValue(Resource.error("KARDIA_INVALID_CODE", null))
                        }
                    }
                } catch (e: Exception) {
                    Logger2.error(e, "Exception while getting kpro code information")
                    codeInformation.postValue(Resource.error("KARDIA_INVALID_CODE", null))
                }
            } else {
                codeInformation.postValue(Resource.error("KARDIA_INVALID_CODE", null))
            }
        }else{
            codeInformation.postValue(Resource.error("NO_INTERNET", null))
        }
    }

    fun getCompleted(): LiveData<Boolean> = completed
    /**
     * setValue must be called on the main thread, unlike the postValue calls used by the request
     * methods.
     */
    fun markCompleted() = completed.setValue(true)

    fun getCodeInformation(): LiveData<Resource<CodeInformation>> = codeInformation

    fun getKProRedeemFlow(): LiveData<Boolean> = kProRedeemFlow
    fun setKProRedeemFlow(startKProCodeRedeemFlow: Boolean) = kProRedeemFlow.setValue(startKProCodeRedeemFlow)

    fun getKProStatus(): MutableLiveData<Resource<PlanStatus>> = kProStatus

    fun getRedeemStatus() = redeemStatus

    fun getLastCode():String? = lastCode

    fun getUserProfile(): UserProfile = profile

    /**
     * Returns false when the profile has no plan status or the flag is null.
     */
    fun isPromotionEligible(): Boolean = profile.planStatus?.isSubscriptionPromotionEligible ?: false

    fun redeemCode(code: String) {
        if(AliveECGApp.isNetworkValidated()) {
            //check if code is valid
            if (code.isNotEmpty() && code.length == codeLength) {
                redeemStatus.postValue(Resource.loading(null))
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        // The request body holds the code and onlyAcceptKeycode set to true.
                        val body = JsonWriter().writeNamedString("code", code)
                        body.writeBoolean(true, "onlyAcceptKeycode")
                        val response = KardiaCodeApi.redeemCode(body.toString()).execute()
                        if (response.isSuccessful) {
                            val value = response.body()
                            // The app-wide plan status is updated before success is posted, so
                            // observers reacting to success see the new plan.
                            AliveECGApp.getInstance().updatePlanStatus(value)
                            redeemStatus.postValue(Resource.success(value))
                        } else {
                            // For example, status 406 gives KARDIA_PRO_REDEEM_CODE, 417 gives
                            // CODE_ALREADY_CLAIMED_OR_EXPIRED, and any other failure such as 404
                            // gives KARDIA_INVALID_CODE.
                            redeemStatus.postValue(if (response.code() == 406) Resource.error("KARDIA_PRO_REDEEM_CODE", null) else if(response.code() == 417) Resource.error("CODE_ALREADY_CLAIMED_OR_EXPIRED", null) else Resource.error("KARDIA_INVALID_CODE", null) )
                        }
                    } catch (e: Exception) {
                        Logger2.error(e, "Exception while redeeming code")
                        redeemStatus.postValue(Resource.error("KARDIA_INVALID_CODE", null))
                    }
                }
            } else {
                redeemStatus.postValue(Resource.error("KARDIA_INVALID_CODE", null))
            }
        }else{
            redeemStatus.postValue(Resource.error("NO_INTERNET", null))
        }
    }

    fun redeemKardiaProCode(code: String, paymentNonce: String?, productId: String?) {
        if(AliveECGApp.isNetworkValidated()) {
            //check if code is valid
            if (code.isNotEmpty() && code.length == codeLength) {
                kProStatus.postValue(Resource.loading(null))
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val body = JsonWriter().writeNamedString("code", code)
                        body.writeBoolean(false, "onlyAcceptKeycode")
                        // A null nonce or product id is left out of the JSON instead of being
                        // written as null.
                        if(paymentNonce != null)
                            body.writeString(paymentNonce, "paymentNonce")
                        if(productId != null)
                            body.writeString(productId, "productID")
                        val response = KardiaCodeApi.redeemCode(body.toString()).execute()
                        if (response.isSuccessful) {
                            // The returned plan status only reaches kProStatus observers, because
                            // this method does not call updatePlanStatus.
                            kProStatus.postValue(Resource.success(response.body()))
                        } else {
                            kProStatus.postValue(Resource.error("KARDIA_INVALID_CODE", null))
                        }
                    } catch (e: Exception) {
                        Logger2.error(e, "Exception while redeeming kardia pro code")
                        kProStatus.postValue(Resource.error("KARDIA_INVALID_CODE", null))
                    }
                }
            } else {
                kProStatus.postValue(Resource.error("KARDIA_INVALID_CODE", null))
            }
        }else{
            kProStatus.postValue(Resource.error("NO_INTERNET", null))
        }
    }
}
