/*
 * Item count for one tag and determination, flagged by isAppleDetermination.
 */
package com.evdabex.data.models.insightstabhistory

data class EkgWithTagPairData(val tagName: String, val itemCount: Int, val determination: String, val isAppleDetermination: Boolean)
