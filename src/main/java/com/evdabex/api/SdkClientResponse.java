/*
 * Models the client configuration sent by the server, filled by Gson through the SerializedName
 * keys. The expiration arrives as a string, and expirationAsDateTime turns it into a UTC Joda
 * DateTime, returning null when it is missing or cannot be parsed.
 */
package com.evdabex.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class SdkClientResponse {

    /**
     * The trailing Z is quoted, so it is matched as literal text and not read as a zone; UTC is
     * attached after parsing instead.
     */
    private static final String EXPIRATION_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'";

    @SerializedName("expiration")
    String expiration;

    @SerializedName("partnerPhoneHomeFrequency")
    long partnerPhoneHomeFrequency;

    @SerializedName("features")
    List<SdkFeature> features;

    /**
     * Because the class has a no-argument constructor, Gson keeps this initializer value when the
     * JSON has no algVersion; getKaiVersion returns it.
     */
    @SerializedName("algVersion")
    String algVersion = "kaiv1";

    /**
     * The first parse yields a DateTime in the default zone, and withZoneRetainFields keeps the
     * same clock fields but labels them UTC. For example, 10:00 in the string stays 10:00 UTC
     * rather than being shifted by the local offset.
     */
    public DateTime expirationAsDateTime() {
        if (expiration != null) {
            try {
                // first try to parse string to DateTime object with UTC datetimezone, since this is the datetimezone the string is already represented in.
                return DateTimeFormat.forPattern(EXPIRATION_DATE_PATTERN)
                    .parseDateTime(expiration)
                    .withZoneRetainFields(DateTimeZone.UTC);
            } catch (Exception parseToDateTimeFailure) {
                // The fallback builds a zoneless LocalDateTime from the same pattern and attaches
                // UTC, which also avoids a local time that falls in a daylight-saving gap.
                try {
                    // fall back to parsing the string to a LocalDateTime object (i.e. no datetimezone attached) and then
                    // attaching the UTC datetimezone.
                    return DateTimeFormat.forPattern(EXPIRATION_DATE_PATTERN)
                            .parseLocalDateTime(expiration)
                            .toDateTime(DateTimeZone.UTC);
                } catch (Exception parseToDatePlusDateTimeFailure) {
                    // Both parses failed, so callers see null here just as they do for a missing
                    // expiration.
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public String getExpiration() {
        return expiration;
    }

    public String getKaiVersion() {
        return algVersion;
    }

    public long getPartnerPhoneHomeFrequency() {
        return partnerPhoneHomeFrequency;
    }

    public List<SdkFeature> getSdkFeatures() {
        return features;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setPartnerPhoneHomeFrequency(long partnerPhoneHomeFrequency) {
        this.partnerPhoneHomeFrequency = partnerPhoneHomeFrequency;
    }

    public void setSdkFeatures(List<SdkFeature> features) {
        this.features = features;
    }

    @Override
    public String toString() {
        return "SdkClientResponse{"
                + "expiration='" + expiration + '\''
                + ", partnerPhoneHomeFrequency=" + partnerPhoneHomeFrequency
                + ", sdkFeatures=" + features
                + ", kaiVersion=" + algVersion
                + '}';
    }
}
