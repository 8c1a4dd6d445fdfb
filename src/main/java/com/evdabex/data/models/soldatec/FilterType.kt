/*
 * Models each row of a filter list as a sealed hierarchy that callers can match exhaustively. Each
 * subtype hands a fixed FilterItemsType to the base, which stores it in itemType, and the
 * expandable sections also forward their starting isFilterApplied as isItemSelectedForFilter.
 */
package com.evdabex.data.models.soldatec

import com.evdabex.aliveecg.UserProfile
import org.joda.time.DateTime

/**
 * isItemSelectedForFilter is copied once at construction, so later writes to a subclass's
 * isFilterApplied leave it unchanged.
 */
sealed class FilterType(
    itemsType: FilterItemsType,
    val isItemSelectedForFilter: Boolean = false
) {
    val itemType: FilterItemsType
    /**
     * Computed per instance at construction by loading a UserProfile; the two objects compute it
     * once, on first access.
     */
    val isBasicUser = UserProfile().load2().isBasic

    init {
        itemType=itemsType
    }

    object KardiaCareUpsell : FilterType(FilterItemsType.KARDIACARE_UPSELL)
    object FilterChips : FilterType(FilterItemsType.FILTER_CHIPS)
    /**
     * As data classes, equals and copy use only constructor fields, so itemType and isBasicUser
     * never affect comparisons.
     */
    data class DeviceType(var isExpanded: Boolean = false, var isFilterApplied: Boolean = false,
                          val itemList: List<CheckBoxItem> = emptyList()) :
            FilterType( FilterItemsType.DEVICE_TYPE, isFilterApplied)
    data class User(var isExpanded: Boolean = false, var isFilterApplied: Boolean = false,
                    val itemList: List<CheckBoxItem> = emptyList())
        : FilterType( FilterItemsType.USER,isFilterApplied )
    data class EkgDetermination(var isExpanded: Boolean = false, var isFilterApplied: Boolean = false,
                                val itemList: List<CheckBoxItem> = emptyList(), val appleList: List<CheckBoxItem> = emptyList())
        : FilterType( FilterItemsType.EKG_DETERMINATION,isFilterApplied )
    data class Tags(var isExpanded: Boolean = false, var isFilterApplied: Boolean = false,
                    val itemList: List<CheckBoxItem> = emptyList())
        : FilterType( FilterItemsType.TAGS,isFilterApplied )
    data class Other(var isExpanded: Boolean = false, var isFilterApplied: Boolean = false,
                     val itemList: List<CheckBoxItem> = emptyList())
        : FilterType( FilterItemsType.OTHER,isFilterApplied )
    /**
     * Both bounds default to the construction time, and the filter dates stay null until set.
     */
    data class DateRange(var isExpanded: Boolean = false, var isFilterApplied: Boolean = false,
                var earliestStartDate: DateTime = DateTime.now(), var endDate: DateTime = DateTime.now(),
                var filterStartDate: DateTime? = null ,
                var filterEndDate: DateTime? = null) :
        FilterType( FilterItemsType.DATE_RANGE, isFilterApplied)
}
