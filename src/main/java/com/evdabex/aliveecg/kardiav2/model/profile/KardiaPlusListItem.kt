/*
 * Holds a title and two visibility flags for one list row.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

class KardiaPlusListItem(
    var title : String,
    var imgTickVisible : Boolean,
    var viewBottomLineVisible : Boolean
){
    /**
     * Copies all three fields, so reassigning a field on either item leaves the other unchanged.
     */
    constructor(kardiaPlusListItem: KardiaPlusListItem) : this(
        title = kardiaPlusListItem.title,
        imgTickVisible = kardiaPlusListItem.imgTickVisible,
        viewBottomLineVisible = kardiaPlusListItem.viewBottomLineVisible
    )
}
