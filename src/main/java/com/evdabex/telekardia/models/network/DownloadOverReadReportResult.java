package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to an over-read report download: the PDF as base64 text under "result". Once the file is
 * saved, the text is dropped and fileUrl holds the saved file's path.
 */
public class DownloadOverReadReportResult extends TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("result")
    private String result;

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getResult() {
        return result;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
