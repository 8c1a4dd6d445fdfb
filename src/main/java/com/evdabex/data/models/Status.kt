/*
 * Wraps a payload of any type with an integer code.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

class Status<T> {
    @SerializedName("data")
    var data: T? = null

    @SerializedName("code")
    var code = 0
    constructor(data: T, code: Int) {
        this.data = data
        this.code = code
    }
    /**
     * Leaves data null and code 0 until something sets them.
     */
    constructor()
}
