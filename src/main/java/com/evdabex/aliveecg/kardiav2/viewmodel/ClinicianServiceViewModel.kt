/*
 * Exposes the review count from the database and the overread credits from the user's
 * subscription.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.ViewModel
import com.evdabex.aliveecg.UserProfile
import app.database.wrapper.AliveDaoFacade

class ClinicianServiceViewModel(
    private val dbRepository: AliveDaoFacade
) : ViewModel() {

    fun getReviewCount() = dbRepository.countOrders()

    /**
     * Returns 0 when the subscription has no plan status.
     */
    fun getOverreadCredits() = UserProfile().load2().getPlanStatus()?.getOverreadCredits() ?: 0
}
