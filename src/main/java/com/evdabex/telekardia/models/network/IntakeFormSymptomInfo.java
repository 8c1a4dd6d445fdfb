package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A symptom as the intake form returns it: its name and the chosen severity and duration texts.
 */
public class IntakeFormSymptomInfo implements Serializable {
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("severity")
	@Expose
	private String severity;
	@SerializedName("duration")
	@Expose
	private String duration;

	public String getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public String getSeverity() {
		return severity;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}
}
