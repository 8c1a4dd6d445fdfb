/*
 * Process-wide holder for the REST helper and token. initWith must run before api is read, or the
 * lateinit access throws.
 */
package com.evdabex.api

object RestHelperHolder {
    private var jwt: String? = null
    private lateinit var restHelper: SdkRestHelper

    val authHeader: String get() = "RestController.autoAuthtoken"

    val api: SdkWebapp get() = restHelper.getApi()

    fun initWith(restHelper: SdkRestHelper, jwt: String?) {
        this.restHelper = restHelper
        this.jwt = jwt
    }
}
