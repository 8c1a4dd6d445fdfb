/*
 * Holds a list of device strings and a list of allowed plan strings, and moves them between Gson
 * JSON, an Android Parcel and database rows. In a row, each list is stored as one comma-joined
 * text column, and fromCursor splits it back into a list. A parcel carries both lists in a fixed
 * order. Sorting looks only at the device lists.
 */
package com.evdabex.data.models

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LockedDevices(
        @SerializedName("devices") var devices: List<String> = emptyList(),
        @SerializedName("allowed_plans") var allowedPlans: List<String> = emptyList()) : Parcelable, Comparable<LockedDevices> {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Stores each list as one comma-joined string, so an empty list becomes an empty string.
     */
    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("devices", devices.joinToString(separator = ","))
        cv.put("allowed_plans", allowedPlans.joinToString(separator = ","))
        return cv
    }

    /**
     * Writes devices before allowedPlans. The private Parcel constructor reads them back in this
     * same order, so changing the order on only one side would swap the two lists.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(devices)
        dest.writeStringList(allowedPlans)
    }

    /**
     * Orders first by device count and then by the first device string that differs; allowedPlans
     * never affects the result. The loop runs only when both sizes match, so other.devices[i] is
     * always in range. Example: ["a","b"] against ["a","c"] returns the negative result of
     * "b".compareTo("c").
     */
    override fun compareTo(other: LockedDevices): Int {
        var ret = devices.size.compareTo(other.devices.size)
        if (ret != 0) {
            return ret
        }
        for (i in devices.indices) {
            ret = devices[i].compareTo(other.devices[i])
            if (ret != 0) {
                return ret
            }
        }
        return ret // must be zero to have gotten here
    }

    /**
     * Replaces a null list read from the parcel with an empty list.
     */
    private constructor(source: Parcel) : this(
            source.createStringArrayList() ?: emptyList(),
            source.createStringArrayList() ?: emptyList()
    )

    companion object CREATOR : Parcelable.Creator<LockedDevices> {
        fun fromCursor(cursor: Cursor): LockedDevices {
            // Throws if the cursor has no column with this name.
            val deviceColumnIndex = cursor.getColumnIndexOrThrow("devices")
            val deviceRawString = cursor.getString(deviceColumnIndex)
            // Splitting "" gives one empty element, so dropping empty pieces turns an empty column
            // back into an empty list.
            val deviceList = deviceRawString.split(",").filter { it.isNotEmpty() }

            val plans = cursor.getColumnIndexOrThrow("allowed_plans")
            val plansColumnIndex = cursor.getString(plans)
            val planList = plansColumnIndex.split(",").filter { it.isNotEmpty() }

            return LockedDevices(deviceList, planList)
        }

        override fun createFromParcel(source: Parcel): LockedDevices {
            return LockedDevices(source)
        }

        override fun newArray(size: Int): Array<LockedDevices?> {
            return arrayOfNulls(size)
        }
    }
}
