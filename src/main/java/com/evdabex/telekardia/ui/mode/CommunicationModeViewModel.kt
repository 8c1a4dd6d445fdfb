/*
 * Loads the available communication modes and updates an appointment's channel type. Each call
 * builds an AppointmentApiClient over the session's consult service. Callback results feed the
 * loading, errors, communicationModes and defaultResult streams, and loading is set true before
 * each request and false in every callback. A successful fetchCommunicationModes response is
 * cached in communicationModesResponse, so later calls republish it without a request. The
 * team-specific fetch neither caches nor sorts. A phone string is held until emitPhone pushes it
 * out.
 */
package com.evdabex.telekardia.ui.mode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.CommunicationModesCallback
import app.api.MedicalResultCallback
import app.appointment.api.AppointmentApiClient
import app.appointment.api.ServiceAccessor
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.network.AppointmentChannelTypeRequest
import com.evdabex.telekardia.models.network.CommunicationModeRequestInfo
import com.evdabex.telekardia.models.network.CommunicationModesResponse
import com.evdabex.telekardia.models.network.CommunicationModesResponse.CommunicationMode
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo
import com.evdabex.telekardia.utils.ApiErrorException
import com.evdabex.telekardia.utils.AppUtils
import app.util2.SingleLiveEvent

class CommunicationModeViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ServiceAccessor(AppointmentManager.getInstance().session)
    private val defaultResult = MutableLiveData<TeleKardiaApiDefaultResultInfo>()
    private val errors: SingleLiveEvent<Throwable> = SingleLiveEvent<Throwable>()
    private val communicationModes: SingleLiveEvent<List<CommunicationMode?>> =
        SingleLiveEvent<List<CommunicationMode?>>()
    private val _phoneEvent: SingleLiveEvent<String> = SingleLiveEvent<String>()
    private var phone = ""
    private val loading: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    private var communicationModesResponse: CommunicationModesResponse? = null
    private var selectedMode: CommunicationMode? = null

    /**
     * On success the whole result goes to defaultResult. On failure, an ApiErrorException built
     * from the result's code goes to errors. Both branches clear loading first.
     */
    fun updateChannelType(appointmentID: String?, channelType: Int) {
        val client = AppointmentApiClient(repository.getConsultService())

        val channelRequestModel = AppointmentChannelTypeRequest()
        channelRequestModel.appointmentChannelType = channelType
        loading.value = true
        client.updateChannelType(
            AppointmentManager.getInstance().session.accessToken,
            appointmentID!!,
            channelRequestModel, object : MedicalResultCallback {
                override fun onMedicalResult(result: TeleKardiaApiDefaultResultInfo) {
                    loading.value = false
                    if (result.success) {
                        defaultResult.value = result
                    } else {
                        errors.value = ApiErrorException(result.code.toInt())
                    }
                }

                override fun onError(throwable: Throwable) {
                    loading.value = false
                    errors.value = throwable
                }
            })
    }

    fun fetchCommunicationModes() {
        // The network is skipped only when a cached response exists and was successful. A failed
        // fetch caches nothing, so the next call tries again.
        if (communicationModesResponse != null && communicationModesResponse!!.success) {
            communicationModes.value = communicationModesResponse!!.communicationModes
            return
        }
        val session = AppointmentManager.getInstance().session
        // Depends on the state info that IntakeLocationViewModel.selectLocation stored. The
        // subscription flag alone picks which of the two sub-region literals is sent.
        val countryCode = WelnoNiaAppointment.getWelnoNiaStateInfo().locationCode
        val subRegion =
            if (session.isSubscribed) "SA" else "US"

        val client = AppointmentApiClient(repository.getConsultService())
        val modeRequest = CommunicationModeRequestInfo(subRegion, countryCode)
        loading.value = true
        client.getCommunicationModes(
            modeRequest,
            object : CommunicationModesCallback(){
                override fun onCommunicationModes(response: CommunicationModesResponse) {
                    loading.value = false
                    if (response.success) {
                        val modelList: MutableList<CommunicationMode> =
                            response.getCommunicationModes()
                        // The list is sorted in place by displayOrder, so display orders 3, 1, 2
                        // become 1, 2, 3. It is then written back into the response before
                        // caching, so cached replays keep that order.
                        if (modelList.size > 1) {
                            modelList.sortWith(DisplayOrderComparator())
                        }
                        response.setCommunicationModes(modelList)
                        communicationModesResponse = response

                        // reset the minimum retry count
                        AppUtils.minimumCount = -1
                        communicationModes.value = response.getCommunicationModes()
                    } else {
                        // The error wraps both the detailed message and the numeric code. errors
                        // receives it, but communicationModes is left unchanged.
                        errors.value =
                            ApiErrorException(
                                response.getDetailedError(),
                                response.getCode().toInt()
                            )
                    }
                }

                // The error goes through postValue, which hands it to the main thread
                // asynchronously, while the success path sets the value directly.
                override fun onError(throwable: Throwable) {
                    loading.value = false
                    errors.postValue(throwable)
                }
            })
    }

    /**
     * Fetches modes for a team id, passed on as given even if null. The response is published
     * unsorted and is not cached, so fetchCommunicationModes still makes its own request
     * afterwards.
     */
    fun fetchCommunicationModesForTeam( teamId : String?){
        loading.value = true
        val client = AppointmentApiClient(repository.getConsultService())
        client.getCommunicationModesById(
            teamId,
            object : CommunicationModesCallback() {
                override fun onCommunicationModes(response: CommunicationModesResponse) {
                    loading.value = false
                    if (response.success) {
                        communicationModes.value = response.getCommunicationModes()
                    } else {
                        errors.value =
                            ApiErrorException(response.detailedError, response.code.toInt())
                    }
                }

                override fun onError(throwable: Throwable) {
                    loading.value = false
                    errors.postValue(throwable)
                }
            })
    }
    fun getCommunicationModes(): LiveData<List<CommunicationMode?>> {
        return communicationModes
    }

    fun getErrors(): LiveData<Throwable> {
        return errors
    }

    val phoneEvent: LiveData<String>
        get() = _phoneEvent

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getDefaultResult(): LiveData<TeleKardiaApiDefaultResultInfo> {
        return defaultResult
    }

    /**
     * Publishes the stored phone, which is an empty string until setPhone is called.
     */
    fun emitPhone() {
        _phoneEvent.value = phone
    }

    fun setPhone(phone: String) {
        this.phone = phone
    }

    fun setSelectedMode(mCommunicationMode: CommunicationMode?) {
        selectedMode = mCommunicationMode
    }
}
