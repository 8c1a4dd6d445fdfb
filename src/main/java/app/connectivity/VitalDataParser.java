/*
 * Turns groups of MeasurementBundle entries into one nested map of keyed values, wrapped in a
 * ResultData. buildResult looks at the first entry of each group, asks DataTypeUtil.getCategory
 * for its category and hands the whole group to one of seven builders. Each builder maps index ids
 * to string keys and returns a map, which buildResult appends to a per-category list held in a
 * field. Readings that carry a decimal exponent go through scaleByPowerOfTen, and detail strings
 * of bracketed triples go through parseNestedArrays. The lists and the result map are filled in
 * place and never cleared, so each instance is built for a single buildResult call.
 */
package app.connectivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import app.data2.UnitNameModel;
import app.debuglog.DateUtil;
import app.ixdadex.device.ResultData;
import util.DataTypeUtil;
import health.measure.MeasurementBundle;

class VitalDataParser {
    /**
     * Base for the decimal exponents each bundle carries; scaleByPowerOfTen multiplies by it or by
     * its float reciprocal.
     */
    private static float SCALE_BASE = 10.0f;
    /**
     * This and the other map lists below each receive one map per packet group of their category,
     * and buildResult stores every one of them in resultMap even when it stays empty.
     */
    private ArrayList<HashMap<String, Object>> activityList;
    private ArrayList<HashMap<String, Object>> bloodPressureList;
    private ArrayList<HashMap<String, Object>> pulseOximeterList;
    /**
     * Input groups. Each inner list must be non-empty, because buildResult reads its first element
     * to choose a category.
     */
    private ArrayList<ArrayList<MeasurementBundle>> packetGroups;
    private ArrayList<UnitNameModel> sessions;
    private ArrayList<HashMap<String, Object>> recordList;
    private ArrayList<HashMap<String, Object>> sleepList;
    private ArrayList<HashMap<String, Object>> weightList;
    private ArrayList<HashMap<String, Object>> wheezeList;
    /**
     * Output keyed by category name, filled only at the end of buildResult.
     */
    private HashMap<String, Object> resultMap;
    private int type;

    /**
     * Keeps the given references as they are and starts every output list empty; nothing is parsed
     * until buildResult runs.
     */
    public VitalDataParser(ArrayList<ArrayList<MeasurementBundle>> packetGroups, ArrayList<UnitNameModel> sessions, int type) {
        this.packetGroups = packetGroups;
        this.sessions = sessions;
        this.type = type;
        this.bloodPressureList = new ArrayList<>();
        this.activityList = new ArrayList<>();
        this.sleepList = new ArrayList<>();
        this.recordList = new ArrayList<>();
        this.weightList = new ArrayList<>();
        this.wheezeList = new ArrayList<>();
        this.pulseOximeterList = new ArrayList<>();
        this.resultMap = new HashMap<>();
    }

    /**
     * Returns value times ten to the given power, computed with BigDecimal; power 0 gives a factor
     * of 1. For example, 725 with power -1 gives 72.5, and 1234 with power -2 gives about 12.34.
     */
    private static float scaleByPowerOfTen(int value, int power) {
        BigDecimal scale;
        if (power < 0) {
            // 1.0f / SCALE_BASE is the float nearest 0.1, not exactly 0.1, so its small error
            // carries into the product. Rounding back to float usually hides it, as with 725 and
            // power -1 giving exactly 72.5.
            scale = new BigDecimal(1.0f / SCALE_BASE).pow(-power);
        } else {
            scale = new BigDecimal(SCALE_BASE).pow(power);
        }
        if (scale != null) {
            // BigDecimal keeps the product exact, so the only rounding happens in the final
            // floatValue.
            BigDecimal bigValue = new BigDecimal(value).multiply(scale);
            if (bigValue != null) {
                float scaledValue = bigValue.floatValue();
                if (Float.NEGATIVE_INFINITY < scaledValue && Float.POSITIVE_INFINITY > scaledValue) {
                    return scaledValue;
                }
            }
        }
        // Reached when the product is too large for a float and floatValue yields an infinity, for
        // example a large value with a large positive power; the caller then gets the unscaled
        // value.
        return value;
    }

    /**
     * Names the activity field for an index id. The ids fall in three runs: 513–521 for steps,
     * 544–549 for calories and 576–588 for the other daily figures. Any other id gives an empty
     * string, which buildActivityMap treats as having no key.
     */
    private String getActivityKey(int key) {
        String str = "";
        switch (key) {
            case 513:
                return "IXDADEXActivityStepsPerDay";
            case 514:
                return "IXDADEXActivityAerobicStepsPerDay";
            case 515:
                return "IXDADEXActivityExStepsPerDay";
            case 516:
                return "IXDADEXActivityBriskWalkingStepsPerDay";
            case 517:
                return "IXDADEXActivityAscendingStairsStepsPerDay";
            case 518:
                return "IXDADEXActivityAscendingStairsStepsPerDayForSum";
            case 519:
                return "IXDADEXActivityNormalStepsPerDay";
            case 520:
                return "IXDADEXActivityJoggingStepsPerDay";
            case 521:
                return "IXDADEXActivityFastStepsPerDay";
            case 544:
                return "IXDADEXActivityCaloriesPerDay";
            case 545:
                return "IXDADEXActivityWalkingCaloriesPerDay";
            case 546:
                return "IXDADEXActivityActivityCaloriesPerDay";
            case 547:
                return "IXDADEXActivityMediumAndHighActivityCaloriesPerDay";
            case 548:
                return "IXDADEXActivityTotalCaloriesPerDay";
            case 549:
                return "IXDADEXActivityTargetActivityCalories";
            case 576:
                return "IXDADEXActivityDistancePerDay";
            case 577:
                return "IXDADEXActivityEquippingFlag";
            case 578:
                return "IXDADEXActivityNotRecordedFlag";
            case 579:
                return "IXDADEXActivityAmountFatBurnedPerDay";
            case 580:
                return "IXDADEXActivityAmountExPerDay";
            case 581:
                return "IXDADEXActivityAmountExWalkingPerDay";
            case 582:
                return "IXDADEXActivityBasalMetabolism";
            case 583:
                return "IXDADEXActivityActivityTimeSedentary";
            case 584:
                return "IXDADEXActivityActivityTimeLowIntensity";
            case 585:
                return "IXDADEXActivityActivityTimeModerateIntensity";
            case 586:
                return "IXDADEXActivityActivityTimeHighIntensity";
            case 587:
                return "IXDADEXActivityExerciseIntensity";
            case 588:
                return "IXDADEXActivityKindOfExercises";
            default:
                return str;
        }
    }

    /**
     * Parses text of the form [[a,b,c],[d,e,f]] into a list of three-element lists, with each
     * element converted by DataTypeUtil.parseValue. Tracing "[[1,2,3],[4,5,6]]": the doubled outer
     * brackets collapse to "[1,2,3],[4,5,6]". Splitting on "],[" then gives "[1,2,3" and "4,5,6]",
     * and stripping the first bracket of each leaves "1,2,3" and "4,5,6".
     */
    private static ArrayList parseNestedArrays(String data) {
        ArrayList nestedArrayList = new ArrayList();
        // Without this check, an empty string would split into one empty group, and reading its
        // values would throw; instead an empty list is returned.
        if (!data.isEmpty()) {
            String[] splitNested = data.replaceFirst("\\[\\[", "\\[").replaceFirst("\\]\\]", "\\]").split("\\],\\[");
            int arrayNestedCount = splitNested.length;
            for (int i = 0; i < arrayNestedCount; i++) {
                ArrayList array = new ArrayList();
                // Only the first three values of each group are kept; a group with fewer than
                // three values throws ArrayIndexOutOfBoundsException.
                String[] splitspltprecount = splitNested[i].replaceFirst("\\[", "").replaceFirst("\\]", "").split(",");
                array.add(DataTypeUtil.parseValue(splitspltprecount[0]));
                array.add(DataTypeUtil.parseValue(splitspltprecount[1]));
                array.add(DataTypeUtil.parseValue(splitspltprecount[2]));
                nestedArrayList.add(array);
            }
        }
        return nestedArrayList;
    }

    /**
     * Maps each bundle's index id to one blood pressure key. Raw values are stored except for
     * three readings: METs are scaled, the mode code is re-indexed and the night mode start date
     * is parsed. Ids not listed are ignored, and a repeated id overwrites the earlier value. Ids 4
     * and 20 both write the positioning indicator, so whichever comes later in the group wins.
     */
    private HashMap<String, Object> buildBloodPressureMap(ArrayList<MeasurementBundle> bundles) {
        HashMap<String, Object> data = new HashMap<>();
        // Holds the last bundle once the loop ends; the shared date, sequence and user fields are
        // all read from it.
        MeasurementBundle measurement = null;
        Iterator<MeasurementBundle> iterator = bundles.iterator();
        while (iterator.hasNext()) {
            MeasurementBundle nextMeasurement = iterator.next();
            measurement = nextMeasurement;
            switch (nextMeasurement.getIndexId()) {
                case 1:
                    data.put("IXDADEXVitalDataSystolicKey", measurement.getValue());
                    break;
                case 2:
                    data.put("IXDADEXVitalDataDiastolicKey", measurement.getValue());
                    break;
                case 3:
                    data.put("IXDADEXVitalDataPulseKey", measurement.getValue());
                    break;
                case 4:
                    data.put("IXDADEXVitalDataPositioningIndicatorKey", measurement.getValue());
                    break;
                case 5:
                    data.put("IXDADEXVitalDataRoomTemperatureKey", measurement.getValue());
                    break;
                case 6:
                    data.put("IXDADEXVitalDataIrregularFlagKey", measurement.getValue());
                    break;
                case 7:
                    data.put("IXDADEXVitalDataMovementFlagKey", measurement.getValue());
                    break;
                case 8:
                    data.put("IXDADEXVitalDataCuffFlagKey", measurement.getValue());
                    break;
                case 10:
                    data.put("IXDADEXVitalDataConsecutiveMeasurementKey", measurement.getValue());
                    break;
                case 11:
                    data.put("IXDADEXVitalDataArtifactDetectionKey", measurement.getValue());
                    break;
                case 12:
                    data.put("IXDADEXVitalDataIHBDetectionKey", measurement.getValue());
                    break;
                case 13:
                    data.put("IXDADEXVitalDataIrregularPulseDetectionFlagKey", measurement.getValue());
                    break;
                case 14:
                    data.put("IXDADEXVitalDataMovementDetectionFlagKey", measurement.getValue());
                    break;
                case 15:
                    data.put("IXDADEXVitalDataCuffWrapDetectionFlagKey", measurement.getValue());
                    break;
                case 16:
                    data.put("IXDADEXVitalDataMeanArterialPressureKey", measurement.getValue());
                    break;
                case 17:
                    data.put("IXDADEXVitalDataPulseRateDetectionFlagKey", measurement.getValue());
                    break;
                case 18:
                    data.put("IXDADEXVitalDataPositionDetectionFlagKey", measurement.getValue());
                    break;
                case 20:
                    data.put("IXDADEXVitalDataPositioningIndicatorKey", measurement.getValue());
                    break;
                case 21:
                    data.put("IXDADEXVitalDataInternalTemperatureKey", measurement.getValue());
                    break;
                case 22:
                    data.put("IXDADEXVitalDataMeasurementStartingMethodKey", measurement.getValue());
                    break;
                case 24:
                    // The (int) cast narrows the raw value before it is scaled by the bundle's
                    // exponent; for example, 35 with exponent -1 gives 3.5.
                    data.put("IXDADEXVitalDataMeasurementMETsKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                    break;
                case 25:
                    data.put("IXDADEXVitalDataDateEnableKey", measurement.getValue());
                    break;
                case 32:
                    data.put("IXDADEXVitalDataErrorDetailsKey", measurement.getValue());
                    break;
                case 33:
                    data.put("IXDADEXVitalDataErrorCodeKey", measurement.getValue());
                    break;
                case 35:
                    data.put("IXDADEXVitalDataAtrialFibrillationDetectionFlagKey", measurement.getValue());
                    break;
                case 36:
                    data.put("IXDADEXVitalDataTimeDifferenceKey", measurement.getValue());
                    break;
                case 37:
                    data.put("IXDADEXVitalDataIrregularHeartBeatCountKey", measurement.getValue());
                    break;
                case 38:
                    // Device measurement mode code mapped to an index; unknown codes map to 0
                    int key = (int) measurement.getValue();
                    int index = 0;
                    switch (key) {
                        case 0:
                            index = 0;
                            break;
                        case 1:
                            index = 1;
                            break;
                        case 4:
                            index = 5;
                            break;
                        case 514:
                            index = 2;
                            break;
                        case 2050:
                            index = 3;
                            break;
                        case 2562:
                            index = 4;
                            break;
                    }
                    data.put("IXDADEXVitalDataMeasurementModeKey", index);
                    break;
                case 39:
                    data.put("IXDADEXVitalDataAtrialFibrillationModeKey", measurement.getValue());
                    break;
                case 40:
                    data.put("IXDADEXVitalDataMeasurementKindNightModeKey", measurement.getValue());
                    break;
                case 41:
                    data.put("IXDADEXVitalDataErrorCodeNightModeKey", measurement.getValue());
                    break;
                case 42:
                    data.put("IXDADEXVitalDataCountMeasurementSuccessNightModeKey", measurement.getValue());
                    break;
                case 43:
                    data.put("IXDADEXVitalDataCountMeasurementErrorNightModeKey", measurement.getValue());
                    break;
                case 44:
                    // The value is turned into a string and read as a date in the bundle's own
                    // timezone. What is stored is the millisecond value that
                    // DateUtil.getTimeInMillisTruncated returns.
                    data.put("IXDADEXVitalDataMeasurementStartDateNightModeKey", DateUtil.getTimeInMillisTruncated(DateUtil.parseCalendarInTimeZone(String.valueOf(measurement.getValue()), measurement.getTimezone())));
                    break;
                case 45:
                    data.put("IXDADEXVitalDataDisplayedErrorCodeNightModeKey", measurement.getValue());
                    break;
            }
        }
        // An empty group leaves measurement null, so the map then has no date, sequence or user
        // keys. The formatted date uses SimpleDateFormat's default timezone, while the start date
        // key keeps the raw millisecond value.
        if (measurement != null) {
            data.put("IXDADEXVitalDataMeasurementDateKey", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(measurement.getStartDateUtc())));
            data.put("IXDADEXVitalDataMeasurementStartDateKey", measurement.getStartDateUtc());
            data.put("IXDADEXVitalDataSequenceKey", measurement.getSequenceNo());
            data.put("IXDADEXVitalDataUserIdKey", measurement.getUserId());
        }
        return data;
    }

    /**
     * Stores ids 592, 595 and 596 directly. For seven step, calorie and distance ids, each daily
     * total becomes a nested map that also lists every divided entry of the same id from the
     * group. Ids that getActivityKey names but this switch does not list, such as 515 or 544, are
     * dropped.
     */
    private HashMap<String, Object> buildActivityMap(ArrayList<MeasurementBundle> bundles) {
        HashMap<String, Object> data = new HashMap<>();
        MeasurementBundle measurement = null;
        Iterator<MeasurementBundle> iterator = bundles.iterator();
        while (iterator.hasNext()) {
            MeasurementBundle nextMeasurement = iterator.next();
            measurement = nextMeasurement;
            int key = nextMeasurement.getIndexId();
            switch (key) {
                case 592:
                    data.put("IXDADEXActivityAchievementRateKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                    break;
                case 595:
                    data.put("IXDADEXActivityTargetStepsKey", measurement.getValue());
                    break;
                case 596:
                    data.put("IXDADEXActivityTimeDifferenceKey", measurement.getValue());
                    break;
                case 513:
                case 514:
                case 545:
                case 576:
                case 519:
                case 520:
                case 521:
                    // Daily totals have no divided start date or period; divided entries of the same type are attached to them
                    if (measurement.getStartTime() == 0 && measurement.getDividedInterval() == 0) {
                        // Divided entries also reach this case but fail the zero test, so they
                        // appear only through the inner scan under their daily total; a divided
                        // entry whose id has no daily total in the group is not stored.
                        HashMap<String, Object> activityMeasureData = new HashMap<>();
                        activityMeasureData.put("IXDADEXActivityDataStartDateKey", measurement.getStartDateUtc());
                        activityMeasureData.put("IXDADEXActivityDataSequenceKey", measurement.getSequenceNo());
                        activityMeasureData.put("IXDADEXActivityDataMeasurementKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                        ArrayList<HashMap<String, Object>> dividedDataList = new ArrayList<>();
                        double totalSum = 0.0d;
                        // Scans the whole group rather than just the entries after this one, so
                        // divided entries may come before or after their total; the cost grows
                        // with the square of the group size.
                        for (MeasurementBundle dataFromList : bundles) {
                            // An entry needs both a non-zero start time and a non-zero interval to
                            // count as divided. An entry with only one of them is neither a total
                            // nor a divided entry and is skipped.
                            if (dataFromList.getIndexId() == measurement.getIndexId() && dataFromList.getStartTime() != 0 && dataFromList.getDividedInterval() != 0) {
                                HashMap<String, Object> dividedData = new HashMap<>();
                                dividedData.put("IXDADEXActivityDividedDataStartDateKey", dataFromList.getStartTime());
                                dividedData.put("IXDADEXActivityDividedDataPeriodTimeKey", dataFromList.getDividedInterval());
                                float dividedValue = scaleByPowerOfTen((int) dataFromList.getValue(), dataFromList.getExponent());
                                dividedData.put("IXDADEXActivityDividedDataMeasurementKey", dividedValue);
                                if (dataFromList.getDetails() != null) {
                                    // Only divided entries that carry a details string get the
                                    // parsed triples.
                                    dividedData.put("IXDADEXActivityDividedDataMeasurementDetailsKey", parseNestedArrays(dataFromList.getDetails()));
                                }
                                totalSum += (double) dividedValue;
                                dividedDataList.add(dividedData);
                            }
                        }
                        activityMeasureData.put("IXDADEXActivityDataDividedDataKey", dividedDataList);
                        // For ids 519, 520 and 521, the daily value is replaced by the sum of the
                        // divided values as a double. For example, divided values 1200 and 800
                        // replace the total with 2000.0, and with no divided entries it becomes
                        // 0.0.
                        if (measurement.getIndexId() == 519 || measurement.getIndexId() == 520 || measurement.getIndexId() == 521) {
                            activityMeasureData.put("IXDADEXActivityDataMeasurementKey", totalSum);
                        }
                        String activityDefaultKey = getActivityKey(measurement.getIndexId());
                        // Every id in this case list has a name in getActivityKey; the check keeps
                        // an unnamed id from being stored under an empty key.
                        if (!activityDefaultKey.isEmpty()) {
                            // A second daily total with the same id replaces the first.
                            data.put(activityDefaultKey, activityMeasureData);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // These come from the last bundle in the group, and they are absent when the group is
        // empty.
        if (measurement != null) {
            data.put("IXDADEXActivityStartDateKey", measurement.getStartDateUtc());
            data.put("IXDADEXActivitySequenceNumberKey", measurement.getSequenceNo());
            data.put("IXDADEXActivityUserIdKey", measurement.getUserId());
        }
        return data;
    }

    /**
     * Maps sleep ids 1025–1035 to keys. The three clock times are offsets added to the bundle's
     * start date, efficiency and achievement rate are scaled, body motion comes from the details
     * string, and the rest are stored raw.
     */
    private HashMap<String, Object> buildSleepMap(ArrayList<MeasurementBundle> bundles) {
        HashMap<String, Object> data = new HashMap<>();
        MeasurementBundle measurement = null;
        Iterator<MeasurementBundle> iterator = bundles.iterator();
        while (iterator.hasNext()) {
            MeasurementBundle nextMeasurement = iterator.next();
            measurement = nextMeasurement;
            switch (nextMeasurement.getIndexId()) {
                case 1025:
                    // The start date is cut to whole seconds before the value is added as seconds.
                    // For example, a start of 3,600,500 ms with value 120 gives 3,720,000 ms,
                    // dropping the 500 ms.
                    data.put("IXDADEXSleepTimeInBedKey", (measurement.getStartDateUtc() / 1000L + measurement.getValue()) * 1000L);
                    break;
                case 1026:
                    data.put("IXDADEXSleepSleepOnsetTimeKey", (measurement.getStartDateUtc() / 1000L + measurement.getValue()) * 1000L);
                    break;
                case 1027:
                    data.put("IXDADEXSleepWakeTimeKey", (measurement.getStartDateUtc() / 1000L + measurement.getValue()) * 1000L);
                    break;
                case 1028:
                    data.put("IXDADEXSleepTotalSleepTimeKey", measurement.getValue());
                    break;
                case 1029:
                    data.put("IXDADEXSleepSleepEfficiencyKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                    break;
                case 1030:
                    data.put("IXDADEXSleepArousalDuringSleepTimeKey", measurement.getValue());
                    break;
                case 1031:
                    // Without a details string, no body motion key is written.
                    if (measurement.getDetails() != null) {
                        data.put("IXDADEXSleepBodyMotionLevelKey", parseNestedArrays(measurement.getDetails()));
                        break;
                    } else {
                        break;
                    }
                case 1032:
                    data.put("IXDADEXSleepWakeupModeKey", measurement.getValue());
                    break;
                case 1033:
                    data.put("IXDADEXSleepAchievementRateKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                    break;
                case 1034:
                    data.put("IXDADEXSleepTargetTimeKey", measurement.getValue());
                    break;
                case 1035:
                    data.put("IXDADEXSleepTimeDifferenceKey", measurement.getValue());
                    break;
            }
        }
        // Start and end dates, sequence and user all come from the last bundle; an empty group
        // yields an empty map.
        if (measurement != null) {
            data.put("IXDADEXSleepDataStartDateKey", measurement.getStartDateUtc());
            data.put("IXDADEXSleepDataEndDateKey", measurement.getEndDateUtc());
            data.put("IXDADEXSleepDataSequenceKey", measurement.getSequenceNo());
            data.put("IXDADEXSleepDataUserIdKey", measurement.getUserId());
        }
        return data;
    }

    /**
     * Keeps two ids: 61441 supplies the record date, taken from the bundle's start date rather
     * than its value, and 61444 supplies the time difference. Every other id only affects which
     * bundle is last.
     */
    private HashMap<String, Object> buildRecordMap(ArrayList<MeasurementBundle> bundles) {
        HashMap<String, Object> data = new HashMap<>();
        MeasurementBundle measurement = null;
        Iterator<MeasurementBundle> iterator = bundles.iterator();
        while (iterator.hasNext()) {
            MeasurementBundle nextMeasurement = iterator.next();
            measurement = nextMeasurement;
            if (nextMeasurement.getIndexId() == 61441) {
                data.put("IXDADEXRecordDataDateKey", measurement.getStartDateUtc());
            }
            if (measurement.getIndexId() == 61444) {
                data.put("IXDADEXRecordDataTimeDifferenceKey", measurement.getValue());
            }
        }
        // Sequence and user come from the last bundle in the group.
        if (measurement != null) {
            data.put("IXDADEXRecordDataSequenceKey", measurement.getSequenceNo());
            data.put("IXDADEXRecordDataUserIdKey", measurement.getUserId());
        }
        return data;
    }

    /**
     * Maps weight ids to keys, with id 291 handled before the switch to give the pounds value. For
     * weight, body fat, skeletal muscle, BMI and pounds, a non-negative value is scaled by its
     * exponent. A negative one is stored as its plain float without scaling.
     */
    private HashMap<String, Object> buildWeightMap(ArrayList<MeasurementBundle> bundles) {
        HashMap<String, Object> data = new HashMap<>();
        MeasurementBundle measurement = null;
        Iterator<MeasurementBundle> iterator = bundles.iterator();
        while (iterator.hasNext()) {
            MeasurementBundle nextMeasurement = iterator.next();
            measurement = nextMeasurement;
            int key = nextMeasurement.getIndexId();
            if (key != 291) {
                switch (key) {
                    case 257:
                        // For example, 655 with exponent -1 is stored as 65.5, while -1 stays -1.0
                        // whatever the exponent.
                        if (measurement.getValue() >= 0) {
                            data.put("IXDADEXWeightKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                            break;
                        } else {
                            data.put("IXDADEXWeightKey", (float) measurement.getValue());
                            break;
                        }
                    case 258:
                        data.put("IXDADEXWeightBodyFatLevelClassificationKey", measurement.getValue());
                        break;
                    case 259:
                        if (measurement.getValue() >= 0) {
                            data.put("IXDADEXWeightBodyFatPercentageKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                            break;
                        } else {
                            data.put("IXDADEXWeightBodyFatPercentageKey", (float) measurement.getValue());
                            break;
                        }
                    case 260:
                        data.put("IXDADEXWeightRestingMetabolismKey", measurement.getValue());
                        break;
                    case 261:
                        if (measurement.getValue() >= 0) {
                            data.put("IXDADEXWeightSkeletalMusclePercentageKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                            break;
                        } else {
                            data.put("IXDADEXWeightSkeletalMusclePercentageKey", (float) measurement.getValue());
                            break;
                        }
                    case 262:
                        if (measurement.getValue() >= 0) {
                            data.put("IXDADEXWeightBMIKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
                            break;
                        } else {
                            data.put("IXDADEXWeightBMIKey", (float) measurement.getValue());
                            break;
                        }
                    case 263:
                        data.put("IXDADEXWeightBodyAgeKey", measurement.getValue());
                        break;
                    case 264:
                        data.put("IXDADEXWeightVisceralFatLevelKey", measurement.getValue());
                        break;
                    case 265:
                        data.put("IXDADEXWeightVisceralFatLevelClassificationKey", measurement.getValue());
                        break;
                    case 266:
                        data.put("IXDADEXWeightSkeletalMuscleLevelClassificationKey", measurement.getValue());
                        break;
                    case 267:
                        scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent());
                        break;
                    case 268:
                        scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent());
                        break;
                    case 269:
                        scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent());
                        break;
                    case 270:
                        scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent());
                        break;
                }
            } else if (measurement.getValue() >= 0) {
                data.put("IXDADEXWeightLbsKey", scaleByPowerOfTen((int) measurement.getValue(), measurement.getExponent()));
            } else {
                data.put("IXDADEXWeightLbsKey", (float) measurement.getValue());
            }
            // Written on every pass, so the stored date, sequence and user end up coming from the
            // last bundle, and an empty group gives an empty map.
            data.put("IXDADEXWeightDataStartDateKey", measurement.getStartDateUtc());
            data.put("IXDADEXWeightDataSequenceKey", measurement.getSequenceNo());
            data.put("IXDADEXWeightDataUserIdKey", measurement.getUserId());
        }
        return data;
    }

    /**
     * Maps the four wheeze ids 3586–3589 to their raw values; any other id only refreshes the
     * shared fields.
     */
    private HashMap<String, Object> buildWheezeMap(ArrayList<MeasurementBundle> bundles) {
        HashMap<String, Object> data = new HashMap<>();
        MeasurementBundle measurement = null;
        Iterator<MeasurementBundle> iterator = bundles.iterator();
        while (iterator.hasNext()) {
            MeasurementBundle nextMeasurement = iterator.next();
            measurement = nextMeasurement;
            switch (nextMeasurement.getIndexId()) {
                case 3586:
                    data.put("IXDADEXWheezeKey", measurement.getValue());
                    break;
                case 3587:
                    data.put("IXDADEXWheezeErrorNoiseKey", measurement.getValue());
                    break;
                case 3588:
                    data.put("IXDADEXWheezeErrorDecreaseBreathingSoundLevelKey", measurement.getValue());
                    break;
                case 3589:
                    data.put("IXDADEXWheezeErrorSurroundingNoiseKey", measurement.getValue());
                    break;
            }
            // Rewritten for each bundle, so the last one sets them; an empty group yields an empty
            // map.
            data.put("IXDADEXWheezeDataStartDateKey", measurement.getStartDateUtc());
            data.put("IXDADEXWheezeDataSequenceKey", measurement.getSequenceNo());
            data.put("IXDADEXWheezeDataUserIdKey", measurement.getUserId());
        }
        return data;
    }

    /**
     * Maps ids 1537–1541 to their raw values without applying any exponent; any other id adds
     * nothing but still refreshes the shared fields.
     */
    private HashMap<String, Object> buildPulseOximeterMap(ArrayList<MeasurementBundle> bundles) {
        HashMap<String, Object> data = new HashMap<>();
        MeasurementBundle measurement = null;
        Iterator<MeasurementBundle> iterator = bundles.iterator();
        while (iterator.hasNext()) {
            MeasurementBundle nextMeasurement = iterator.next();
            measurement = nextMeasurement;
            switch (nextMeasurement.getIndexId()) {
                case 1537:
                    data.put("OMRONPulseOximeterSPO2LevelKey", measurement.getValue());
                    break;
                case 1538:
                    data.put("IXDADEXPulseOximeterPulseRateKey", measurement.getValue());
                    break;
                case 1539:
                    data.put("IXDADEXPulseOximeterAmplitudeKey", measurement.getValue());
                    break;
                case 1540:
                    data.put("IXDADEXPulseOximeterMeasurementSupportFieldKey", measurement.getValue());
                    break;
                case 1541:
                    data.put("IXDADEXPulseOximeterSensorStatusKey", measurement.getValue());
                    break;
            }
            // As in the wheeze builder, these come from whichever bundle is last.
            data.put("IXDADEXPulseOximeterDataStartDateKey", measurement.getStartDateUtc());
            data.put("IXDADEXPulseOximeterDataSequenceKey", measurement.getSequenceNo());
            data.put("IXDADEXPulseOximeterDataUserIdKey", measurement.getUserId());
        }
        return data;
    }

    /**
     * Sends each packet group to a builder chosen by the category of its first entry's index id,
     * and appends the resulting map to that category's list. Groups whose category has no case are
     * skipped. All seven lists are then put into resultMap, empty ones included, and wrapped in a
     * new ResultData.
     */
    public ResultData buildResult() {
        Iterator<ArrayList<MeasurementBundle>> iterator = this.packetGroups.iterator();
        while (iterator.hasNext()) {
            ArrayList<MeasurementBundle> dataGroup = iterator.next();
            // An empty group makes get(0) throw IndexOutOfBoundsException. Because only the first
            // entry decides the category, a mixed group is parsed wholly by one builder, which
            // ignores the ids it does not know.
            switch (DataTypeUtil.getCategory(dataGroup.get(0).getIndexId())) {
                case 0:
                    this.bloodPressureList.add(buildBloodPressureMap(dataGroup));
                    continue;
                case 1:
                    this.weightList.add(buildWeightMap(dataGroup));
                    continue;
                case 2:
                    this.activityList.add(buildActivityMap(dataGroup));
                    continue;
                case 4:
                    this.sleepList.add(buildSleepMap(dataGroup));
                    continue;
                case 6:
                    this.pulseOximeterList.add(buildPulseOximeterMap(dataGroup));
                    continue;
                case 14:
                    this.wheezeList.add(buildWheezeMap(dataGroup));
                    continue;
                case 240:
                    this.recordList.add(buildRecordMap(dataGroup));
                    continue;
            }
        }
        // The lists are fields that are never cleared, so calling buildResult twice appends every
        // group a second time to the same lists.
        this.resultMap.put("IXDADEXVitalDataBloodPressureKey", this.bloodPressureList);
        this.resultMap.put("IXDADEXVitalDataActivityKey", this.activityList);
        this.resultMap.put("IXDADEXVitalDataSleepKey", this.sleepList);
        this.resultMap.put("IXDADEXVitalDataRecordKey", this.recordList);
        this.resultMap.put("IXDADEXVitalDataWeightKey", this.weightList);
        this.resultMap.put("IXDADEXVitalDataWheezeKey", this.wheezeList);
        this.resultMap.put("IXDADEXVitalDataPulseOximeterKey", this.pulseOximeterList);
        return new ResultData(this.resultMap);
    }
}
