/*
 * Eight constants that tag each ChipFilter; ordinals follow declaration order from FILTER_CHIPS.
 */
package com.evdabex.data.models.soldatec

enum class FilterItemsType {
    FILTER_CHIPS,
    DATE_RANGE,
    EKG_DETERMINATION,
    TAGS,
    USER,
    DEVICE_TYPE,
    OTHER,
    KARDIACARE_UPSELL

}
