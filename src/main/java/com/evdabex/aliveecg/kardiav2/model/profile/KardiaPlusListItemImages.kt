/*
 * Holds an Int image value plus header and description strings for one list entry.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

class KardiaPlusListItemImages(
    var imageHeader : Int,
    var txtHeader : String,
    var txtDescription : String
){
    /**
     * Copies field by field, so later reassignments on either object stay separate.
     */
    constructor(kardiaPlusListItem: KardiaPlusListItemImages) : this(
        imageHeader = kardiaPlusListItem.imageHeader,
        txtHeader = kardiaPlusListItem.txtHeader,
        txtDescription = kardiaPlusListItem.txtDescription
    )

}
