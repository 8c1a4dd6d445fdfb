package com.evdabex.api

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import android.util.Base64
import com.evdabex.rest.AuthenticationStrategy
import com.evdabex.rest.InMemoryAuthTokenStore
import com.evdabex.rest.RestController
import com.google.gson.Gson
import logging.Logger2
import okhttp3.Response
import okhttp3.ResponseBody
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.HttpException

/**
 * An `AuthenticationStrategy` that authenticates the SDK client with the token or code provided.
 */
class SdkAuthHandler(
    token: String?,
    val enableAuthorizedApis: Boolean,
    val basicCredential: String?,
    val partnerId: String?
) : AuthenticationStrategy<String?>(InMemoryAuthTokenStore(token)) {

    /**
     * This method overrides the `authenticateWithCredentials` method of the parent class. Authentication by
     * username and password is not supported; the SDK client authenticates with a token instead.
     */
    override fun authenticateWithCredentials(
        controller: RestController,
        username: String?,
        password: String?
    ): String {
        // Throws Error rather than Exception, so the catch (e: Exception) blocks in this class
        // would not absorb it.
        throw Error("Authentication by credentials is not supported by SdkAuthHandler")
    }

    /**
     * Always returns an empty string. The new JWT is written to authTokenStore instead. A null or
     * empty token returns at once with no network call. Any failure is logged and swallowed, which
     * leaves the stored token unchanged.
     */
    override fun authenticateWithToken(restController: RestController, token: String?): String {
        if (token == null || token.isEmpty()) {
            return ""
        }

        try {
            val claim = decodeJwtPayload(token)

            // A referral code in the current JWT is exchanged through sdkCode. Otherwise postAuth
            // is called with the basic credential and the claim's identifiers.
            val newToken = if (claim.referralCode != null) {
                val codeResponse = restController.getWebService(SdkWebapp::class.java).sdkCode(SdkCodeRequest(claim.bundleId, claim.referralCode)).execute()
                if (codeResponse.isSuccessful) {
                    codeResponse.body()!!.jwt
                } else {
                    throw HttpException(codeResponse)
                }
            } else {
                val response: retrofit2.Response<SdkAuthResponse?> = restController.getWebService(SdkWebapp::class.java).postAuth(
                        basicCredential,
                        SdkAuthRequest(claim.bundleId, partnerId, claim.codeMrn, null, claim.userId))
                        .execute()
                if (response.isSuccessful) {
                    response.body()!!.jwt
                } else {
                    throw HttpException(response)
                }
            }

            // A null jwt in a successful body throws here. It lands in the catch below, so the old
            // token is kept.
            authTokenStore.setToken(newToken!!)
        } catch (e: Exception) {
            Logger2.tree.e(e, "Exception caught while refreshing JWT")
        }

        return ""
    }

    override fun configureHttpClient(
        restController: RestController, clientBuilder: OkHttpClient.Builder
    ) {
        // Listed so that the disabled-API rejection comes before any JWT refresh, and the Bearer
        // header is added last.
        clientBuilder
            .interceptors()
            .addAll(
                listOf<Interceptor>(
                    Interceptor { chain -> rejectIfAuthDisabled(chain) },
                    Interceptor { chain -> refreshJwtIfNeeded(chain, restController) },
                    Interceptor { chain -> addAuthHeader(chain, restController, "Bearer ") }))
    }

    override fun addAuthHeader(
        chain: Interceptor.Chain,
        restController: RestController,
        prefix: String?
    ): Response {
        // Throws instead of producing a response, unlike rejectIfAuthDisabled, which answers the
        // same condition with a synthetic 401.
        if (chain.request().header("Authorization") != null && !enableAuthorizedApis) {
            throw Exception("Access to authorized APIs has been disabled")
        }
        return super.addAuthHeader(chain, restController, prefix)
    }

    private fun rejectIfAuthDisabled(chain: Interceptor.Chain): Response {
        // if the request does not contain an Authorization header, let it proceed
        if (chain.request().header("Authorization") == null) {
            return chain.proceed(chain.request())
        }

        // if Authorized APIs are disabled in this SDK instance, instead return 401
        if (!enableAuthorizedApis) {
            val errMessage =
                "Access to Authorized API " + chain.request()
                    .url + " is disabled by SDK Config"
            // This 401 is built locally and never reaches the server. It has an empty body and
            // carries the reason in its message.
            return Response.Builder()
                .code(401)
                .body(ResponseBody.create(null, ""))
                .protocol(Protocol.HTTP_2)
                .message(errMessage)
                .request(chain.request())
                .build()
        }

        return chain.proceed(chain.request())
    }

    private fun refreshJwtIfNeeded(
        chain: Interceptor.Chain,
        restController: RestController
    ): Response {
        val urlPathSegments = chain.request().url.pathSegments

        // if the url is a code or sdk call then we know that the only purpose of this call is to refresh the JWT.
        // we should not attempt to attach an existing valid JWT
        if (!urlPathSegments.contains("sdkCode") && "sdk" != urlPathSegments.last()) {
            val tree = Logger2.tree
            tree.i("Attempting to check JWT Expiration")
            // Read outside the lock and compared again inside it. A request that waited while
            // another thread refreshed the token sees a different token and skips a second
            // refresh.
            val oldToken = authTokenStore.getToken()
            if (oldToken == null) {
                tree.w("No Auth Token found. Skipping expiration check")
                return chain.proceed(chain.request())
            }
            // The refresh network call runs while the lock is held, so concurrent requests block
            // until it finishes. Any failure is only logged, and the request proceeds with
            // whatever token is stored.
            synchronized(this) {
                try {
                    val token = authTokenStore.getToken()
                    if (token == oldToken) { /* token has not changed; check whether it has expired */
                        val claim = decodeJwtPayload(token)
                        if (claim.expiration != null) {
                            // exp is in seconds and DateTime takes milliseconds. For example, exp
                            // 90 becomes 90000 ms. A token without exp is never refreshed here.
                            val expiry = DateTime(
                                claim.expiration * 1000)
                                .withZone(DateTimeZone.UTC)
                            tree.i(
                                "Decoded JWT Payload: Expires at " + expiry.withZone(
                                    DateTimeZone.getDefault()
                                )
                                    .toString() + " local time")
                            if (expiry.isBeforeNow) {
                                authenticateWithToken(restController, token)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger2.tree.e(e, "Problem refreshing JWT")
                }
            }
        } else {
            Logger2.tree.i("Calling to refresh JWT. No need to attach for URL " + chain.request().url)
        }
        return chain.proceed(chain.request())
    }

    /**
     * Uses the second dot-separated segment; "aaa.bbb.ccc" yields "bbb". A token with no dot
     * throws IndexOutOfBoundsException, and callers catch that. The decoded payload is logged in
     * full.
     */
    private fun decodeJwtPayload(token: String): SdkJwtPayload {
        // 1. Retrieve the JWT payload and decode it from Base64
        val jwtPayloadBase64 = token.split('.')[1]
        val jwtPayload = String(Base64.decode(jwtPayloadBase64, Base64.URL_SAFE))
        Logger2.tree.i("JWT payload " + jwtPayload)

        // 2. Convert it to an SdkJwtPayload object so we can access fields by name
        return Gson().fromJson(jwtPayload, SdkJwtPayload::class.java)
    }
}
