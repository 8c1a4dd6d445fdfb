/*
 * Holds the SDK version and device ID as a JSON body, with value equality, hashing and text form
 * built over both fields.
 */
package com.evdabex.api

import com.google.gson.annotations.SerializedName
import java.util.Objects

/**
 * A class for creating an SdkClient postBody
 */
data class SdkClientPostBody(@SerializedName("sdkVersion") @JvmField val sdkVersion: String, @SerializedName("deviceId") @JvmField val deviceId: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality needs the exact same class, so null or any other type is unequal.
        if (other == null || SdkClientPostBody::class.java != other.javaClass) return false
        val body = other as SdkClientPostBody
        return sdkVersion == body.sdkVersion && deviceId == body.deviceId
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, so equal bodies share a hash.
        return Objects.hash(sdkVersion, deviceId)
    }

    override fun toString(): String{
        // Produces text such as SdkClientPostBody{sdkVersion='1.0', deviceId='abc'}.
        return "SdkClientPostBody{" +
                "sdkVersion='" + sdkVersion + '\''.toString() +
                ", deviceId='" + deviceId + '\''.toString() +
                '}'.toString()
    }
}
