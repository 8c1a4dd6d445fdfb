/*
 * Provides three function objects that resolve a ViewModel store, creation extras and a factory
 * from a fragment's host activity. Together they are what an activity-scoped ViewModel lookup
 * needs. Each one calls requireActivity only when invoked, so invoking it while the fragment is
 * not attached throws.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

class FindMyDeviceFragment {
    class ViewModelStoreProducer(private val fragment: Fragment) :
        Function0<ViewModelStore> {
        override fun invoke() = fragment.requireActivity().viewModelStore
    }

    class CreationExtrasProducer(
        private val producer: Function0<CreationExtras>?,
        private val fragment: Fragment
    ) : Function0<CreationExtras> {
        /**
         * A supplied producer takes priority. Only when it is null are the activity's default
         * extras used.
         */
        override fun invoke() = producer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }

    class FactoryProducer(private val fragment: Fragment) :
        Function0<ViewModelProvider.Factory> {
        override operator fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
