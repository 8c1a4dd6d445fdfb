/*
 * Response wrapper that parses the "result" key into a LockedScheduleInfo, next to the fields
 * inherited from TeleKardiaApiCommonResponseInfo.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockedScheduleReusltInfo extends TeleKardiaApiCommonResponseInfo {
	@SerializedName("result")
	@Expose
	private LockedScheduleInfo result;

	public LockedScheduleInfo getResult() {
		return result;
	}

	public void setResult(LockedScheduleInfo result) {
		this.result = result;
	}

}
