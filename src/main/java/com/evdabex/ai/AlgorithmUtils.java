package com.evdabex.ai;

import com.google.gson.annotations.SerializedName;

public class AlgorithmUtils {


    /**
     * Generates a string that represents the algorithm version given
     * the string value of the algorithm version.
     *
     * Kardia AI version1 => KAIv1
     * Kardia AI version2 => KAIv2
     */
    public static String algorithmVersionOf(String algorithmVersionString) {
        String algorithmType;
        try {
            // Only the first character counts: "2.1" gives KAIv2, while "10.0" reads 1 and gives
            // KAIv1.
            String first = "" + algorithmVersionString.charAt(0);
            int major = Integer.parseInt(first);
            algorithmType = major >= 2 ? EvaluationData.ALGORITHM_KAIV2 : EvaluationData.ALGORITHM_KAIV1;
        } catch (Exception ignore) {
            algorithmType = EvaluationData.ALGORITHM_KAIV1;
        }
        return algorithmType;
    }

    /**
     * Reads the value of a SerializedName annotation and returns it
     */
    public static String readSerializedName(Enum<?> enumObj) {
        String serialized = null;
        try {
            // Enum constants are public fields, so getField finds them by name. Without an
            // annotation the method returns null.
            SerializedName anno = enumObj.getClass().getField(enumObj.name()).getAnnotation(SerializedName.class);
            if (anno != null) {
                serialized = anno.value();
            }
        } catch (NoSuchFieldException ignore) {
        }
        return serialized;
    }
}
