/*
 * Exposes the review count from the database and the overread credits from the user's
 * subscription.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.ViewModel
import com.evdabex.aliveecg.UserProfile
import database.DbRepository

class ClinicianServiceViewModel(
    private val dbRepository: DbRepository
) : ViewModel() {

    fun getReviewCount() = dbRepository.countReviews()

    /**
     * Returns 0 when the subscription has no plan status.
     */
    fun getOverreadCredits() = UserProfile().getSubscription().getPlanStatus()?.getOverreadCredits() ?: 0
}
