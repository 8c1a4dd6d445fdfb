/*
 * Fetches the product list over the network as a Flowable, stores each received body in app
 * preferences, and reads that stored list back later. observeProducts is the network path: fetch
 * errors are reported but still passed downstream, and each successful Result is unwrapped and
 * saved before it is emitted.
 */
package app.repository

import app.webapp.WebAppService
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.data.models.Product
import com.evdabex.data.models.ProductWrapper
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.adapter.rxjava2.Result

/**
 * The PaymentInformationRepository provides access to different products types.
 *
 */
object PaymentInformationRepository  {
    /**
     * A Result with no response or no body emits nothing, so the stream completes without error.
     */
    private fun unwrapProducts(it: Result<ProductWrapper>)
        : Flowable<ProductWrapper> {
        return it.response()?.body()?.let { result ->
            savePreferences(result)
            Flowable.just(result)
        } ?: Flowable.empty()
    }

    private fun fetchProducts(): Flowable<Result<ProductWrapper>> {
        return WebAppService.getInstance().getProducts()
    }

    private fun savePreferences(data: ProductWrapper) {
        AppPreferencesActivity.setKardiaCareSubscriptionTypes(data)
    }

    /**
     * Reads only the stored list on the IO dispatcher, without making a network call.
     */
    suspend fun loadProducts(): List<Product>? = withContext(Dispatchers.IO) {
        AppPreferencesActivity.getKardiaCareSubscriptionTypes()
    }

    fun observeProducts(): Flowable<ProductWrapper> = fetchProducts()
        .subscribeOn(Schedulers.io())
        .doOnError { ErrorReporter.recordException(it) }
        .flatMap { unwrapProducts(it) }
}
