/*
 * Appointment detail that extends IntakeFormInfo, so one JSON object carries the intake form keys
 * plus patient, location, EKG results, ids and the linked appointment. Gson reads and writes the
 * inherited fields too, and the inherited toJsonString passes this to Gson, which uses the runtime
 * class, so these fields are included.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The inherited fromJson builds the base class, so getting these fields needs a Gson call with
 * PatientAppointmentMedicalDetail.class.
 */
public class PatientAppointmentMedicalDetail extends IntakeFormInfo {
	@SerializedName("patient")
	@Expose
	private AppointmentPatientInfo patient;

	@SerializedName("location")
	@Expose
	private String location;

	/**
	 * Unlike the inherited lists, ekgResults has no null guard and is null when the key is absent.
	 */
	@SerializedName("ekgResults")
	@Expose
	private List<AppointmentEkgInfo> ekgResults = null;

	@SerializedName("appointmentId")
	@Expose
	private String appointmentId;

	@SerializedName("availabilityId")
	@Expose
	private String availabilityId;

	/**
	 * lifeStyleHistoryString and symptomString are stored as received; they are not derived from
	 * the inherited lists and can differ from getSocialHistoryString().
	 */
	@SerializedName("lifeStyleHistoryString")
	@Expose
	private String lifeStyleHistoryString;
	@SerializedName("symptomString")
	@Expose
	private String symptomString;

	@SerializedName("patientAppointment")
	@Expose
	private ScheduledAppointmentInfo patientAppointment;

	public String getAppointmentId() {
		return appointmentId;
	}

	public String getAvailabilityId() {
		return availabilityId;
	}

	public List<AppointmentEkgInfo> getEkgResults() {
		return ekgResults;
	}

	public String getLifeStyleHistoryString() {
		return lifeStyleHistoryString;
	}

	public String getLocation() {
		return location;
	}

	public AppointmentPatientInfo getPatient() {
		return patient;
	}

	public ScheduledAppointmentInfo getPatientAppointment() {
		return patientAppointment;
	}

	public String getSymptomString() {
		return symptomString;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public void setAvailabilityId(String availabilityId) {
		this.availabilityId = availabilityId;
	}

	public void setEkgResults(List<AppointmentEkgInfo> ekgResults) {
		this.ekgResults = ekgResults;
	}

	public void setLifeStyleHistoryString(String lifeStyleHistoryString) {
		this.lifeStyleHistoryString = lifeStyleHistoryString;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPatient(AppointmentPatientInfo patient) {
		this.patient = patient;
	}

	public void setPatientAppointment(ScheduledAppointmentInfo patientAppointment) {
		this.patientAppointment = patientAppointment;
	}

	public void setSymptomString(String symptomString) {
		this.symptomString = symptomString;
	}

}
