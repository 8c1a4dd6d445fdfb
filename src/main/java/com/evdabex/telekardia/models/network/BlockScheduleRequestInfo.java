package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * By default Gson leaves null fields out of the JSON, so an unset value is absent from the request
 * rather than sent as null.
 */
public class BlockScheduleRequestInfo {
    @SerializedName("appointmentChannelType")
    @Expose
    private Integer appointmentChannelType;
    @SerializedName("appointmentType")
    @Expose
    private Integer appointmentType;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("region")
    @Expose
    private String region;
    /**
     * The JSON key differs from the field name. The wire name is "scheduled_startDateTime", and it
     * must stay the same as the key in PreviousVersion.
     */
    @SerializedName("scheduled_startDateTime")
    @Expose
    private String startDateTime;
    @SerializedName("timezoneOffset")
    @Expose
    private Integer timezoneOffset;
    /**
     * Sent under the key "timeZone", not "timeZoneIdentifier". Keep it in step with the same key
     * in PreviousVersion.
     */
    @SerializedName("timeZone")
    @Expose
    private String timeZoneIdentifier;

    /**
     * No args constructor for use in serialization
     */
    public BlockScheduleRequestInfo() {
    }

    /**
     * @return The appointmentChannelType.
     */
    public Integer getAppointmentChannelType() {
        return appointmentChannelType;
    }

    /**
     * @param appointmentChannelType The appointmentChannelType.
     */
    public void setAppointmentChannelType(Integer appointmentChannelType) {
        this.appointmentChannelType = appointmentChannelType;
    }

    /**
     * @return The appointmentType.
     */
    public Integer getAppointmentType() {
        return appointmentType;
    }

    /**
     * @param appointmentType The appointmentType.
     */
    public void setAppointmentType(Integer appointmentType) {
        this.appointmentType = appointmentType;
    }

    /**
     * @return The country.
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country The country.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * get Previous Version Lock Request
     *
     * @return PreviousVersion
     */
    public PreviousVersion getPreviousVersionLockRequest() {
        // Copies the current values once, so later setter calls on this object do not reach the
        // returned request. Channel type, country and region are left out.
        PreviousVersion versionLockRequest = new PreviousVersion();
        versionLockRequest.setAppointmentType(appointmentType);
        versionLockRequest.setStartDateTime(startDateTime);
        versionLockRequest.setTimeZoneIdentifier(timeZoneIdentifier);
        versionLockRequest.setTimezoneOffset(timezoneOffset);
        return versionLockRequest;
    }

    /**
     * @return The region.
     */
    public String getRegion() {
        return region;
    }

    /**
     * @param region The region.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * @return The startDateTime.
     */
    public String getStartDateTime() {
        return startDateTime;
    }

    /**
     * @param startDateTime The startDateTime.
     */
    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * @return The timeZoneIdentifier.
     */
    public String getTimeZoneIdentifier() {
        return timeZoneIdentifier;
    }

    /**
     * @param timeZoneIdentifier The timeZoneIdentifier.
     */
    public void setTimeZoneIdentifier(String timeZoneIdentifier) {
        this.timeZoneIdentifier = timeZoneIdentifier;
    }

    /**
     * @return The timezoneOffset.
     */
    public Integer getTimezoneOffset() {
        return timezoneOffset;
    }

    /**
     * @param timezoneOffset The timezoneOffset.
     */
    public void setTimezoneOffset(Integer timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    /**
     * Lock request without the channel type, country and region.
     */
    public class PreviousVersion {
        /**
         * A non-static inner class, so every instance holds a reference to the
         * BlockScheduleRequestInfo that created it and can only be made through one. Its JSON keys
         * must match the outer class's keys for the four shared fields.
         */
        @SerializedName("appointmentType")
        @Expose
        private Integer appointmentType;
        @SerializedName("scheduled_startDateTime")
        @Expose
        private String startDateTime;
        @SerializedName("timeZone")
        @Expose
        private String timeZoneIdentifier;
        @SerializedName("timezoneOffset")
        @Expose
        private Integer timezoneOffset;

        /**
         * @return The appointmentType
         */
        public Integer getAppointmentType() {
            return appointmentType;
        }

        /**
         * @return The startDateTime
         */
        public String getStartDateTime() {
            return startDateTime;
        }

        /**
         * @return The timeZoneIdentifier
         */
        public String getTimeZoneIdentifier() {
            return timeZoneIdentifier;
        }

        /**
         * @return The timezoneOffset
         */
        public Integer getTimezoneOffset() {
            return timezoneOffset;
        }

        /**
         * @param appointmentType The appointmentType
         */
        public void setAppointmentType(Integer appointmentType) {
            this.appointmentType = appointmentType;
        }

        /**
         * @param startDateTime The scheduled_startDateTime
         */
        public void setStartDateTime(String startDateTime) {
            this.startDateTime = startDateTime;
        }

        /**
         * @param timeZoneIdentifier The timeZoneIdentifier
         */
        public void setTimeZoneIdentifier(String timeZoneIdentifier) {
            this.timeZoneIdentifier = timeZoneIdentifier;
        }

        /**
         * @param timezoneOffset The timezoneOffset
         */
        public void setTimezoneOffset(Integer timezoneOffset) {
            this.timezoneOffset = timezoneOffset;
        }

    }

    /**
     * Full argument constructor
     * @param appointmentChannelType
     * @param appointmentType
     * @param country
     * @param region
     * @param startDateTime
     * @param timezoneOffset
     * @param timeZoneIdentifier
     */
    public BlockScheduleRequestInfo(Integer appointmentChannelType, Integer appointmentType,
                                    String country, String region, String startDateTime,
                                    Integer timezoneOffset,
                                    String timeZoneIdentifier) {
        // Parameter order matters. Country, region and startDateTime are adjacent Strings, and the
        // first two parameters are adjacent Integers, so a swap still compiles and sends the wrong
        // values.
        super();
        this.appointmentChannelType = appointmentChannelType;
        this.appointmentType = appointmentType;
        this.country = country;
        this.region = region;
        this.startDateTime = startDateTime;
        this.timezoneOffset = timezoneOffset;
        this.timeZoneIdentifier = timeZoneIdentifier;
    }

}
