/*
 * Runs the account-deletion screen's logic and keeps its UI state in a single immutable ViewState
 * published through LiveData. validateEmail lets the deletion go ahead only when the typed address
 * matches the profile email. deleteAccount sends the delete request for the profile's public id
 * and flags success or error in the state. Each update copies the current ViewState and changes
 * only its own flags. The constructor defaults supply the profile, dispatcher provider and web
 * client, and a caller can pass its own instead.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.DefaultDispatcherProvider
import analytics.DispatcherProvider
import app.webapp.WebAppService
import com.evdabex.aliveecg.UserProfile
import com.evdabex.sync.api.interfaces.IKardiaWebApp
import logging.Logger2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

class DeleteAccountViewModel(
    val userProfile: UserProfile = UserProfile().load2(),
    private val dispatcher: DispatcherProvider = DefaultDispatcherProvider(),
    val client: IKardiaWebApp = WebAppService.getInstance().kardiaService()
) : ViewModel() {

    val viewState: LiveData<ViewState>
        get() = _viewState
    /**
     * Starts from ViewState(), so the value is never null and the copy calls below always produce
     * a state.
     */
    private val _viewState = MutableLiveData(ViewState())
    /**
     * Holds the delete request so that onCleared can cancel it before it posts to a cleared model.
     */
    private val disposables = CompositeDisposable()


    /**
     * The coroutine only starts the Rx chain, and the network call itself runs on Schedulers.io.
     * If publicId is null, no request is sent and the state stays unchanged.
     */
    fun deleteAccount() = viewModelScope.launch {
        userProfile.publicId?.let {
            disposables.add(
                client.deleteUserAccount("RestController.autoAuthtoken", it)
                    .subscribeOn(Schedulers.io())
                    .doOnError { Logger2.logMessage("Unable to delete account") }
                    .subscribe({ response ->
                        if (response.code() == 200) {
                            // Only HTTP 200 counts as success. Any other code, such as 204 or 404,
                            // sets the error flag instead.
                            _viewState.postValue(
                                _viewState.value?.copy(isAccountDeletionSuccessful = true)
                            )
                        } else {
                            _viewState.postValue(_viewState.value?.copy(isAccountDeletionError = true))
                        }
                    }, {
                        // Reached on a thrown error, after doOnError has logged the fixed message.
                        _viewState.postValue(_viewState.value?.copy(isAccountDeletionError = true))
                    }))
        }
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun validateEmail(email: String) = _viewState.setValue(
        _viewState.value?.copy(
            isInitialState = false,
            isValidEmail = email.equals(
                userProfile.email,
                true
            ) && !email.isBlank()
        )
    )

    /**
     * The two deletion flags are set independently and neither is ever reset here, so a state can
     * briefly hold both if requests repeat.
     */
    data class ViewState(
        val isInitialState: Boolean = true,
        val isValidEmail: Boolean = false,
        val isAccountDeletionSuccessful: Boolean = false,
        val isAccountDeletionError: Boolean = false
    )
}
