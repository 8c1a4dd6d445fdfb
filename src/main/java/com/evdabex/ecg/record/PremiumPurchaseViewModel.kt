/*
 * Starts a premium plan purchase for a device serial and reports progress through a LiveData of
 * Resource values. First it takes a billing date from the current profile's plan status. Then it
 * posts Loading and sends the purchase request in a coroutine in viewModelScope. On success it
 * stores the returned PlanStatus on the app instance and posts Success carrying the serial number.
 * On failure it posts Error with the exception. billingDate is set before the request, so
 * observers can read it when the result arrives.
 */
package com.evdabex.ecg.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.premium.PremiumPurchaseRequest
import com.evdabex.data.models.PlanStatus
import kotlinx.coroutines.launch
import app.webapp.WebAppService
import kotlinx.coroutines.Dispatchers
import timber.log.Timber
import org.joda.time.DateTime
import analytics.Resource

class PremiumPurchaseViewModel : ViewModel() {

    var purchaseResult: MutableLiveData<Resource<String>> = MutableLiveData()
        private set

    var billingDate: DateTime? = null
        private set

    fun purchasePremium(deviceSerialNo: String) {
        val purchasedUserProfile = UserProfile.load()

        if (purchasedUserProfile != null) {
            val planStatus = purchasedUserProfile.planStatus
            if (planStatus != null) {
                // Takes the first non-null of next billing date, subscription end and program end,
                // or null if none is set. If the profile or its plan status is null, this block is
                // skipped and the field keeps its earlier value.
                billingDate = when {
                    planStatus.nextBillingDate != null -> {
                        planStatus.nextBillingDate
                    }

                    planStatus.subscriptionEndsAt != null -> {
                        planStatus.subscriptionEndsAt
                    }

                    planStatus.programEndsAt != null -> {
                        planStatus.programEndsAt
                    }

                    else -> {
                        null
                    }
                }
            }
        }
        // postValue can be called from any thread, so the same LiveData can also be updated from
        // inside the coroutine.
        purchaseResult.postValue(Resource.Loading())
        viewModelScope.launch(Dispatchers.IO) {

            try {
                // Only the device serial varies between calls. Terms acceptance is always sent as
                // true, and the program code, receipt and product fields are always null.
                val request = PremiumPurchaseRequest(
                    /* programCode = */ null,
                    /* receipt = */ null,
                    /* userFromProgram = */ false,
                    /* productId = */ null,
                    /* did = */ deviceSerialNo,
                    /* acceptedTc = */ true
                )
                val planStatusApi =
                    WebAppService.getInstance().kardiaService().purchaseKC("RestController.autoAuthtoken", request)


                // executeAndGetBody either returns the parsed PlanStatus or throws. Any exception goes
                // to the catch below, so after Loading observers get either Success or Error.
                val planStatus: PlanStatus = WebAppService.executeAndGetBody(planStatusApi)
                Timber.d("Plan status response: $planStatus")
                AliveECGApp.getInstance().updatePlanStatus(planStatus)
                purchaseResult.postValue(Resource.Success(deviceSerialNo))

            } catch (e: Exception) {
                Timber.e(e, "Error purchasing premium")
                purchaseResult.postValue(Resource.Error(e))

            }
        }
    }
}
