/*
 * Holds three recording counts read from JSON; private setters stop outside code from changing
 * them, and a missing key leaves its count at 0.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

class RecordingCount {
    @SerializedName("bpCount")
    var bpCount = 0
        private set

    @SerializedName("guestEKGCount")
    var guestEKGCount = 0
        private set

    @SerializedName("primaryEKGCount")
    var primaryEKGCount = 0
        private set

}
