/*
 * Holds one medication entry of a care plan task: a name, a quantity with its unit, a locally
 * generated clientId and a publicId. Gson maps it to JSON under the serialized names, which is how
 * CarePlanTask stores it in its medication column. It can also be passed through a Parcel via
 * CREATOR.
 */
package com.evdabex.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class CarePlanMedication implements Parcelable {
	@SerializedName("publicId")
	private String publicId;
	@SerializedName("unit")
	private String unit;
	@SerializedName("clientId")
	private String clientId;
	@SerializedName("quantity")
	private float quantity;
	@SerializedName("name")
	private String name;

	/**
	 * New entries get a random clientId; publicId stays null until setPublicId is called.
	 */
	public CarePlanMedication(String unit, float quantity, String name) {
		this.clientId = UUID.randomUUID().toString();
		this.unit = unit;
		this.quantity = quantity;
		this.name = name;
	}

	/**
	 * Leaves every field null or zero; Gson can also use it to build instances before filling in
	 * the fields found in the JSON.
	 */
	public CarePlanMedication() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getClientId() {
		return clientId;
	}

	public String getName() {
		return name;
	}

	public String getPublicId() {
		return publicId;
	}

	public float getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String toString() {
		return new StringBuilder()
			.append("unit ").append(unit)
			.append(", clientId ").append(" ").append(clientId)
			.append(", quantity ").append(quantity)
			.append(", name ").append(name)
			.append(", publicId ").append(publicId)
			.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor must read these five values in exactly this order: unit,
		// clientId, quantity, name, publicId.
		dest.writeString(unit);
		dest.writeString(clientId);
		dest.writeFloat(quantity);
		dest.writeString(name);
		dest.writeString(publicId);
	}

	protected CarePlanMedication(Parcel in) {
		unit = in.readString();
		clientId = in.readString();
		quantity = in.readFloat();
		name = in.readString();
		publicId = in.readString();
	}

	public static final Parcelable.Creator<CarePlanMedication> CREATOR = new Parcelable.Creator<CarePlanMedication>() {

		public CarePlanMedication createFromParcel(Parcel source) {
			return new CarePlanMedication(source);
		}

		@Override
		public CarePlanMedication[] newArray(int size) {
			return new CarePlanMedication[size];
		}
	};

}
