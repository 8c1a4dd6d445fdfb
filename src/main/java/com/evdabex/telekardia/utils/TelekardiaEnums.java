/*
 * Holds the app's fixed codes as enums. Each enum ties its constants to a numeric id, a dial
 * prefix, a string resource id or an analytics event name. AppointmentStatus, RhythmType and
 * ApiErrorCode can map a raw number back to a constant: each scans values() in order and returns a
 * fallback constant instead of null when nothing matches. RhythmType also groups its constants
 * into normal, abnormal, critical or other categories, returned as StringIds values for display.
 */
package com.evdabex.telekardia.utils;

import app.attrs.StringIds;

import app.attrs.StringResIds;

public class TelekardiaEnums {

    public static String argEmbeddedAddCard = "arg_is_embedded_add_card";


    /**
     * getCountryCode returns the dial prefix including its leading plus; for example, SA gives
     * "+966".
     */
    public enum CountryCode {
        US("+1"),
        SA("+966");

        private final String countryCode;

        CountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return this.countryCode;
        }
    }

    /**
     * Each section carries a StringResIds id for its snack-bar title, which getSnackBarTitle hands
     * back as an int resource id, not text.
     */
    public enum BookingSection {
        COMMUNICATION_MODE(StringResIds.communicationModeSnackBarTitle),
        CONTACT_NUMBER(StringResIds.contactNumberSnackBarTitle),
        EKG_SELECTION(StringResIds.ekgSelectionSnackBarTitle),
        EDIT_HEALTH_DETAILS(StringResIds.healthDetailsSnackBarTitle),
        NOTES(StringResIds.notesSnackBarTitle);

        int snackBarTitle;
        BookingSection(int snackBarTitle) {
            this.snackBarTitle = snackBarTitle;
        }

        public int getSnackBarTitle() {
            return this.snackBarTitle;
        }
    }


    /**
     * Unknown has id 0 but is declared last, so ordinal() and getId() differ for every constant
     * (Patient has ordinal 0 but id 1). Only getId gives the numeric value, and there is no lookup
     * from the number back to a constant.
     */
    public enum BookedBy {
        Patient(1),
        Physician(2),
        Auto(3),
        Unknown(0);

        private final int id;

        BookedBy(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * The ids skip 6, so fromId(6) gives Unknown, as do 0 and any id above 11.
     */
    public enum AppointmentStatus {
        Scheduled(1),
        DoctorReviewStarted(2),
        InProgress(3),
        Completed(4),
        Canceled(5),
        ReportBeingGenerated(7),
        Missed(8),
        CanceledByDoctor(9),
        Closed(10),
        Declined(11),
        Unknown(0);

        private final int id;

        AppointmentStatus(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        /**
         * Linear scan over values(). Unknown's own id 0 and any unmatched id both return Unknown,
         * so callers cannot tell them apart from the result.
         */
        public static AppointmentStatus fromId(int id) {
            for (AppointmentStatus status : values()) {
                if (status.getId() == id) {
                    return status;
                }
            }
            return Unknown;
        }
    }


    /**
     * Uses the same ids as the matching AppointmentStatus constants (1, 2, 3, 7). It has no getter
     * or lookup; isScheduled is its only method.
     */
    public enum OngoingStatus {
        Scheduled(1),
        DoctorReviewStarted(2),
        InProgress(3),
        ReportBeingGenerated(7);

        private final int id;

        OngoingStatus(int id) {
            this.id = id;
        }

        /**
         * Compares the id with the first declared constant, Scheduled with id 1, so isScheduled(1)
         * is true and isScheduled(3) is false. Reordering the constants would change which id
         * counts. The length check only matters for an empty enum, which this one is not.
         */
        public static boolean isScheduled(int id) {
            OngoingStatus[] ongoingStatuses = values();
            if (ongoingStatuses.length > 0) {
                return ongoingStatuses[0].id == id;
            }
            return false;
        }
    }


    /**
     * Ids run 1 to 23 in declaration order, plus Unknown at 0. fromId and getCategoryById match
     * against these numbers, not against ordinal().
     */
    public enum RhythmType {
        NormalSinusRhythm(1),
        SinusArithmia(2),
        AtrialBigeminy(3),
        AcceleratedJunctionalRhythm(4),
        AtrialFibrillation(5),
        AtrialFibrillationWithRapidVentricularResponse(6),
        AtrialFlutter(7),
        AtrialFlutterWithRapidVentricularResponse(8),
        StrialTachycardia(9),
        SunctionalRhythm(10),
        SultifocalAtrialTachycardia(11),
        SegularRhythmUndeterminedOrigin(12),
        SinusBradyCardia(13),
        SinusRhythmWithSinglePacs(14),
        SinusRhythmWithSinglePvcs(15),
        SinusTachycardia(16),
        SuperVentricularTachycardia(17),
        VenticularBigeminy(18),
        VenticularTrigeminy(19),
        IdioVenticularRhythm(20),
        SickSinusSyndrome(21),
        VenticularTachycardia(22),
        Others(23),
        Unknown(0);

        private final int id;

        RhythmType(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        /**
         * Returns Unknown for 0 or any id outside 1 to 23; for example, fromId(40) gives Unknown.
         */
        public static RhythmType fromId(int id) {
            for (RhythmType rhythm : values()) {
                if (rhythm.getId() == id) {
                    return rhythm;
                }
            }
            return Unknown;
        }

        /**
         * Ids 1 and 2 are normal, 3 to 19 abnormal, and 20 to 22 critical. Others (23) and Unknown
         * fall through to the default, rhythmOther. A new constant also lands in rhythmOther
         * unless it is added to a case.
         */
        private int getCategory() {
            switch (this) {
                case NormalSinusRhythm:
                case SinusArithmia:
                    return StringIds.rhythmNormal;
                case AtrialBigeminy:
                case AcceleratedJunctionalRhythm:
                case AtrialFibrillation:
                case AtrialFibrillationWithRapidVentricularResponse:
                case AtrialFlutter:
                case AtrialFlutterWithRapidVentricularResponse:
                case StrialTachycardia:
                case SunctionalRhythm:
                case SultifocalAtrialTachycardia:
                case SegularRhythmUndeterminedOrigin:
                case SinusBradyCardia:
                case SinusRhythmWithSinglePacs:
                case SinusRhythmWithSinglePvcs:
                case SinusTachycardia:
                case SuperVentricularTachycardia:
                case VenticularBigeminy:
                case VenticularTrigeminy:
                    return StringIds.rhythmAbnormal;
                case IdioVenticularRhythm:
                case SickSinusSyndrome:
                case VenticularTachycardia:
                    return StringIds.rhythmCritical;
                default:
                    return StringIds.rhythmOther;
            }
        }

        /**
         * For example, getCategoryById(21) finds SickSinusSyndrome and returns
         * StringIds.rhythmCritical, while an unmatched id goes through Unknown to rhythmOther.
         */
        public static int getCategoryById(int id) {
            RhythmType rhythm = fromId(id);
            return rhythm.getCategory();
        }
    }

    /**
     * OTHERS uses -1 rather than 0. There is no lookup from the number back to a constant, so only
     * getPaymentType converts between them.
     */
    public enum PaymentType {
        OTHERS(-1),
        CREDIT_CARD(1),
        CREDITS(2);

        private final int paymentType;

        PaymentType(int paymentType) {
            this.paymentType = paymentType;
        }

        public int getPaymentType() {
            return this.paymentType;
        }
    }

    /**
     * toString returns the event's display name, so String.valueOf or concatenation yields, for
     * example, "TC Tab Screen Viewed" rather than the constant name. name() still returns the
     * constant name.
     */
    public enum AnalyticsEvent {
        TC_TAB_SCREEN_VIEWED("TC Tab Screen Viewed"),
        TC_CONSULT_INFORMATION_SCREEN_VIEWED("Tc Consult Information Screen Viewed"),
        TC_COMMUNICATION_METHOD_SELECTION_VIEWED("TC Communication Method Selection Screen Viewed"),
        TC_CONFIRM_LOCATION_SCREEN_VIEWED("TC Confirm Location Screen Viewed"),
        TC_REASON_FOR_CONSULTATION_SCREEN_VIEWED("TC Reason for Consultation Screen Viewed"),
        TC_ADD_YOUR_SYMPTOMS_OPTION_SCREEN_VIEWED("TC Add your Symptoms Option Screen Viewed"),
        TC_SYMPTOM_ENTRY_SCREEN_VIEWED("TC Symptom Entry Screen Viewed"),
        TC_CHOOSE_TIME_SCREEN_VIEWED("TC Choose Time Screen Viewed"),
        TC_ENTER_HEALTH_DETAILS_SCREEN_VIEWED("TC Enter Health Details Screen Viewed"),
        TC_ADDITIONAL_HEALTH_DETAILS_SCREEN_VIEWED("TC Additional Health Details Screen Viewed"),
        TC_REVIEW_INFORMATION_SCREEN_VIEWED("TC Review Information Screen Viewed"),
        TC_HEALTH_DETAILS_FROM_REVIEW_INFO("TC Health Details from Review Information Screen Viewed"),
        TC_TERMS_OF_SERVICE_FROM_REVIEW_INFO_VIEWED("TC Terms of service from Review Information Screen Viewed"),
        TC_PAYMENT_INFORMATION_SCREEN_VIEWED("TC Payment Information Screen Viewed"),
        TC_ENTER_PAYMENT_INFORMATION_SCREEN("TC Enter Payment Information Screen Viewed"),
        TC_CONSULTATION_BOOKED_SCREEN_VIEWED("TC Consultation Booked Screen Viewed"),
        TC_APPOINTMENT_NOTIFICATION_RECEIVED("TC Appointment Notification Received"),
        TC_APPOINTMENT_NOTIFICATION_OPENED("TC Appointment Notification Opened"),
        TC_REASON_FOR_CONSULTATION_SELECTION("TC Reason for Consultation Selection"),
        WELNONIA_OFFERED("WelnoNia Offered");

        private final String eventName;

        AnalyticsEvent(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public String toString() {
            return eventName;
        }
    }

    /**
     * Codes 1000 to 1098 follow declaration order one by one, and UNKNOWN_ERROR stands apart at
     * 2000.
     */
    public enum ApiErrorCode {
        AUTHENTICATION(1000),
        JWT_TOKEN_EXPIRED(1001),
        JWT_TOKEN_INVALID(1002),
        APPOINTMENT_RECORD_NOT_FOUND(1003),
        INVALID_DATE_FORMAT(1004),
        RECORD_NOT_FOUND(1005),
        APPOINTMENT_EXCEPTION(1006),
        CUSTOM_BRAINTREE_EXCEPTION(1007),
        LOCK_ALREADY_PRESENT(1008),
        CONFLICT_SURVEY_EXCEPTION(1009),
        INVALID_SLOT_EXCEPTION(1010),
        PAYMENT_VALIDATION_EXCEPTION(1011),
        VALIDATION_EXCEPTION(1012),
        SLOT_LOCKED_ANOTHER_PATIENT(1013),
        PATIENT_RECORD_NOT_FOUND(1014),
        APPOINTMENT_ALREADY_BOOKED(1015),
        APPOINTMENT_WRONG_DATE_TIME(1016),
        APPOINTMENT_DIFF_START_END_DATE(1017),
        AVAILABILITY_NOT_FOUND(1018),
        START_DATE_BEFORE_END_DATE(1019),
        APPOINTMENT_CHECK_CUSTOMER_ID(1020),
        APPOINTMENT_PAST_RESCHEDULE(1021),
        APPOINTMENT_BEFORE_24HRS_RESCHEDULE(1022),
        APPOINTMENT_PAST_CANCEL(1023),
        APPOINTMENT_INPROGRESS_CANCEL(1024),
        APPOINTMENT_NOT_CANCELLED(1025),
        APPOINTMENT_STATUS_INVALID(1026),
        APPOINTMENT_NOSLOTS(1027),
        BRAINTREE_CUSTOMER_NOTFOUND(1028),
        BRAINTREE_PAYMENT_METHOD_CREATION_FAILED(1029),
        BRAINTREE_PAYMENT_INFO_NOT_FOUND(1030),
        BRAINTREE_PAYMENT_METHOD_NOT_FOUND(1031),
        LOCK_ID_NOT_FOUND(1032),
        LOCK_ID_EXPIRED(1033),
        APPOINTMENT_INTAKE_DATA_INVALID(1034),
        PATIENT_ENCOUNTER_SUMMARY_NOT_FOUND(1035),
        SURVEY_QUESTION_ID_EXCEPTION(1036),
        SURVEY_SCALEUSERANSWER_MISSING_EXCEPTION(1037),
        SURVEY_SCALEUSERANSWER_NAN_EXCEPTION(1038),
        SURVEY_PARSE_ERROR(1039),
        SLOTS_PAST_DATES(1040),
        AVAILABILITY_RECURRENCE_PATTERN_MANDATORY(1041),
        AVAILABILITY_DAYS_MANDATORY(1042),
        AVAILABILITY_RECURRING_START_AFTER_END(1043),
        AVAILABILITY_CREATION_WINDOW_PERIOD_EXCEEDED(1044),
        AVAILABILITY_CANNOT_CREATE_IN_PAST(1045),
        AVAILABILITY_SLOT_CONFLICTS(1046),
        AVAILABILITY_RECURRANCE_NOT_ALLOWED(1047),
        AVAILABILITY_CANNOT_UPDATE_IN_PAST(1048),
        APPOINTMENT_EXISTS_BEFORE_NEW_START_TIME(1049),
        APPOINTMENT_EXISTS_AFTER_NEW_END_TIME(1050),
        PAST_APPOINTMENTS_IN_PROGRESS(1051),
        APPOINTMENT_EXISTS_CANNOT_DELETE(1052),
        APPOINTMENT_SLOT_LOCKED_CANNOT_UPDATE_DELETE(1053),
        AVAILABILITY_RECURRING_ONGOING_CANNOT_UPDATE(1054),
        AVAILABILITY_ONGOING_CANNOT_UPDATE_START_DATE(1055),
        AVAILABILITY_CANNOT_DELETE_IN_PAST(1056),
        AVAILABILITY_RECURRING_MODIFIED_START_AFTER_SERIES_START(1057),
        AVAILABILITY_RECURRING_MODIFIED_END_BEFORE_SERIES_END(1058),
        AVAILABILITY_RECURRING_START_INVALID(1059),
        AVAILABILITY_RECURRING_ALREADY_DELETED(1060),
        INSTANCE_DATE_INVALID(1061),
        AVAILABLE_PHYSICIANS_PAST_DATES(1062),
        PHYSICIAN_AVAILABILITY_STATUS_NOT_FOUND(1063),
        CALLMETRICS_NOT_FOUND(1064),
        CLINICIANDUTY_STATUS_NOT_FOUND(1065),
        AVAILABILITIES_DELETE_RANGE_OVERLAP(1066),
        AVAILABILITIES_DELETE_RANGE_APPOINTMENT_EXISTS(1067),
        AVAILABILITIES_DELETE_RANGE_NO_AVAILABILITY(1068),
        APPOINTMENT_CONCURRENT_MODIFICATION(1069),
        AVAILABILITY_CONCURRENT_MODIFICATION(1070),
        PATIENT_PHONE_PATTERN(1071),
        APPOINTMENT_CLOSED_REASON(1072),
        EKG_CONFLICT_EXCEPTION(1073),
        TIMESLOT_CONFLICT_EXCEPTION(1074),
        DATE_TIMEZONE_INFO_REQUIRED(1075),
        PREVIUOS_PAYMENT_FAILED(1076),
        APPOINTMENT_INTAKE_FORM_DATA_INVALID(1077),
        APPOINTMENT_CONVERSATION_NOT_FOUND(1078),
        PAYMENT_IN_PROGRESS(1079),
        PAYMENT_FAILED(1080),
        TEAM_BUSINESS_HOUR_DAY_OF_WEEK_INVALID(1081),
        TEAM_BUSINESS_HOUR_TIME_INVALID(1082),
        TEAM_BUSINESS_HOUR_TIME_ZONE_ERROR(1083),
        TEAM_BUSINESS_HOUR_ALREADY_PRESENT(1084),
        TEAM_BUSINESS_HOUR_NOT_FOUND(1085),
        APPOINTMENT_EKG_INPROGRESS(1086),
        APPOINTMENT_BEFORE_EKG_RECORDING(1087),
        PAYMENT_NONCE(1088),
        PAYMENT_COST(1089),
        APPOINTMENT_CHANNEL_TYPE_INVALID(1090),
        CANNOT_EDIT_REVIEW_STARTED(1091),
        CANNOT_EDIT_CHANNEL_CONFIG_TIME(1092),
        CANNOT_EDIT_HD_NOT_IN_SCHEDULED(1093),
        CANNOT_EDIT_NOTES_NOT_IN_SCHEDULED(1094),
        CANNOT_RESCHEDULE_CONFIG_TIME(1095),
        CANNOT_DECLINE_NOT_IN_PROGRESS(1096),
        CANNOT_EDIT_CHANNEL_NOT_IN_SCHEDULED(1097),
        APPOINTMENT_NOT_IN_PROGRESS(1098),
        UNKNOWN_ERROR(2000);

        private final int code;

        ApiErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Linear scan over all constants. Any code without a constant, such as 999 or 1099, yields
         * UNKNOWN_ERROR, and so does 2000 itself.
         */
        public static ApiErrorCode fromCode(int code) {
            for (ApiErrorCode error : values()) {
                if (error.getCode() == code) {
                    return error;
                }
            }
            return UNKNOWN_ERROR;
        }
    }
}
