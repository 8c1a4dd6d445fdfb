/*
 * Holds a patient profile for Gson to write or read, with each value in its wire form: an ISO date
 * string, a "Female"/"Male" string, and Double measurements. The two argument constructors take
 * raw app values and convert them: a long date, an int gender code and float height and weight.
 * The raw long date is also kept in a transient field, so it never reaches JSON but stays readable
 * through getDateOfBirth. The no-argument constructor leaves every field null or zero, and the
 * setters then fill the name, contact and id fields one by one.
 */
package com.evdabex.telekardia.models.network;

import com.evdabex.telekardia.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileInfo {

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("dob")
    private String                                   dob;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("email")
    private String                                   email;

    public String getEmail() {
        return email;
    }

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("firstName")
    private String                        firstName;

    public String getFirstName() {
        return firstName;
    }

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("gender")
    private String                          gender;       // "Male" or "Female"

    public String getGender() {
        return gender;
    }

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("height")
    private Double                         height;

    public Double getHeight() {
        return height;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocation() {
        return location;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPhone() {
        return phone;
    }

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("lastName")
    private String                       lastName;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("location")
    private String                           location;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("patientId")
    private String                       patientId;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("phone")
    private String                           phone;

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("weight")
    private Double                         weight;

    /**
     * Transient, so Gson skips it in both directions: on a parsed instance it stays 0, and only
     * the argument constructors give it a value.
     */
    private transient long dateOfBirth;

    public UserProfileInfo(
            String patientId,
            String email,
            String firstName,
            String lastName,
            long dob,
            int gender,
            float height,
            float weight
    ) {
        this.patientId = patientId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        // The exact pattern and time zone come from AppUtils.formatDateIso; this class only stores
        // what it returns.
        this.dob = AppUtils.formatDateIso(dob);
        // Only 0 maps to "Female"; every other code, e.g. 1, 2 or -1, maps to "Male".
        this.gender = (gender == 0) ? "Female" : "Male";
        // Widening a float shows its binary rounding, e.g. 1.7f becomes 1.7000000476837158 in the
        // JSON.
        this.height = (double) height;
        this.weight = (double) weight;
        this.dateOfBirth = dob;
    }

    /**
     * Same conversions as the shorter constructor, plus location and phone, which that constructor
     * leaves null.
     */
    public UserProfileInfo(
            String patientId,
            String email,
            String firstName,
            String lastName,
            long dob,
            int gender,
            float height,
            float weight,
            String location,
            String phone
    ) {
        this.patientId = patientId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.dob = AppUtils.formatDateIso(dob);
        this.gender = (gender == 0) ? "Female" : "Male";
        this.height = (double) height;
        this.weight = (double) weight;
        this.location = location;
        this.phone = phone;
        this.dateOfBirth = dob;
    }

    @SuppressWarnings("unused")
    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDisplayName() {
        // Null parts are printed as "null", e.g. firstName "A" with lastName null gives "A null".
        return firstName + " " + lastName;
    }

    public String getDob() {
        return dob;
    }

    public Double getWeight() {
        return weight;
    }

    /**
     * All fields start null and dateOfBirth starts at 0; nothing is derived until the setters or
     * Gson fill values in.
     */
    @SuppressWarnings("unused")
    public UserProfileInfo() {

    }

    @SuppressWarnings("unused")
    public void setEmail(String userName) {
        this.email = userName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
