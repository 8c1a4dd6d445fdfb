/*
 * Parses a list of communication modes from the JSON "result" array on top of the shared response
 * fields. It maps each mode's numeric id to an AppUtils.CommunicationType on request.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommunicationModesResponse extends TeleKardiaApiCommonResponseInfo {

  /**
   * Null when the JSON has no "result" key; an empty array gives an empty list.
   */
  @Expose
  @SerializedName("result")
  private List<CommunicationMode> communicationModes;

  public List<CommunicationMode> getCommunicationModes() {
    return communicationModes;
  }

  public void setCommunicationModes(List<CommunicationMode> communicationModes) {
    this.communicationModes = communicationModes;
  }

  public static class CommunicationMode {

    @Expose
    @SerializedName("displayName")
    private String displayName;
    @Expose
    @SerializedName("displayOrder")
    private Integer displayOrder;
    @Expose
    @SerializedName("id")
    private Integer modeId;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Has no setter, so only Gson or reflection fills it; it stays null when the JSON omits the
     * key.
     */
    @Expose
    @SerializedName("disclaimerText")
    private String disclaimerText = null;

    /**
     * Computed on each call from modeId rather than stored. How a null or unrecognized id maps is
     * decided by CommunicationType.fromId.
     */
    public AppUtils.CommunicationType getChannelMode() {
      return AppUtils.CommunicationType.fromId(modeId);
    }

    public String getDisclaimerText() {
      return disclaimerText;
    }

    public String getDisplayName() {
      return displayName;
    }

    @SuppressWarnings("unused")
    public Integer getDisplayOrder() {
      return displayOrder;
    }

    public Integer getModeId() {
      return modeId;
    }

    public String getName() {
      return name;
    }

    @SuppressWarnings("unused")
    public void setDisplayName(String displayName) {
      this.displayName = displayName;
    }

    @SuppressWarnings("unused")
    public void setDisplayOrder(Integer displayOrder) {
      this.displayOrder = displayOrder;
    }

    @SuppressWarnings("unused")
    public void setModeId(Integer modeId) {
      this.modeId = modeId;
    }

    @SuppressWarnings("unused")
    public void setName(String name) {
      this.name = name;
    }

  }

}
