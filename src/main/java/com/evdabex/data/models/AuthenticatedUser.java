/*
 * Holds the account details returned after a successful login, which Gson fills from JSON in parse
 * using the app's own Gson setup. Height and weight are kept as the strings received, and each has
 * two getters that return the same field plus one setter. equals and hashCode both cover all
 * fifteen fields.
 */
package com.evdabex.data.models;

import com.evdabex.aliveecg.AliveECGApp;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * When a user successfully logs in, we get additional information about him in return.
 *
 */
public class AuthenticatedUser {
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("public_id")
    private String publicId;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("patient_dob")
    private String patientDob;
    /**
     * Boxed, so it is null when the key is absent, and hashCode counts null the same as false.
     */
    @SerializedName("male")
    private Boolean male;

    /**
     * Held as the raw JSON string under the key height; getHeight and getHeightCm both return it.
     */
    @SerializedName("height")
    private String heightCm;

    @SerializedName("weight")
    private String weightKg;

    @SerializedName("is_ixdadex")
    private boolean isIxdadex;

    @SerializedName("accepted_ixdadex_tos")
    private boolean acceptedIxdadexTos;

    @SerializedName("is_existing_kardia_user")
    private boolean isExistingKardiaUser;

    @SerializedName("is_first_ixdadex_login")
    private boolean isFirstIxdadexLogin;

    @SerializedName("initial_ixdadex_optin")
    private boolean initialIxdadexOptin;

    @SerializedName("units_metric")
    private boolean metric;

    /**
     * Returns the same field as isAcceptedIxdadexTos.
     */
    public boolean acceptedIxdadexTos() {
        return acceptedIxdadexTos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Because the classes are compared with getClass, a subclass instance never equals an
        // AuthenticatedUser.
        if (o == null || getClass() != o.getClass())
            return false;

        AuthenticatedUser that = (AuthenticatedUser) o;

        // The flags and male are checked first, then the strings.
        if (male != that.male)
            return false;
        if (isIxdadex != that.isIxdadex)
            return false;
        if (acceptedIxdadexTos != that.acceptedIxdadexTos)
            return false;
        if (isExistingKardiaUser != that.isExistingKardiaUser)
            return false;
        if (isFirstIxdadexLogin != that.isFirstIxdadexLogin)
            return false;
        if (initialIxdadexOptin != that.initialIxdadexOptin)
            return false;
        if (metric != that.metric)
            return false;
        // Each string check counts two nulls as equal and a null against a non-null as unequal.
        if (authToken != null ? !authToken.equals(that.authToken) : that.authToken != null)
            return false;
        if (publicId != null ? !publicId.equals(that.publicId) : that.publicId != null)
            return false;
        if (email != null ? !email.equals(that.email) : that.email != null)
            return false;
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
            return false;
        if (patientDob != null ? !patientDob.equals(that.patientDob) : that.patientDob != null)
            return false;
        if (heightCm != null ? !heightCm.equals(that.heightCm) : that.heightCm != null)
            return false;
        return weightKg != null ? weightKg.equals(that.weightKg) : that.weightKg == null;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHeight() {
        return heightCm;
    }

    public String getHeightCm() {
        return heightCm;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPatientDob() {
        return patientDob;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getWeight() {
        return weightKg;
    }

    public String getWeightKg() {
        return weightKg;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 hash over the same fields equals compares: 0 for a null
        // string, 1 or 0 for each flag. For example, if every field is null or false, the result
        // is 0.
        int result = authToken != null ? authToken.hashCode() : 0;
        result = 31 * result + (publicId != null ? publicId.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (patientDob != null ? patientDob.hashCode() : 0);
        // Boolean.TRUE.equals avoids unboxing a null male, so both null and false add 0.
        result = 31 * result + (Boolean.TRUE.equals(male) ? 1 : 0);
        result = 31 * result + (heightCm != null ? heightCm.hashCode() : 0);
        result = 31 * result + (weightKg != null ? weightKg.hashCode() : 0);
        result = 31 * result + (isIxdadex ? 1 : 0);
        result = 31 * result + (acceptedIxdadexTos ? 1 : 0);
        result = 31 * result + (isExistingKardiaUser ? 1 : 0);
        result = 31 * result + (isFirstIxdadexLogin ? 1 : 0);
        result = 31 * result + (initialIxdadexOptin ? 1 : 0);
        result = 31 * result + (metric ? 1 : 0);
        return result;
    }

    /**
     * Returns the same field as isInitialIxdadexOptin.
     */
    public boolean initialIxdadexOptin() {
        return initialIxdadexOptin;
    }

    public boolean isAcceptedIxdadexTos() {
        return acceptedIxdadexTos;
    }

    public boolean isExistingKardiaUser() {
        return isExistingKardiaUser;
    }

    public boolean isFirstIxdadexLogin() {
        return isFirstIxdadexLogin;
    }

    public boolean isInitialIxdadexOptin() {
        return initialIxdadexOptin;
    }

    public Boolean isMale() {
        return male;
    }

    public boolean isMetric() {
        return metric;
    }

    public boolean isIxdadex() {
        return isIxdadex;
    }

    /**
     * Parse a stream of JSON into an AuthenticatedUser object.
     *
     * @param inputStream a stream of JSON representing an authenticated user.
     * @return an AuthenticatedUser.
     */
    public static AuthenticatedUser parse(InputStream inputStream){
        // Uses the app-wide Gson from createGson rather than a default Gson, so any adapters or
        // naming rules it registers apply here.
        Gson gson = AliveECGApp.createGson();
        // The reader uses the platform default charset and does not close the stream, which stays
        // with the caller. Fields missing from the JSON keep their defaults: null for the strings
        // and male, false for the flags.
        AuthenticatedUser user =
                gson.fromJson(new InputStreamReader(inputStream), AuthenticatedUser.class);
        return user;
    }

    public void setHeightCm(String heightCm) {
        this.heightCm = heightCm;
    }

    public void setWeightKg(String weightKg) {
        this.weightKg = weightKg;
    }

    @Override
    public String toString() {
        return "AuthenticatedUser{" +
                "authToken='" + authToken + '\'' +
                ", publicId='" + publicId + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", patientDob='" + patientDob + '\'' +
                ", male=" + male +
                ", heightCm='" + heightCm + '\'' +
                ", weightKg='" + weightKg + '\'' +
                ", isIxdadex=" + isIxdadex +
                ", acceptedIxdadexTos=" + acceptedIxdadexTos +
                ", isExistingKardiaUser=" + isExistingKardiaUser +
                ", isFirstIxdadexLogin=" + isFirstIxdadexLogin +
                ", initialIxdadexOptin=" + initialIxdadexOptin +
                ", metric=" + metric +
                '}';
    }
}
