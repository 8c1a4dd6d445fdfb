/*
 * Gson-mapped record of a custom drug's id and name, plus a transient local row id.
 */
package com.evdabex.data.local.model

import com.google.gson.annotations.SerializedName

data class CustomDrugEntity(
        @Transient
        var rowId: Int = 0,

        @SerializedName("id")
        var id: String? = "",

        @SerializedName("name")
        var name: String? = ""
)
