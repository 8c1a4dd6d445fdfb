/*
 * One lifestyle answer, stored as a name and a string value, with helpers that turn them into a
 * display label and a boolean.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IntakeFormLifeStyleInfo implements Serializable {
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("value")
	@Expose
	private String value;

	public IntakeFormLifeStyleInfo() {
	}

	/**
	 * Stores the Boolean as the text "true" or "false"; a null argument throws
	 * NullPointerException on unboxing.
	 */
	public IntakeFormLifeStyleInfo(String name, Boolean value) {
		this.name = name;
		this.value = value ? "true" : "false";
	}

	public String getName() {
		return name;
	}

	/**
	 * Known names map to fixed labels, and any other name is returned unchanged; a null name makes
	 * the switch throw NullPointerException.
	 */
	public String getSocialInfoName() {
		// name, displayname
		// recreational_drugs	Recreational drugs
		// alchohol	Alchohol
		// smoking	Smoking
		// caffeine	Caffeine
		// excercise_frequently	Excercise

		String displayName = name;

		switch (name) {
			case "recreational_drugs":
				displayName = "Recreational drugs";
				break;
			case "alchohol":
				displayName = "Alchohol";
				break;
			case "smoking":
				displayName = "Smoking";
				break;
			case "caffeine":
				displayName = "Caffeine";
				break;
			case "excercise_frequently":
				displayName = "Excercise";
				break;
		}

		return displayName;
	}

	/**
	 * Case-insensitive match on "true": "TRUE" gives true, while null, "yes" or "1" give false.
	 */
	public Boolean getValue() {
		if (value != null) {
			return value.equalsIgnoreCase("true");
		} else {
			return false;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}


}
