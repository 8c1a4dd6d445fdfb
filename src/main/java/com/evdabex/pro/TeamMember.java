/*
 * Gson model of the profile reply from EcgApi.getProfile. It holds a member's profile with its
 * permission flags, plus the teams the member belongs to, each with patient counts and a screening
 * configuration. Only the team list and each team's id have getters; the other fields are
 * package-private and are read here only by the toString methods. Keys missing from the reply
 * leave object and Boolean fields null and primitive fields at false or 0.
 */
package com.evdabex.pro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeamMember {
    @SerializedName("profile")
    Profile profile;

    /**
     * Null when the reply has no "teams" key. getTeams returns this list as held, without copying.
     */
    @SerializedName("teams")
    List<Team> teams;

    public List<Team> getTeams() {
        return teams;
    }

    @Override
    public String toString() {
        return "TeamMember{" +
                "profile=" + profile +
                ", teams=" + teams +
                '}';
    }

    /**
     * Maps the object under "profile"; its permission flags sit one level deeper under
     * "permissions".
     */
    public static class Profile {
        @SerializedName("apiKey")
        String apiKey;

        @SerializedName("email")
        String email;

        @SerializedName("firstName")
        String firstName;

        /**
         * Taken from the "id" key inside "profile", separate from each Team's "id".
         */
        @SerializedName("id")
        String id;

        @SerializedName("lastName")
        String lastName;

        @SerializedName("permissions")
        Permissions permissions;

        @Override
        public String toString() {
            return "Profile{" +
                    "apiKey='" + apiKey + '\'' +
                    ", email='" + email + '\'' +
                    ", firstName='" + firstName + '\'' +
                    ", id='" + id + '\'' +
                    ", lastName='" + lastName + '\'' +
                    ", permissions=" + permissions +
                    '}';
        }

        /**
         * Primitive booleans, so an absent flag reads as false, not as unknown.
         */
        public static class Permissions {
            @SerializedName("isAdmin")
            boolean isAdmin;
            @SerializedName("isApiUser")
            boolean isApiUser;
            @SerializedName("isPhysician")
            boolean isPhysician;
            @SerializedName("isScreener")
            boolean isScreener;

            @Override
            public String toString() {
                return "Permissions{" +
                        "isAdmin=" + isAdmin +
                        ", isApiUser=" + isApiUser +
                        ", isPhysician=" + isPhysician +
                        ", isScreener=" + isScreener +
                        '}';
            }
        }
    }

    /**
     * One element of the "teams" array. The URL fields are kept as plain strings and are not
     * parsed here.
     */
    public static class Team {
        @SerializedName("avatarURL")
        String avatarUrl;

        @SerializedName("callbackURL")
        String callbackUrl;

        /**
         * The three patient counts are primitive ints, so a count missing from the reply reads as
         * 0.
         */
        @SerializedName("connectedPatients")
        int connectedPatients;

        @SerializedName("id")
        String id;

        @SerializedName("logoURL")
        String logoUrl;

        @SerializedName("name")
        String name;

        /**
         * Null when the team object has no "screeningConfig" entry.
         */
        @SerializedName("screeningConfig")
        ScreeningConfig screeningConfig;

        @SerializedName("pendingPatients")
        int pendingPatients;

        @SerializedName("totalPatients")
        int totalPatients;

        /**
         * Returns the raw "id" string, or null if the team object lacked it.
         */
        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Team{" +
                    "avatarUrl='" + avatarUrl + '\'' +
                    ", callbackUrl='" + callbackUrl + '\'' +
                    ", connectedPatients=" + connectedPatients +
                    ", id='" + id + '\'' +
                    ", logoUrl='" + logoUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", screeningConfig=" + screeningConfig +
                    ", pendingPatients=" + pendingPatients +
                    ", totalPatients=" + totalPatients +
                    '}';
        }

        /**
         * Boxed Boolean fields keep null distinct from false, so a caller can tell an unset option
         * from a disabled one.
         */
        public static class ScreeningConfig {
            /**
             * The regex is stored as text; nothing here compiles or checks it.
             */
            @SerializedName("patientInputIdValidationRegex")
            String inputIdValidationRegex;

            @SerializedName("patientInputManualEntryUpperCaseId")
            Boolean manualEntryUpperCaseId;

            @SerializedName("patientInputBarcodeScanSupported")
            Boolean barcodeScanSupported;

            @SerializedName("patientInputBarcodeScanExtractionRegex")
            String barcodeScanExtractionRegex;

            @SerializedName("ecgResultShowInstantAnalysis")
            Boolean showInstantAnalysis;

            @SerializedName("ecgResultMessageForNoInstantAnalysis")
            String noInstantAnalysisMessage;

            @SerializedName("homeWelcomeMessage")
            String homeWelcomeMessage;

            @SerializedName("unlimitedProvisions")
            Boolean unlimitedProvisions;

            @Override
            public String toString() {
                return "ScreeningConfig{" +
                        "patientInputidValidationRegex='" + inputIdValidationRegex + '\'' +
                        ", patientinputManualEntryUpperCaseId=" + manualEntryUpperCaseId +
                        ", patientInputBarcodeScanSupported=" + barcodeScanSupported +
                        ", patientinputBarcodeScanExtractionRegex='" + barcodeScanExtractionRegex + '\'' +
                        ", ecgResultShowInstantAnalysis=" + showInstantAnalysis +
                        ", ecgResultMessageForNoInstantAnalysis='" + noInstantAnalysisMessage + '\'' +
                        ", homeWelcomeMessage='" + homeWelcomeMessage + '\'' +
                        ", unlimitedProvisions=" + unlimitedProvisions +
                        '}';
            }
        }
    }
}
