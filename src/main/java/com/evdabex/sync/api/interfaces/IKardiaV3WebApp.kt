/*
 * Declares a Retrofit endpoint that fetches products with an Authorization header and emits the
 * wrapped result as an RxJava Flowable.
 */
package com.evdabex.sync.api.interfaces

import com.evdabex.data.models.ProductWrapper
import io.reactivex.Flowable
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.GET
import retrofit2.http.Header

interface IKardiaV3WebApp {

    @GET("products")
    fun getProducts(@Header("Authorization") authToken: String): Flowable<Result<ProductWrapper>>


}
