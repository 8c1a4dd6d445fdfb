/*
 * Holds the country code chosen on the contact details screen. It starts as US until a caller sets
 * another code, and the setter does no validation.
 */
package com.evdabex.telekardia.ui.mode

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.evdabex.telekardia.utils.TelekardiaEnums.CountryCode

class ContactDetailsViewModel(application: Application) : AndroidViewModel(application) {
    private var selectedCountryCode: CountryCode = CountryCode.US

    fun getSelectedCountryCode(): CountryCode {
        return selectedCountryCode
    }

    fun setSelectedCountryCode(countryCode: CountryCode) {
        selectedCountryCode = countryCode
    }
}
