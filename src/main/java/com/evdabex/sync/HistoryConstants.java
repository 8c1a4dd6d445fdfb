/*
 * Holds fixed string keys for cardiac history, symptom and trigger choices, plus a tag object and
 * a null string constant.
 */
package com.evdabex.sync;

public final class HistoryConstants {

    public static final Object historyTag = "History";
    public static final String nullString = null;
    /**
     * The only array here that is not final, so its reference can be replaced at runtime; it
     * starts with a "none" entry.
     */
    public static String[] historyOptions =
            {"none", "angina", "", "atrial_fibrillation", "atrial_flutter",
                    "cardiomyopathy", "coronary_heart_disease", "diabetes_mellitus",
                    "myocardial_infarction", "heart_failure",
                    "cholesterol", "blood_pressure",
                    "long_qt_syndrome", "significant_palpitations",
                    "sleep_apnea", "stroke", "supraventricular_tachycardia",
                    "valve_disease", "other_cardiac", "using_cpap"
            };
    /**
     * A separate list from historyOptions: it has murmur and smoker, which historyOptions lacks,
     * and no none entry.
     */
    public static final String[] historyConditions =
            {"angina", "atrial_fibrillation", "cardiomyopathy", "coronary_heart_disease",
                    "diabetes_mellitus", "heart_failure", "murmur", "blood_pressure", "cholesterol",
                    "long_qt_syndrome", "myocardial_infarction", "significant_palpitations",
                    "valve_disease", "other_cardiac", "", "smoker"
            };
    public static final String[] symptomOptions =
            {"no_symptoms", "palpitations", "dizziness", "shortness_of_breath", "fatigue", "chest_pain"};
    public static final String[] triggerOptions =
            {"physical_activity", "medication_change", "coffee", "woke_up"};

}
