/*
 * Response wrapper whose "result" key is parsed into a ScheduledAppointmentIntakeFormResponse,
 * next to the inherited common fields; it stays null when the key is absent.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IntakeFormResultInfo extends TeleKardiaApiCommonResponseInfo{
	@SerializedName("result")
	@Expose
	private ScheduledAppointmentIntakeFormResponse result;

	public ScheduledAppointmentIntakeFormResponse getResult() {
		return result;
	}

	public void setResult(ScheduledAppointmentIntakeFormResponse result) {
		this.result = result;
	}
}
