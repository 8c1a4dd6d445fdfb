/*
 * Response body for the surgical-history list: shared response fields are inherited, and the
 * "result" array is parsed into WelnoNiaSurgicalHistoryInfo entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurgicalHistoryListResponseInfo extends TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("result")
    private List<WelnoNiaSurgicalHistoryInfo> surgicalHistoryInfoList;
}
