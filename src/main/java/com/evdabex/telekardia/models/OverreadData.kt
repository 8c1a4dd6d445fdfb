/*
 * Serializable overread report linked to its ECG by public id, with a date type that defaults to
 * unknown.
 */
package com.evdabex.telekardia.models

import java.io.Serializable
import java.util.Date

data class OverreadData(
        var publicId: String,
        var ecgPublicId: String,
        var reportDate: Date,
        var statement: String,
		var dateType: EcgRecordDetail.ECGDateType = EcgRecordDetail.ECGDateType.EKG_UNKNOWN
) : Serializable
