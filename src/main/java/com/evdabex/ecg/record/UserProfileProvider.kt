/*
 * Supplies a UserProfile as a no-argument function, building and loading a fresh one on each call.
 */
package com.evdabex.ecg.record

import com.evdabex.aliveecg.UserProfile

object UserProfileProvider : () -> UserProfile {
    override fun invoke(): UserProfile {
        return UserProfile().load2()
    }
}
