/*
 * Receives the outcome of a promo message: acceptance with its request details, or cancellation.
 */
package com.evdabex.fcm

import com.evdabex.data.models.fcm.PromoRegistrationRequest

interface PromoCallback {
    fun onPromoAccepted(promoDetails: PromoRegistrationRequest)
    fun onCancel()
}
