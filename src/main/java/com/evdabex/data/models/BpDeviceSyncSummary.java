/*
 * Holds the start and end tokens of a device sync as read by Gson. withStartToken returns a copy
 * with only the start token replaced and leaves this object unchanged. The copy constructor
 * carries both tokens over.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

public class BpDeviceSyncSummary
{
  @SerializedName("start_token")
  private String startToken;
  @SerializedName("end_token")
  private String endToken;

  public BpDeviceSyncSummary()
  {

  }

  public String getEndToken()
  {
    return endToken;
  }

  public String getStartToken()
  {
    return startToken;
  }

  @Override
  public String toString()
  {
    return "BpSyncSummary{" +
           "startToken='" + startToken + '\'' +
           ", endToken='" + endToken + '\'' +
           '}';
  }

  public BpDeviceSyncSummary withStartToken(String startToken)
  {
    BpDeviceSyncSummary copy = new BpDeviceSyncSummary(this);
    copy.startToken = startToken;

    return copy;
  }

  public BpDeviceSyncSummary(BpDeviceSyncSummary bpSyncSummary)
  {
    startToken = bpSyncSummary.startToken;
    endToken = bpSyncSummary.endToken;
  }

}
