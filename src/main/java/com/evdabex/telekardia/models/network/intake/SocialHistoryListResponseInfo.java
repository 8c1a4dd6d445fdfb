/*
 * Response body for the social-history list: shared response fields are inherited, and the
 * "result" array is parsed into WelnoNiaSocialHistoryInfo entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialHistoryListResponseInfo extends TeleKardiaApiCommonResponseInfo {

    @Expose
    @SerializedName("result")
    private List<WelnoNiaSocialHistoryInfo> socialHistoryInfoList;

    /**
     * Returns the list as parsed or set, or null when "result" was absent.
     */
    public List<WelnoNiaSocialHistoryInfo> getSocialHistoryInfoList() {
        return socialHistoryInfoList;
    }

    public void setSocialHistoryInfoList(List<WelnoNiaSocialHistoryInfo> socialHistoryInfoList) {
        this.socialHistoryInfoList = socialHistoryInfoList;
    }
}
