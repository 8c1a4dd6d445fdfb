/*
 * Releases the held RxJava subscription when the view model is cleared, but only if one is set and
 * it has not already been disposed.
 */
package com.evdabex.onboarding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable

class EventListViewModel: ViewModel() {

    private var disposable: Disposable? = null
    private val booleanLiveData = MutableLiveData<Boolean>()

    override fun onCleared() {
        super.onCleared()

        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
