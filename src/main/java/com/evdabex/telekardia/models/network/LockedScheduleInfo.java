/*
 * Serializable Gson model of a locked schedule slot, covering availability, physician, team and
 * lock ids plus start time, end time and estimated cost. Every field is a string with a plain
 * getter and setter.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LockedScheduleInfo implements Serializable{

	@SerializedName("availabilityId")
	@Expose
	private String availabilityId;

	/**
	 * startTime and endTime arrive as unparsed strings in whatever format the payload uses, and no
	 * check here confirms that the end comes after the start.
	 */
	@SerializedName("endTime")
	@Expose
	private String endTime;

	/**
	 * estimatedCost is kept as text, and nothing here parses or formats it as a number.
	 */
	@SerializedName("estimatedCost")
	@Expose
	private String estimatedCost;

	@SerializedName("lockId")
	@Expose
	private String lockId;

	@SerializedName("physicianFirstName")
	@Expose
	private String physicianFirstName;

	@SerializedName("physicianId")
	@Expose
	private String physicianId;

	/**
	 * The JSON key is exactly "physicianLasName", so changing the annotation value would stop this
	 * field matching the payload.
	 */
	@SerializedName("physicianLasName")
	@Expose
	private String physicianLasName;

	@SerializedName("startTime")
	@Expose
	private String startTime;

	@SerializedName("teamId")
	@Expose
	private String teamId;

	public String getAvailabilityId() {
		return availabilityId;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getEstimatedCost() {
		return estimatedCost;
	}

	public String getLockId() {
		return lockId;
	}

	public String getPhysicianFirstName() {
		return physicianFirstName;
	}

	public String getPhysicianId() {
		return physicianId;
	}

	public String getPhysicianLasName() {
		return physicianLasName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setAvailabilityId(String availabilityId) {
		this.availabilityId = availabilityId;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setEstimatedCost(String estimatedCost) {
		this.estimatedCost = estimatedCost;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public void setPhysicianFirstName(String physicianFirstName) {
		this.physicianFirstName = physicianFirstName;
	}

	public void setPhysicianId(String physicianId) {
		this.physicianId = physicianId;
	}

	public void setPhysicianLasName(String physicianLasName) {
		this.physicianLasName = physicianLasName;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

}
