/*
 * Holds a Gson-read pair of start and end tokens, shaped like BpDeviceSyncSummary. withStartToken
 * builds a copy through the copy constructor with only the start token changed, leaving the
 * original as it was.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

public class BpSyncSummary
{
  @SerializedName("start_token")
  private String startToken;
  @SerializedName("end_token")
  private String endToken;

  public BpSyncSummary()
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

  public BpSyncSummary withStartToken(String startToken)
  {
    BpSyncSummary copy = new BpSyncSummary(this);
    copy.startToken = startToken;

    return copy;
  }

  public BpSyncSummary(BpSyncSummary bpSyncSummary)
  {
    startToken = bpSyncSummary.startToken;
    endToken = bpSyncSummary.endToken;
  }

}
