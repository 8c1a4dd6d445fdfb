/*
 * Request body for downloading an over-read report. It is built either with the four-argument
 * constructor or with the no-arg constructor plus setters, then serialized by Gson under the keys
 * given in @SerializedName.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DownloadOverReadReportRequestInfo {

	@SerializedName("appointmentId")
	@Expose
	private String appointmentId;
	@SerializedName("timeZoneOffset")
	@Expose
	private Integer timeZoneOffset;

	@SerializedName("timeZone")
	@Expose
	private String timeZoneIdentifier;

	@SerializedName("reportPassword")
	@Expose
	private String reportPassword;

	/**
	 * The two leading String parameters are appointmentId and then reportPassword, which differs
	 * from the field order, and a call that swaps them still compiles.
	 */
	public DownloadOverReadReportRequestInfo(String appointmentId, String reportPassword, Integer timeZoneOffset, String timeZoneIdentifier) {
		this.appointmentId = appointmentId;
		this.reportPassword = reportPassword;
		this.timeZoneOffset = timeZoneOffset;
		this.timeZoneIdentifier = timeZoneIdentifier;
	}

	public DownloadOverReadReportRequestInfo() {
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	/**
	 * Reads the field sent under the JSON key "timeZoneOffset"; the getter and setter names say
	 * minutes, but nothing here converts units.
	 */
	public Integer getOffsetInMinutes() {
		return timeZoneOffset;
	}

	public String getReportPassword() {
		return reportPassword;
	}

	public String getTimeZoneIdentifier() {
		return timeZoneIdentifier;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public void setOffsetInMinutes(Integer integer) {
		this.timeZoneOffset = integer;
	}

	public void setReportPassword(String reportPassword) {
		this.reportPassword = reportPassword;
	}


	public void setTimeZoneIdentifier(String timeZoneIdentifier) {
		this.timeZoneIdentifier = timeZoneIdentifier;
	}
}
