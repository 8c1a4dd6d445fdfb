/*
 * Wraps the booking reply: the shared fields from TeleKardiaApiCommonResponseInfo plus the JSON
 * object under "result", which stays null when that key is missing.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateAppointmentResultInfo  extends TeleKardiaApiCommonResponseInfo {
  @Expose
  @SerializedName("result")
  private CreateAppointmentResponseInfo result;

  public CreateAppointmentResponseInfo getResult() {
    return result;
  }

  public void setResult(CreateAppointmentResponseInfo result) {
    this.result = result;
  }
}
