/*
 * Holds the account-management screen's state. On construction it starts loading a client token
 * from the web service and the user's plan status from the profile, and publishes each through
 * LiveData on the main thread. Cancellation picks a web call from the current plan's account type.
 * The returned status goes into both the app-wide profile copy and the plan LiveData, and is also
 * handed back through a per-call LiveData. Each fetch or cancel disposes its own earlier RxJava
 * subscription before starting a new one, and Rx errors are routed to one error LiveData.
 * Cancellation web-view data is fetched separately with a coroutine on the IO dispatcher.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ecg.manager.TelekardiaManager
import app.repository.OverreadRepository
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.AccountType
import com.evdabex.data.models.PlanStatus
import com.evdabex.data.models.WebViewData
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ManageAccountViewModel : ViewModel() {
    /**
     * Each holds the live subscription for one operation so a repeated call can dispose the
     * previous one; init assigns null before the first fetches check them.
     */
    private var tokenSubscription: Disposable?
    private var cancelSubscription: Disposable?
    private var planSubscription: Disposable?
    private val clientToken = MutableLiveData<String>()
    private val planStatusLiveData = MutableLiveData<PlanStatus>()
    private val errorLiveData = MutableLiveData<Throwable>()
    @JvmField
    val userMismatch= MutableLiveData<Boolean>()
    @JvmField
    var userStatus= MutableLiveData("none")

    private val webViewData=MutableLiveData<WebViewData>()

    fun getWebViewDataLiveData():MutableLiveData<WebViewData>{
        return webViewData
    }

    /**
     * fetchClientToken may call setValue, which LiveData allows only on the main thread, so this
     * ViewModel must be constructed there.
     */
    init {
        tokenSubscription = null
        cancelSubscription = null
        planSubscription = null
        fetchClientToken()
        fetchPlanStatus()
    }

    override fun onCleared() {
        tokenSubscription?.dispose()
        planSubscription?.dispose()
        super.onCleared()
    }

    private fun fetchPlanStatus() {
        // Disposing the earlier load keeps a slow older result from overwriting a newer one in
        // planStatusLiveData.
        if (planSubscription != null && !planSubscription!!.isDisposed) {
            planSubscription!!.dispose()
        }

        val planStatusSingle = UserProfile.loadProfileAsync().map(
            { it.planStatus }
        ).observeOn(
            AndroidSchedulers.mainThread()
        )

        planSubscription = planStatusSingle.subscribe(
            { onPlanStatus(it) },
            { handleError(it) })
    }


    /**
     * Returns the last value applied; it is null until the first load finishes, and because
     * postValue is used, a status just posted may not be visible yet.
     */
    fun getCurrentPlanStatus(): PlanStatus? {
        return planStatusLiveData.value
    }

    fun hasCancellableItems(): Boolean {
        return TelekardiaManager().getUpcomingAppointments().isNotEmpty()
    }

    fun getPlanStatusLiveData(): MutableLiveData<PlanStatus> {
        return planStatusLiveData
    }

    fun refreshPlanStatus() {
        fetchPlanStatus()
    }

    private fun onClientToken(clientToken: String) {
        Logger2.tree.info("Got Client Token %s", clientToken)
        this.clientToken.postValue(clientToken)
    }

    private fun handleError(error: Throwable) {
        Logger2.tree.error(error, "Error in ManageAccountViewModel")
        errorLiveData.postValue(error)
    }

    fun refreshClientToken() {
        fetchClientToken()
    }

    fun getClientTokenLiveData(): LiveData<String> {
        return clientToken
    }


    /**
     * Cancels the users subscription based on what type of object it is
     *
     * @return A LiveData actionStatus which can be observed for the success or failure of this action
     */
    fun cancelSubscription(): LiveData<PlanStatus> {
        Logger2.tree.info("Attempting to cancel subscription %s", getCurrentPlanStatus())

        val taskLiveData = MutableLiveData<PlanStatus>()
        // PPP, KARDIA_CARE_PLUS_HIGHER_TIER and KARDIA_CARE go to cancelPremium, and KARDIA_PRO
        // goes to cancelConnection. Any other type, or no loaded status (null), only logs a
        // warning, so the returned LiveData never receives a value.
        when (getCurrentPlanStatus()?.getAccountType()) {
            AccountType.PPP, AccountType.KARDIA_CARE_PLUS_HIGHER_TIER, AccountType.KARDIA_CARE ->
                cancelPremium(
                    taskLiveData
                )
            AccountType.KARDIA_PRO -> cancelConnection(taskLiveData)
            else -> Logger2.tree.warn(
                "User account type %s can't be canceled. Are you sure you're on the right screen?",
                getCurrentPlanStatus()
            )
        }
        return taskLiveData
    }

    private fun cancelConnection(taskLiveData: MutableLiveData<PlanStatus>) {
        // If we are already subscribed, kill the old one
        if (cancelSubscription != null && !cancelSubscription!!.isDisposed) {
            cancelSubscription!!.dispose()
        }

        val webAppService = WebAppService.getInstance().kardiaService()

        val cancelConnection = webAppService.cancelConnection("RestController.autoAuthtoken")

        // doOnSuccess runs before observeOn, so the profile update happens on the thread the web
        // call emits on, before the main-thread subscriber posts the status.
        val cancelCompletion = cancelConnection.doOnSuccess {
            acceptCancelConnectionSuccess(it)
        }.observeOn(
            AndroidSchedulers.mainThread()
        )

        // On success the new status goes to the caller's LiveData and the shared plan LiveData; on
        // failure the caller's LiveData stays empty and the error goes only to errorLiveData.
        cancelSubscription = cancelCompletion.subscribe(
            { planStatus ->
                taskLiveData.postValue(planStatus)
                onPlanStatus(planStatus)

            },
            { handleError(it) })
    }

    /**
     * A null status is logged and skipped, so the plan LiveData keeps its previous value.
     */
    private fun onPlanStatus(fullStatus: PlanStatus?) {
        if (fullStatus == null) {
            Logger2.tree.warn("Full Status JSON is null. Skipping")
            return
        }

        planStatusLiveData.postValue(fullStatus)
    }

    /**
     * Writing to the app-wide profile lets a later UserProfile load, such as refreshPlanStatus,
     * see the cancelled state.
     */
    private fun acceptCancelConnectionSuccess(it: PlanStatus) {
        Logger2.tree.info("Disconnect Success!  New Status %s", it)
        // Update the profile's copy
        AliveECGApp.getInstance().updatePlanStatus(it)
    }

    private fun cancelPremium(task: MutableLiveData<PlanStatus>) {
        // If we are already subscribed, kill the old one
        if (cancelSubscription != null && !cancelSubscription!!.isDisposed) {
            cancelSubscription!!.dispose()
        }

        val webAppService = WebAppService.getInstance().kardiaService()
        val cancelPremiumQueryStr = "RestController.autoAuthtoken"
        val cancelConnection = webAppService.cancelPremium(cancelPremiumQueryStr)

        val cancelCompletion =
            cancelConnection.doOnSuccess { acceptCancelPremiumSuccess(it) }.observeOn(
                AndroidSchedulers.mainThread()
            )

        cancelSubscription = cancelCompletion.subscribe(
            { planStatus ->
                task.postValue(planStatus)
                onPlanStatus(planStatus)
            },
            { handleError(it) })

    }

    private fun acceptCancelPremiumSuccess(it: PlanStatus) {
        Logger2.tree.info("Disconnect Success!  New Status %s", it)
        // Update the profile's copy
        AliveECGApp.getInstance().updatePlanStatus(it)

        AliveECGApp.getInstance().updatePlanStatus(it)
    }

    private fun fetchClientToken() {
        // If we are already subscribed, kill the old one
        if (tokenSubscription != null && !tokenSubscription!!.isDisposed) {
            tokenSubscription!!.dispose()
        }
        // For this plan no token request is made; the LiveData is set synchronously to an empty
        // value instead.
        if (UserProfile.load().isNiterraPlan()) {
            clientToken.setValue("")
            return
        }
        val clientTokenSingle = WebAppService.getInstance().humanService()
            .getClientToken("RestController.autoAuthtoken")
        // The response is reduced to its clientToken field, which is then delivered on the main
        // thread to onClientToken.
        val tokenStringSingle =
            clientTokenSingle.map({ it.clientToken }).observeOn(AndroidSchedulers.mainThread())

        tokenSubscription = tokenStringSingle.subscribe(
            { onClientToken(it) },
            { handleError(it) })
    }


    fun handleAppLink(appLinkUserID: String, userStatus: String?) {
        // A different public id sets userMismatch and ignores the status; a matching id with a
        // null status changes nothing. Both writes use setValue, so this must run on the main
        // thread.
        if(appLinkUserID!=UserProfile().load2().publicId){
            userMismatch.value=true
        }
        else if(userStatus!=null) this.userStatus.value=userStatus
    }

    fun isConnected():Boolean{
     return OverreadRepository().hasOrdersInProgress
    }

    fun fetchCancellationData() {
        // The blocking execute call runs on the IO dispatcher inside viewModelScope, so it is
        // cancelled when the ViewModel is cleared. Only an HTTP 200 body is posted; any other code
        // or an exception posts null, which observers must treat as failure.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response =
                    WebAppService.getInstance().getCancellationData("cancelflow")
                        .execute()
                if (response.code() == 200) {
                    val result = response.body() as WebViewData
                    webViewData.postValue(result)
                } else webViewData.postValue(null)

            } catch (ex: Exception) {
                Logger2.tree.error("Exception while fetching prop details")
                webViewData.postValue(null)
                ex.printStackTrace()
            }
        }
    }
}
