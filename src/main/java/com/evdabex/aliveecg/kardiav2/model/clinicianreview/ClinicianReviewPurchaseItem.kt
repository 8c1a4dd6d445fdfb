/*
 * Pairs two clinician review purchase items with string names and looks an item up by its name.
 */
package com.evdabex.aliveecg.kardiav2.model.clinicianreview

enum class ClinicianReviewPurchaseItem(val itemName: String) {
    ECG_CR_PURCHASE("ecg_cr_purchase"),
    STETH_IO_CR_PURCHASE("steth_io_purchase");

    companion object {
        fun getClinicianReviewPurchaseItem(itemName: String): ClinicianReviewPurchaseItem {
            // Any name that does not match the stethoscope item resolves to ECG_CR_PURCHASE.
            return if (itemName == STETH_IO_CR_PURCHASE.itemName) STETH_IO_CR_PURCHASE else ECG_CR_PURCHASE
        }

        const val KEY_CLINICIAN_REVIEW_PURCHASE_ITEM : String = "key_cr_purchase_item"
    }

}
