/*
 * Walks a nested Bundle from a measurement library and turns it, one measurement at a time, into
 * lists of MeasurementBundle. initialize checks the shared communication start time, serial ID and
 * timezone, collects the user keys and loads the first user's measurement keys. Each
 * getNextLibraryBundle moves a user/measurement cursor through advanceToNextMeasurement and builds
 * one main record plus any records split out of its metaData. hasNextLibraryBundle predicts,
 * without moving the cursor, whether another call can return data. initialize must run first, and
 * the arrhythmia flag carries state from earlier measurements into later ones.
 */
package health.measure;

import android.os.Bundle;
import android.text.TextUtils;

import util.DataTypeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.debuglog.DateUtil;
import app.debuglog.DebugLog;

public class MeasureBundleParser {
    private static final String TAG = DebugLog.buildTag(MeasureBundleParser.class);
    /**
     * 288 five-minute slots make up the 1440 minutes of a day; the sleep branch of
     * appendDividedBundles scans exactly these slot numbers, 0 to 287.
     */
    private final int samplesPerDay = 288;
    private Bundle bundle;        /**< Library data received. */
    private ArrayList<String> userIds;
    private  ArrayList<String> measurementIds;
    /**
     * Cursor into userIds; together with measurementIndex it marks the measurement the next
     * getNextLibraryBundle call returns.
     */
    private int userIndex;
    /**
     * Index of the next key in the current user's measurementIds. After the last measurement it
     * sits one past the end, which advanceToNextMeasurement and hasNextLibraryBundle take as the
     * sign to move to the next user.
     */
    private int measurementIndex;
    private Bundle userBundle;                        /**< ライブラリから取得したユーザデータ Library User data */
    private String serialId;
    private Calendar communicationStartTime;
    private String timezone;
    /**
     * Set once any index-6 measurement carries the value 1. Only initialize clears it, so it also
     * affects index-7 values of later users in the same bundle.
     */
    private boolean arrhythmiaDetected;


    public MeasureBundleParser() {
    }

    /**
     * @brief ライブラリのバンドルからの情報の取得を初期化
     * Initializing information retrieval from libraries bundle
     * @param libraryBundle ライブラリのバンドル
     * @return 0 on success, 2 on error
     */
    public int initialize(Bundle libraryBundle) {
        // Every cursor and list is rebuilt here, so one parser can be reused for a new bundle. On
        // a return of 2, the fields keep whatever was read before the failing check.
        arrhythmiaDetected = false;
        bundle = libraryBundle;
        userIndex = 0;
        measurementIndex = 0;
        userIds = new ArrayList<String>();
        measurementIds = new ArrayList<String>();

        // 共通項目の取得 Get the common items.
        communicationStartTime = (Calendar) bundle.get("communicationStartTime");
        if (communicationStartTime == null) {
            DebugLog.logError(TAG, "initializeLibraryBundle() communication start time is not exist");
            return 2;
        }
        // serialId and timezone are read with getString, so a value stored under another type
        // reads as null and fails the check.
        serialId = bundle.getString("serialId");
        if (serialId == null) {
            DebugLog.logError(TAG, "initializeLibraryBundle() serial id is not exist");
            return 2;
        }
        timezone = bundle.getString("timezone");
        if (timezone == null) {
            DebugLog.logError(TAG, "initializeLibraryBundle() timezone is not exist");
            return 2;
        }

        // Get user ID list
        for (String key : bundle.keySet()) {
            // Every other top-level key is taken as a user ID. Users are visited in key-set order,
            // not sorted, and getNextLibraryBundle parses each ID as an int.
            if (!key.equals("communicationStartTime")
                    && !key.equals("serialId")
                    && !key.equals("timezone")) {
                userIds.add(key);
            }
        }
        if (userIds.size() <= 0) {
            DebugLog.logError(TAG, "initializeLibraryBundle() user id list is not exist");
            return 2;
        }

        // Get measure ID list for first user
        userBundle = bundle.getBundle(userIds.get(userIndex));
        if (userBundle== null) {
            DebugLog.logError(TAG, "initializeLibraryBundle() user info(" + userIds.get(userIndex) + ") is not exist");
            return 2;
        }
        // Keys other than the five per-user header fields name measurements, and
        // getNextLibraryBundle reads each of them as a nested Bundle.
        for (String key : userBundle.keySet()) {
            if (!key.equals("startDate")
                    && !key.equals("endDate")
                    && !key.equals("sequenceNo")
                    && !key.equals("totalNo")
                    && !key.equals("ordinalNo")) {
                measurementIds.add(key);
            }
        }
        if (measurementIds.size() <= 0) {
            DebugLog.logError(TAG, "initializeLibraryBundle() measurement list is not exist");
            return 2;
        }

        return 0;
    }

    /**
     * @brief 次の計測情報を取得
     * Get the next measurement information
     * @return measurement data; empty when the end is reached, null on error
     */
    public ArrayList<MeasurementBundle>  getNextLibraryBundle() {
        // The first element of the list is the main record and any later elements are split
        // records. An empty list means the end had already been reached, which callers can tell
        // apart from an error (null).
        ArrayList<MeasurementBundle> measurementBundles = new ArrayList<MeasurementBundle>();

        // Moves to the next user first if this user's measurements are used up. After the end it
        // keeps returning 1, because the emptied measurementIds list always looks exhausted.
        int result = advanceToNextMeasurement();
        if (result != 0) {
            if (1 == result) {
                DebugLog.logError(TAG, "getNextLibraryBundle() reached end");
                return measurementBundles;
            }
            DebugLog.logError(TAG, "getNextLibraryBundle() invalid bundle data");
            return null;
        }

        MeasurementBundle measurement_data = new MeasurementBundle();
        // 共通項目の取得 Get the common items
        measurement_data.setCommunicationTime(this.communicationStartTime);
        measurement_data.setSerialId(this.serialId);
        measurement_data.setTimezone(this.timezone);
        measurement_data.setUserId(Integer.parseInt(userIds.get(userIndex)));
        // The index code comes from the measurement key through DataTypeUtil and selects every
        // special case below: 1025-1027, segment type 2, 6 and 7, and 1031 in
        // appendDividedBundles.
        measurement_data.setIndexId(DataTypeUtil.getIndexCode(measurementIds.get(measurementIndex)));

        // A missing start or end date falls back to the string "0", which is passed to the setter
        // like any other value. A false result from setStartDate or setEndDate ends the call with
        // null.
        String startDate = "0";
        if (userBundle.getString("startDate") != null) {
            startDate = userBundle.getString("startDate");
        }
        boolean startDateResult = measurement_data.setStartDate(startDate);
        // This and the following null returns happen before measurementIndex is incremented, so
        // the next call retries the same measurement.
        if (!startDateResult) {
            DebugLog.logError(TAG, "getNextLibraryBundle() failed set start date");
            return null;
        }
        String endDate = "0";
        if (userBundle.getString("endDate") != null) {
            endDate = userBundle.getString("endDate");
        }
        boolean endDateResult = measurement_data.setEndDate(endDate);
        if (!endDateResult) {
            DebugLog.logError(TAG, "getNextLibraryBundle() failed set end date");
            return null;
        }

        // Bundle.getInt gives 0 when sequenceNo is absent.
        measurement_data.setSequenceNo(userBundle.getInt("sequenceNo"));

        Bundle info = userBundle.getBundle(measurementIds.get(measurementIndex));
        // Exponent and unit must both be present. A missing measurement value is tolerated: it
        // becomes Integer.MIN_VALUE on the normal path and 0 for index IDs 1025 to 1027.
        if (!info.containsKey("exponent") || !info.containsKey("unit")) {
            DebugLog.logError(TAG, "getNextLibraryBundle() key is not exist in measure info. "
                    + "user list id=" + userIds.get(userIndex) + ", measure list id=" + measurementIds.get(measurementIndex));
            return null;
        }
        long measurementValue;
        // For index IDs 1025-1027 the value is derived from the start date and the raw measurement.
        if (measurement_data.getIndexId() == 1025 ||
                measurement_data.getIndexId() == 1026 ||
                measurement_data.getIndexId() == 1027) {
            // The seconds difference between the record's UTC start date and the raw value
            // replaces the raw value, which is only logged.
            measurementValue = DateUtil.getSecondsDifference(measurement_data.getStartDateUtc(), info.getLong("measurement"));
            DebugLog.logDebug(TAG, "/IndexId()=" + measurement_data.getIndexId() + " /RawMeasurementValue=" + info.getLong("measurement") + " /startDateUtc = "+ measurement_data.getStartDateUtc() + " /measurementValue=" + measurementValue);
        } else {
            measurementValue = info.getLong("measurement", Integer.MIN_VALUE);
        }
        // Once an arrhythmia result of 1 has been seen, the confirmation value is sent as 0.
        int indexCode = DataTypeUtil.getIndexCode(measurementIds.get(measurementIndex));
        // For segment type 2, state 1 marks the part whose ordinalNo equals totalNo (for example 3
        // of 3) and 100 marks every other part. Both values read 0 when absent, so a user bundle
        // without them gets 1.
        if (DataTypeUtil.getSegmentType(indexCode) == 2) {
            measurement_data.setSegmentState(userBundle.getInt("totalNo") == userBundle.getInt("ordinalNo") ? 1 : 100);
        }
        // The override depends on visiting order. An index-7 value becomes 0 only if an index-6
        // value of 1 was read by an earlier call, and that order follows the keySet iteration of
        // the bundles.
        if (indexCode == 6) {
            DebugLog.logVerbose(TAG, "indexId=" +indexCode + "/measurementValue=" + measurementValue);
            if (measurementValue == 1) {
                arrhythmiaDetected = true;
            }
        } else if (indexCode == 7) {
            if (arrhythmiaDetected) {
                DebugLog.logVerbose(TAG, "isDetectArrhythmia is " + arrhythmiaDetected + "/IndexCode=" + indexCode);
                measurementValue = 0;
            }
        }
        // The exponent and unit set here are copied onto every split record built from metaData.
        measurement_data.setMeasurementValue(measurementValue);
        measurement_data.setExponent(info.getInt("exponent"));
        measurement_data.setUnit(info.getInt("unit"));

        // The main record is added before splitting. The sleep branch of appendDividedBundles
        // later overwrites its value through the same reference, so the first list element can
        // change after this line.
        measurementBundles.add(measurement_data);

        // metaData is optional. When it is present, any NullPointerException or
        // ArrayIndexOutOfBoundsException while splitting discards the whole result, main record
        // included, and the call returns null.
        ArrayList<Bundle> measureInfos = (ArrayList<Bundle>) info.getSerializable("metaData");
        if (measureInfos != null) {
            try {
                appendDividedBundles(measureInfos, measurementBundles, measurement_data);
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                measurementBundles = null;
            }
        }

        // The cursor advances even when the catch above set the result to null, so a failed split
        // is not retried.
        ++measurementIndex;
        return measurementBundles;
    }

    /**
     * @brief まだ取得が可能なデータがあるか
     * Still available data
     * @return true if more data remains
     */
    public boolean hasNextLibraryBundle() {
        // Works on a copy of userIndex and reads no bundles, so it only predicts the position.
        // With two users and three measurements for the first, measurementIndex is 3 after three
        // calls, uIdx becomes 1 and the answer is true. Once the second user is used up, uIdx
        // becomes 2 and the answer is false. A true result does not check that the next user's
        // bundle or keys exist.
        int uIdx = userIndex;
        if (measurementIndex > measurementIds.size() - 1) {
            ++uIdx;
        }
        if (uIdx > userIds.size() - 1) {
            DebugLog.logVerbose(TAG, "hasNextLibraryBundle() reached end");
            return false;
        }
        return true;
    }

    /**
     * Counts five minutes for each detail triple whose third field is "0", whatever its second
     * field says. For "[[0,5,0],[5,5,3],[10,5,0]]", the outer double brackets become single ones,
     * and splitting on "],[" gives "[0,5,0", "5,5,3" and "10,5,0]". After brackets are stripped,
     * two triples end in 0, so the result is 10. An empty string returns 0, and a triple with
     * fewer than three fields throws ArrayIndexOutOfBoundsException, rethrown with a new message.
     */
    private int calcSleepMinutes(String dbStringData) throws ArrayIndexOutOfBoundsException {
        try {
            if (dbStringData.isEmpty()) {
                return 0;
            }
            // To string array
            String tmp = dbStringData.replaceFirst("\\[\\[", "\\[");
            tmp = tmp.replaceFirst("\\]\\]","\\]" );
            String[] strArray = tmp.split("\\],\\[");

            int count = 0;
            for (String element : strArray) {
                String subElement = element.replaceFirst("\\[", "" );
                String[] subArray = subElement.replaceFirst("\\]", "").split(",");

                if (subArray[2].equals("0")) {
                    count += 5;
                }
            }

            return count;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException("getDivDbDataValue() ArrayIndexOutOfBoundsException "+ e.getMessage());
       }
    }

    /**
     * Builds split records from each metaData bundle and appends them after the main record. A
     * bundle needs a non-empty offsetStartDate and a positive dividedInterval, or it is skipped.
     * Each non-null entry of its dividedData list yields one record that copies the shared fields
     * from measureData. Each record carries its own start time, interval and value, plus a details
     * string of [timeOffset,timeLength,detailMeasurement] triples.
     */
    private void appendDividedBundles(
            ArrayList<Bundle> measureInfoList,
            ArrayList<MeasurementBundle> measureBundles,
            MeasurementBundle measureData
    ) throws NullPointerException, ArrayIndexOutOfBoundsException {
        try {
            for (Bundle measurement : measureInfoList) {
                if (measurement == null) {
                    continue;
                }

                {
                    String offsetStartDate = measurement.getString("offsetStartDate");
                    if (TextUtils.isEmpty(offsetStartDate)) {
                        DebugLog.logError(TAG, "parseLibBundleMetaData() offsetStartDate is not exist in measure info.");
                        continue;
                    }

                    // getInt returns 0 for a missing key, so an absent interval is caught by the
                    // check below.
                    int dividedFoundInterval = measurement.getInt("dividedInterval");
                    {
                        if (dividedFoundInterval <=0 ) {
                            DebugLog.logError(TAG, "parseLibBundleMetaData() dividedInterval is not exist in measure info.");
                            continue;
                        }
                    }

                    int calcInterval = dividedFoundInterval;

                    // dividedData must be present: a null list throws NullPointerException in the
                    // loop header, which the outer catch rethrows.
                    ArrayList<Bundle> dividedDetailsList = (ArrayList<Bundle>)measurement.getSerializable("dividedData");

                    // The loop index i is also the slot number that offsets the start time, so a
                    // skipped null entry still uses up its slot.
                    for (int i = 0; i < dividedDetailsList.size(); i++) {
                        Bundle divideInfo = dividedDetailsList.get(i);
                        if (divideInfo == null) {
                            continue;
                        }

                        MeasurementBundle dividedMeasureData = new MeasurementBundle();
                        dividedMeasureData.setCommunicationTime(measureData.getCommunicationTime());
                        dividedMeasureData.setSerialId(measureData.getSerialId());
                        dividedMeasureData.setTimezone(measureData.getTimezone());
                        dividedMeasureData.setUserId(measureData.getUserId());
                        dividedMeasureData.setStartDateUtc(measureData.getStartDateUtc());
                        dividedMeasureData.setEndTime(measureData.getEndTime());
                        dividedMeasureData.setEndDateUtc(measureData.getEndDateUtc());
                        dividedMeasureData.setMeasureDate(measureData.getMeasureDate());
                        dividedMeasureData.setSequenceNo(measureData.getSequenceNo());
                        dividedMeasureData.setIndexId(measureData.getIndexId());
                        dividedMeasureData.setExponent(measureData.getExponent());
                        dividedMeasureData.setUnit(measureData.getUnit());

                        {
                            dividedMeasureData.setCommunicationTime(measureData.getCommunicationTime());
                            dividedMeasureData.setDeviceType(measureData.getDeviceType());
                        }

                        {
                            int segmentType = DataTypeUtil.getSegmentType(measureData.getIndexId());
                            Calendar dividedStartTime;
                            if (segmentType == 2) {
                                dividedStartTime = DateUtil.parseCalendarInTimeZone(offsetStartDate, dividedMeasureData.getTimezone());
                            } else {
                                dividedStartTime = DateUtil.parseCalendarInTimeZone(offsetStartDate, dividedMeasureData.getTimezone());
                            }
                            // An unparsable offsetStartDate stops every entry of this metaData
                            // bundle, because the break leaves the dividedData loop; the next
                            // metaData bundle is still tried.
                            if (dividedStartTime == null) {
                                DebugLog.logError(TAG, "parseLibBundleMetaData() startDate is not date");
                                break;
                            }
                            // Entry i starts interval × i minutes after offsetStartDate: with an
                            // interval of 15, entry 4 starts 60 minutes later. The Calendar is
                            // parsed fresh for each entry, so the additions do not accumulate.
                            dividedStartTime.add(Calendar.MINUTE, calcInterval * i);
                            dividedMeasureData.setStartTime(DateUtil.getTimeInMillisTruncated(dividedStartTime));

                            dividedMeasureData.setDividedInterval(calcInterval);

                            // The long representMeasurement is narrowed to int before it is
                            // stored.
                            dividedMeasureData.setMeasurementValue((int) divideInfo.getLong("representMeasurement"));

                            StringBuilder details = new StringBuilder();
                            details.append("[");

                            ArrayList<Bundle> divedDetalied = (ArrayList<Bundle>)divideInfo.getSerializable("dividedDetails");

                            // Without dividedDetails the entry is dropped, because continue skips
                            // setDetails and the add below.
                            if (divedDetalied == null) {
                                continue;
                            }

                            // Sleep data: keep at most one detail per 5-minute slot within the sleep span
                            if (measureData.getIndexId() == 1031) {
                                // The sleep span runs from this entry's start time to the end time
                                // copied from measureData, in whole minutes. A span of a day or
                                // more is capped at 1435, so the last kept slot is 1435 / 5 = 287,
                                // the final one the 288-slot scan reaches.
                                long sleepTimeMinutes = (dividedMeasureData.getEndTime() - dividedMeasureData.getStartTime()) / 60000L;
                                DebugLog.logDebug(TAG, "parseLibBundleMetaData /sleepTimeMinutes=" +sleepTimeMinutes);

                                if (sleepTimeMinutes >= 1440) {
                                    sleepTimeMinutes = 1435;
                                }
                                long endOffset = sleepTimeMinutes;
                                DebugLog.logDebug(TAG, "parseLibBundleMetaData /endOffset()=" + endOffset);

                                Map<Integer, String> sleepBodyMovementDataMap = new HashMap<Integer, String>();

                                for (Bundle dividedDetail : divedDetalied) {
                                    if (dividedDetail == null) {
                                        continue;
                                    }
                                    // Extract divided data
                                    String tmpData = String.format(
                                            Locale.US, "[%d,%d,%d]", dividedDetail.getInt("timeOffset"), dividedDetail.getInt("timeLength"), (int)dividedDetail.getLong("detailMeasurement"));

                                    // Details are grouped by 5-minute slot: timeOffset 12 and 14
                                    // both map to slot 2, and the later one replaces the earlier.
                                    // With a 480-minute span, endOffset / 5 is 96, so offsets up
                                    // to 484 are kept and 485 onward are dropped.
                                    int mapKey = dividedDetail.getInt("timeOffset") / 5;
                                    if (mapKey > (endOffset / 5)) {
                                        continue;
                                    }
                                    DebugLog.logDebug(TAG, "sleepBodyMovementDataMap.put mapkey/textData=" + mapKey + "/" + tmpData);
                                    sleepBodyMovementDataMap.put(mapKey, tmpData);
                                }
                                DebugLog.logDebug(TAG, "parseLibBundleMetaData /sleepBodyMovementDataMap.size()=" + sleepBodyMovementDataMap.size());
                                int appendDataCount = 0;
                                // Emits slots in ascending order, so the details end up sorted by
                                // offset. The loop stops early once every map entry has been
                                // written, and negative slot keys are never reached.
                                for (int idx = 0; idx < samplesPerDay; idx++) {
                                    String dataValue = sleepBodyMovementDataMap.get(idx);
                                    if (dataValue == null || dataValue.isEmpty()) continue;
                                    if (appendDataCount > 0) {
                                        details.append(",");
                                    }
                                    details.append(dataValue);
                                    DebugLog.logDebug(TAG, "parseLibBundleMetaData /metaText.append(dataValue)=" + dataValue);
                                    appendDataCount++;
                                    DebugLog.logDebug(TAG, "parseLibBundleMetaData /appendDataCount=" + appendDataCount);
                                    if (appendDataCount == sleepBodyMovementDataMap.size()) {
                                        break;
                                    }
                                }

                                details.append("]");

                                // 睡眠時間データ Sleep time from the details
                                long sleepTime = calcSleepMinutes(appendDataCount > 0 ? details.toString() : "");
                                measureData.setMeasurementValue(sleepTime);
                                dividedMeasureData.setMeasurementValue(sleepTime);

                            } else {
                                // Non-sleep details keep their input order, with no slot filtering
                                // or deduplication; an empty or all-null list still yields "[]".
                                int detailCount = 0;
                                for (Bundle dividedDetail : divedDetalied) {
                                    if (dividedDetail == null) {
                                        continue;
                                    }

                                    // 分割データの抽出
                                    // Division data extraction

                                    if (detailCount > 0) {
                                        details.append(",");
                                    }
                                    details.append(String.format(
                                            Locale.US, "[%d,%d,%d]", dividedDetail.getInt("timeOffset"), dividedDetail.getInt("timeLength"), (int)dividedDetail.getLong("detailMeasurement")));
                                    detailCount++;
                                }
                                details.append("]");
                            }
                            dividedMeasureData.setDetails(details.toString());
                            measureBundles.add(dividedMeasureData);

                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            // Rethrown so getNextLibraryBundle turns it into a null result.
            DebugLog.logError(TAG, "parseLibBundleMetaData() NullPointerException:" + e.getMessage());
            throw new NullPointerException("parseLibBundleMetaData() NullPointerException:" + e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException("getDivDbDataValue() ArrayIndexOutOfBoundsException "+ e.getMessage());
        }
    }

    /**
     * Returns 0 when the cursor points at a measurement, 1 when every user has been visited, and 2
     * when the next user's bundle or measurement keys are missing. The position changes only once
     * measurementIndex has passed the end of the current list. The list is emptied before the end
     * check, so after the end every later call returns 1 again, and after a 2 the next call moves
     * on to the following user.
     */
    private int advanceToNextMeasurement() {
        if (measurementIndex > measurementIds.size() - 1) {
            measurementIndex = 0;
            ++userIndex;
            measurementIds = new ArrayList<String>();
            if (userIndex > userIds.size() - 1) {
                return 1;
            }
            userBundle = bundle.getBundle(userIds.get(userIndex));
            if (userBundle == null) {
                DebugLog.logError(TAG, "checkAndUpdateLibraryBundlePosition() user info is not exist."
                        + "user list id=" + userIds.get(userIndex));
                return 2;
            }
            for (String key : userBundle.keySet()) {
                if (!key.equals("startDate")
                        && !key.equals("endDate")
                        && !key.equals("sequenceNo")
                        && !key.equals("totalNo")
                        && !key.equals("ordinalNo")) {
                    measurementIds.add(key);
                }
            }
            if (measurementIds.size() <= 0) {
                DebugLog.logError(TAG, "checkAndUpdateLibraryBundlePosition() measurement list is not exist."
                        + "user list id=" + userIds.get(userIndex));
                return 2;
            }
        }

        return 0;
    }
}
