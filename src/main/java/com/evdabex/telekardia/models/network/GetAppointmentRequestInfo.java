/*
 * Request parameters for fetching appointments; the constructor fills all four fields, and the
 * setters can override them.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.DateStamps;

public class GetAppointmentRequestInfo {

	private String startDate;

	private String endDate;

	private Integer offsetInMinutes;

	private String timeZoneIdentifier;

	/**
	 * Values are captured once, at construction, from DateStamps and AppUtils, so an instance kept
	 * and sent later still carries the times from when it was built; the argument 15 is passed
	 * straight to DateStamps.getEndOfDay.
	 */
	public GetAppointmentRequestInfo() {
		startDate = DateStamps.getEpochTimestamp();
		endDate = DateStamps.getEndOfDay(15);
		offsetInMinutes = AppUtils.getTimeZoneOffsetMinutes();
		timeZoneIdentifier = AppUtils.getTimeZoneId();
	}

	public String getEndDate() {
		return endDate;
	}

	public Integer getOffsetInMinutes() {
		return offsetInMinutes;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getTimeZoneIdentifier() {
		return timeZoneIdentifier;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setOffsetInMinutes(Integer integer) {
		this.offsetInMinutes = integer;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setTimeZoneIdentifier(String timeZoneIdentifier) {
		this.timeZoneIdentifier = timeZoneIdentifier;
	}
}
