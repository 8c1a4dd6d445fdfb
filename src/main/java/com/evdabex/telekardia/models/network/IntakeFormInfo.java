/*
 * Patient intake form that Gson reads and writes through fromJson and toJsonString, and that is
 * Serializable so it can be passed whole. The list getters never return null, and helper methods
 * reshape stored text into WelnoNiaBasicListItem lists or into one joined string for display.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.models.WelnoNiaBasicListItem;
import com.evdabex.telekardia.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntakeFormInfo implements Serializable {

	@SerializedName("visitReason")
	@Expose
	private String visitReason;
	@SerializedName("symptoms")
	@Expose
	private List<IntakeFormSymptomInfo> symptoms = null;
	@SerializedName("familyMedicalHistory")
	@Expose
	private String familyMedicalHistory;

	@SerializedName("allergyDetails")
	@Expose
	private String allergyDetails;
	@SerializedName("medicalHistory")
	@Expose
	private String medicalHistory;
	@SerializedName("surgeryDetails")
	@Expose
	private String surgeryDetails;
	@SerializedName("lifeStyleHistory")
	@Expose
	private List<IntakeFormLifeStyleInfo> lifeStyleHistory = null;

	/**
	 * Gson uses this no-arg constructor, so the lists start empty, but a JSON null or a setter
	 * call can still set them to null, hence the null checks in the getters.
	 */
	public IntakeFormInfo() {
		this.lifeStyleHistory = new ArrayList<>();
		this.symptoms = new ArrayList<>();
	}

	public static IntakeFormInfo fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, IntakeFormInfo.class);
	}

	public String getAllergyDetails() {
		return allergyDetails;
	}

	/**
	 * Returns a new list of size 0 or 1: null or "" gives an empty list; otherwise it holds one
	 * item with an empty title and the whole text as its description.
	 */
	public List<WelnoNiaBasicListItem> getFamilyHistory() {
		List<WelnoNiaBasicListItem> list = new ArrayList<>();
		if (familyMedicalHistory != null && !familyMedicalHistory.isEmpty()) {
			WelnoNiaBasicListItem item = new WelnoNiaBasicListItem();
			item.setTitle("");
			item.setDescription(familyMedicalHistory);
			list.add(item);
		}
		return list;
	}

	public String getFamilyMedicalHistory() {
		return familyMedicalHistory;
	}

	/**
	 * When the field is null, this returns a fresh empty list that is not stored, so adding to it
	 * changes nothing; otherwise it returns the live list.
	 */
	public List<IntakeFormLifeStyleInfo> getLifeStyleHistory() {
		if (this.lifeStyleHistory == null)
			return new ArrayList<>();
		return lifeStyleHistory;
	}

	public String getMedicalHistory() {
		return medicalHistory;
	}

	/**
	 * Returns a new empty list on every call; no field is read.
	 */
	public List<WelnoNiaBasicListItem> getMedications() {
		return new ArrayList<>();
	}

	/**
	 * Keeps only entries whose getValue() is true; for example, smoking "true", caffeine "false"
	 * and alchohol "TRUE" pass ["Smoking", "Alchohol"] to AppUtils.joinWithSeparator with ", ".
	 */
	public String getSocialHistoryString() {
		if (this.lifeStyleHistory == null)
			return "";

		List<String> socialHistoryNameList = new ArrayList<>();
		for (IntakeFormLifeStyleInfo item: this.lifeStyleHistory)
			if (item.getValue())
				socialHistoryNameList.add (item.getSocialInfoName());
		return AppUtils.joinWithSeparator(socialHistoryNameList, ", ");
	}

	public String getSurgeryDetails() {
		return surgeryDetails;
	}

	public List<WelnoNiaBasicListItem> getSurgicalHistory() {
		List<WelnoNiaBasicListItem> list = new ArrayList<>();
		if (surgeryDetails != null && !surgeryDetails.isEmpty()) {
			WelnoNiaBasicListItem item = new WelnoNiaBasicListItem();
			item.setTitle("");
			item.setDescription(surgeryDetails);
			list.add(item);
		}
		return list;
	}

	public List<IntakeFormSymptomInfo> getSymptoms() {
		if (this.symptoms == null)
			return new ArrayList<>();
		return symptoms;
	}

	public String getVisitReason() {
		return visitReason;
	}

	public void setAllergyDetails(String allergyDetails) {
		this.allergyDetails = allergyDetails;
	}

	public void setFamilyMedicalHistory(String familyMedicalHistory) {
		this.familyMedicalHistory = familyMedicalHistory;
	}

	public void setLifeStyleHistory(List<IntakeFormLifeStyleInfo> lifeStyleHistory) {
		this.lifeStyleHistory = lifeStyleHistory;
	}

	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
	}

	public void setSurgeryDetails(String surgeryDetails) {
		this.surgeryDetails = surgeryDetails;
	}

	public void setSymptoms(List<IntakeFormSymptomInfo> symptoms) {
		this.symptoms = symptoms;
	}

	public void setVisitReason(String visitReason) {
		this.visitReason = visitReason;
	}

	public String toJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
