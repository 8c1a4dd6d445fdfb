package app.repository

import app.data.EcgCursorFactory
import app.database.wrapper.AliveDaoFacade
import app.webapp.WebAppService
import analytics.mapRows
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.OverreadType
import com.evdabex.data.models.toContentValues
import retrofit2.Response

/**
 * OverreadRepository is data depot, which hides the data access.
 *
 */
class OverreadRepository {
    interface OverreadEntryPoint {
        fun dbRepository(): AliveDaoFacade
        fun getStore(): EcgCursorFactory
    }

    /**
     * Resolved through a getter, so every access looks up the entry point again instead of keeping
     * an instance.
     */
    private val dbRepository: AliveDaoFacade
        get() = getEntryPoint().dbRepository()

    private val store: EcgCursorFactory
        get() = getEntryPoint().getStore()

    private fun getEntryPoint(): OverreadEntryPoint {
        return dagger.hilt.android.EntryPointAccessors.fromApplication(
            AliveECGApp.getAppContext().getApplicationContext()!!,
            OverreadEntryPoint::class.java
        )
    }

    companion object {
    }

    val finishedOrders: List<OverreadOrder>
        /**
         * Get the overread orders which have a finished statement.
         * @return all finished orders.
         */
        get() {
            // Finished means the statement differs from the in-progress text and the public ID is
            // non-empty. Finished orders without a public ID are left out.
            val orders: MutableList<OverreadOrder> = ArrayList()
            for (order in allOrders) {
                // Must match the literal in hasOrdersInProgress exactly. A null statement counts
                // as not in progress.
                if (!"Analysis in progress...".equals(order.statement)) {
                    val publicId = order.publicId
                    if (publicId != null && !publicId.isEmpty()) {
                        orders.add(order)
                    }
                }
            }
            return orders
        }

    /**
     * Get all overread orders from database.
     * @return all orders.
     */
    val allOrders: List<OverreadOrder>
        get() {
            timber.log.Timber.d("getAllOverreadOrders")
            val cursor = dbRepository.queryOrdersByDateCursor()
            return cursor.mapRows(OverreadOrderMapper)
        }

    val hasMarketingTypes: Boolean
        /**
         * Returns true if at least one overread type has a marketing label.
         */
        get() {
            val marketingOrderTypes: MutableList<OverreadType?> = ArrayList()
            for (orderType in getOverreadTypes()) {
                val label = orderType!!.marketingLabel
                if (label != null && label.length > 0) {
                    marketingOrderTypes.add(orderType)
                }
            }
            // An empty type list gives false.
            return !marketingOrderTypes.isEmpty()
        }

    val hasOrdersInProgress: Boolean
        /**
         * Determines if the user has any orders in progress.
         */
        get() {
            var hasInProgress = false
            // Stops at the first match. An empty order list gives false.
            for (order in allOrders) {
                if ("Analysis in progress...".equals(order.statement)) {
                    hasInProgress = true
                    break
                }
            }
            return hasInProgress
        }

    /**
     * Get all available overread types.
     *
     * @return all enabled overread types
     */
    fun getOverreadTypes(): List<OverreadType> {
        // Throws NullPointerException if the store returns no cursor.
        val cursor = store.getEnabledOverreadTypes(UserProfile().load2())!!
        return cursor.mapRows(OverreadTypeMapper)
    }

    /**
     * Get the orders for a given Ecg.
     * @param ecgPublicId the ECG public ID.
     * @return the overread orders. Never null.
     */
    fun getOrdersForEcg(ecgPublicId: String?): List<OverreadOrder?> {
        // A null ID returns an empty list without querying the database.
        var orders: List<OverreadOrder?> = emptyList()
        if (ecgPublicId != null) {
            orders = allOrders.filter { order: OverreadOrder ->
                order.ecgPublicId == ecgPublicId
            }
        }
        return orders
    }

    /**
     * Gets the default cardiologist type or null.
     */
    fun findCardiologistType(): OverreadType? {
        val overreadTypes = getOverreadTypes()
        // Either label qualifies, and only the first match in cursor order is returned.
        val cardiologistTypes = overreadTypes.filter { overreadType: OverreadType? ->
            val label = overreadType!!.marketingLabel
            "cardiologist" == label ||
                    "cardiac_technician" == label
        }
        return if (cardiologistTypes.isEmpty()) null else cardiologistTypes[0]
    }

    /**
     * Place an automatic overread order. This method calls 'execute()' on the network call so it should
     * be used from a background thread.
     */
    fun placeAutoOverread(ecgPublicId: String, overreadTypePublicID: String): Response<OverreadOrder> {
        val fields = HashMap<String, String>()
        fields["recording_public_id"]  = ecgPublicId
        fields["overread_type_public_id"]  = overreadTypePublicID
        // Both flags are sent as the string "true", not as booleans.
        fields["use_credit"]  = "true"
        fields["automatic_send"]  = "true"
        val call = WebAppService.getInstance()
            .humanService().placeAutoOverreadOrder(
                "RestController.autoAuthtoken",
                fields
            )
        // Blocks until the call completes. Retrofit returns non-2xx answers inside the Response,
        // while network failures throw IOException.
        return call.execute()
    }

    fun saveOrder(order: OverreadOrder) {
        val values = order.toContentValues()
        store.insertIntoNamedTable("orders", values)
    }
}
