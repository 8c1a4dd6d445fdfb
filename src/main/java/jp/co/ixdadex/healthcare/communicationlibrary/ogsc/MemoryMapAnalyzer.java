/*
 * Decodes and rewrites a device's raw memory image by following a memory-map description stored in
 * Bundles. It turns byte ranges into measurements, dates, per-user settings and ring-buffer
 * pointers, and writes settings and cleared counters back. Measurement, date and setting reads all
 * go through decomposeValue, which picks a value source (a condition, a literal, a variable or a
 * bit field cut by extractBits) and then applies arithmetic and lookup-table conversion; setValue
 * encodes values back into fields. The formatVersion field switches the Bundle vocabulary between
 * a version-1 layout and a later one. setDeviceMap must install a Bundle holding "memory_map"
 * first, because the pointer, validation and write methods return -1, false or an error BaseValue
 * when getMemoryMap yields null.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.nfc.FormatException;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import ble.ieee.BaseValue;
import ble.ieee.BundleFormatter;
import ble.ieee.ByteUtils;
import ble.ieee.DebugLog.LogKind;
import logging.AppLogger;
import app.pattern.ValueFactory;
import app.settings.UnitConverter;

public final class MemoryMapAnalyzer {
    /**
     * Device description installed by setDeviceMap. getMemoryMap reads its "memory_map" child,
     * which holds the values the pointer, validation and write methods use: block sizes, offsets
     * and bit layouts, all stored as text.
     */
    private Bundle deviceMap = new Bundle();
    /**
     * Per-user decomposition maps keyed "user0", "user1" and onward. decodeAllUsers walks these
     * keys in order until one is missing and hands each map to buildSettingValues.
     */
    Bundle userDecompositionInfo = new Bundle();
    /**
     * Per-user setting item maps keyed "user" plus the user index. writeDeviceSettings looks up
     * each setting item here, trying the lower-case key first and then the upper-case key, to
     * learn where and how to write it.
     */
    Bundle userMaps = new Bundle();
    /**
     * Entries keyed "vitalDataIndex1", "vitalDataIndex2" and onward. An entry whose userID is not
     * -1 belongs directly to a user; any other entry points through dependentID to the index it
     * depends on. The scans stop at the first missing number, so the numbering must stay
     * contiguous.
     */
    Bundle vitalDataIndexMap = new Bundle();
    /**
     * Device-wide options. "byteOrder" set to 1 reverses multi-byte fields before they are read or
     * written; it defaults to 0. "ignoreCheckSumBlocks" lists the block numbers that
     * validateIndexData may skip while they are unwritten.
     */
    Bundle settings = new Bundle();
    /**
     * Header bytes read by verifyBlockChecksum, which XORs entries 7 to 10, so the array must keep
     * at least eleven entries.
     */
    byte[] headerBytes = new byte[14];
    /**
     * Selects the Bundle vocabulary. A value of 1 means the version-1 keys: dataType, index,
     * function with calculate0..N, and convert on the item. Any other value means the later keys:
     * valueType, exponent, an ordered calculate list, literal, variable, signed, and convert on
     * the decomposition itself.
     */
    int formatVersion = 1;
    /**
     * Named integers that decomposeValue reads through a "variable" key. While a repeat is
     * running, buildVitalData and buildDividedDetails store the current repeat index here under
     * the map's countKey.
     */
    private Bundle variables = new Bundle();
    /**
     * Number of parity mismatches found by checkParity. It only grows during validateIndexData and
     * only the constructor resets it, so it accumulates across calls.
     */
    int parityErrorCount = 0;
    /**
     * Hex text of the unsend-pointer area, captured by validateIndexData whenever parityErrorCount
     * is above zero.
     */
    String unsendData = "";

    /**
     * Resets the parity counter and the captured unsend text. The Bundles start empty from their
     * initializers, so nothing decodes until setDeviceMap and the package fields have been filled.
     */
    protected MemoryMapAnalyzer() {
        LogKind kind = LogKind.START;
        this.parityErrorCount = 0;
        this.unsendData = "";
    }

    /**
     * Checks that byteData splits into numOfChecksums equal sub-blocks, and that in each one the
     * byte before the last equals the 8-bit wrapping sum of every byte before it. The last byte is
     * not part of this sum; verifyBlockChecksum checks it. For a five-byte block 01 02 03 06 xx,
     * the sum 1+2+3 = 6 matches byte 3, so the block passes. Returns false on null data, on a
     * length not divisible by the count, on sub-blocks shorter than three bytes, and at the first
     * mismatching sub-block.
     */
    protected static boolean verifyChecksums(byte[] byteData, int numOfChecksums) {
        LogKind kind = LogKind.START;
        if (byteData != null) {
            if (byteData.length % numOfChecksums == 0) {
                int subBlockSize = byteData.length / numOfChecksums;
                if (subBlockSize < 3) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"subBlockSize error."});
                    return false;
                }
                byte[] tmpBytes = new byte[subBlockSize];
                boolean allMatch = true;

                for(int i = 0; i < numOfChecksums; ++i) {
                    System.arraycopy(byteData, i * subBlockSize, tmpBytes, 0, subBlockSize);
                    byte sumValue = 0;
                    byte checkSum = tmpBytes[subBlockSize - 2];

                    for(int j = 0; j < subBlockSize - 2; ++j) {
                        // The sum wraps modulo 256, so F0 plus 20 gives 10. The checksum byte is
                        // held in the same signed byte form, so comparing the two bytes compares
                        // their exact bit patterns.
                        sumValue =  (byte)(sumValue + (tmpBytes[j] & 0xFF));
                    }

                    if (checkSum != sumValue) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{byteData, "/", numOfChecksums, " : checkSum[", i, "] = ", checkSum, " != ", sumValue});
                        allMatch = false;
                        // The first failing sub-block ends the loop, and the log names its index
                        // i.
                        break;
                    }
                }
                kind = LogKind.START;
                return allMatch;
            }
        }

        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data error."});
        return false;

    }

    /**
     * Device-wide default byte order taken from settings. It is used whenever a decomposition map
     * has no byteOrder of its own. A value of 1 makes readers reverse multi-byte fields so the
     * stored first byte becomes the least significant; any other value keeps the first byte most
     * significant.
     */
    private int getByteOrder() {
        LogKind kind = LogKind.START;
        return this.settings.getInt("byteOrder", 0);
    }

    /**
     * Counts how many consecutive indexes, starting at 1, have a numeric entry for the key
     * pattern, which must contain one %d. With entries for 1, 2 and 3 but none for 4, it returns
     * 3. A gap ends the count. The result is 0 when there is no memory map or no entry for index
     * 1.
     */
    private int countIndexEntries(String key) {
        LogKind kind = LogKind.START;
        int index = 1;

        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap==null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
            return 0;
        }

        for(;; ++index) {
            // getIntValue yields -1 both for a missing key and for a non-numeric one, so either
            // case ends the scan. A stored value of -1 ends it too.
            int val = getIntValue(memoryMap, String.format(Locale.US, key, (long)index), -1);
            if (val ==-1) {
                kind = LogKind.START;
                break;
            }
        }
        return index-1;
    }

    /**
     * Builds a Bundle holding measurement, exponent and unit from one measurement description. The
     * value comes from the nested "value" map, either as a number or, for date-typed items, as the
     * fourteen digits yyyyMMddHHmmss read as one long. Returns null when the description is null,
     * numeric decoding throws, or the unit text is not hexadecimal. A missing value map only
     * leaves out the measurement key.
     */
    private Bundle buildMeasurementValue(Bundle measurementValueMap, byte[] byteData) {
        LogKind kind = LogKind.START;
        long measurement = 0;
        Bundle measurementValue = new Bundle();
        int dataType;

        if (measurementValueMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "measurementValueMap is null.");
            return null;
        } else {
            Bundle valueMap = measurementValueMap.getBundle("value");
            if (valueMap != null) {
                // In later formats, valueType 0 means a plain number and any other valueType means
                // a date. The type 4 passed below has no sign effect here, because the later
                // format takes signedness from the map's own "signed" entry.
                if (1 != formatVersion) {
                    dataType = measurementValueMap.getInt("valueType", 0);
                    boolean decodeNeeded = (dataType == 0);
                    if (!decodeNeeded) {
                        Date date = readDate(valueMap, byteData);
                        if (date != null) {
                            // A date that fails readDate's range checks leaves measurement at 0
                            // instead of failing the whole call.
                            measurement = Long.parseLong(formatDate(date));
                        }
                    } else {
                        try {
                            measurement = getValueOfType(valueMap, byteData, 4);
                        } catch (Exception e) {
                            AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                            return null;
                        }
                    }
                } else {
                    // In version 1, dataType 10 marks a date. Other dataTypes go to
                    // getValueOfType, where 0, 2, 4 and 6 decode as signed and the rest as
                    // unsigned; the default 4 is signed.
                    dataType = measurementValueMap.getInt("dataType", 4);
                    boolean decodeNeeded = (10 == dataType);
                    if (!decodeNeeded) {
                        try {
                            measurement = getValueOfType(valueMap, byteData, dataType);
                        } catch (Exception e) {
                            AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                            return null;
                        }
                    } else {
                        Date date = this.readDate(valueMap, byteData);
                        if (date != null) {
                            measurement = Long.parseLong(formatDate(date));
                        }
                    }

                    // Version-1 lookup table. The decimal text of the decoded value is the key and
                    // the mapped text replaces the value, so a table mapping "1" to "100" turns 1
                    // into 100. Values not in the table pass through unchanged. Later formats
                    // apply their convert table inside decomposeValue instead.
                    Bundle convertMap = measurementValueMap.getBundle("convert");
                    if (convertMap != null) {
                        String converted = convertMap.getString(String.valueOf(measurement));
                        if (converted != null) {
                            measurement = Long.parseLong(converted);
                        }
                    }
                }

                measurementValue.putLong("measurement", measurement);
            }

            // Both formats take the exponent from the "index" key. The unit is hexadecimal text,
            // so "0A" becomes 10, and the default "0000" gives unit 0.
            int index = measurementValueMap.getInt("index", 0);
            String unitText = measurementValueMap.getString("unit", "0000");

            int unit;
            try {
                unit = Integer.parseInt(unitText, 16);
            } catch (NumberFormatException e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                return null;
            }

            measurementValue.putInt("exponent", index);
            measurementValue.putInt("unit", unit);
            return measurementValue;
        }
    }

    /**
     * Decodes one detail entry (time offset, time length and measurement) at startAddress. The
     * offset comes straight from timeOffset, or else from timeSlot, counted in minutes from
     * midnight. timeSlot is shifted back by gap, the start time in minutes from midnight, and
     * wrapped into 0..1439. Returns null on any missing map, decoding error, or negative offset or
     * length.
     */
    private Bundle buildDividedDetail(Bundle dividedDetailMap, byte[] byteData, int startAddress, int gap) {
        LogKind kind = LogKind.START;
        if (dividedDetailMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedDetailMap is null.");
            return null;
        } else {
            Bundle timeOffsetMap = dividedDetailMap.getBundle("timeOffset");
            Bundle timeSlotMap = dividedDetailMap.getBundle("timeSlot");
            Bundle timeLengthMap = dividedDetailMap.getBundle("timeLength");
            int timeLength;
            int timeOffset;

            try {
                if (timeOffsetMap != null) {
                    timeOffset = (int)this.decomposeValue(timeOffsetMap, byteData, startAddress, -1);
                } else {
                    if (timeSlotMap == null) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "timeOffsetMap/timeSlotMap is null.");
                        return null;
                    }

                    // the time slot is counted from the start of the day; shift it by the start time
                    timeOffset = ((int)this.decomposeValue(timeSlotMap, byteData, startAddress, -1) + 1440 - gap) % 1440;
                }

                // A time length is required: a null timeLengthMap makes decomposeValue throw, and
                // the catch below turns that into a null result.
                timeLength = (int)this.decomposeValue(timeLengthMap, byteData, startAddress, -1);
                if (timeOffset < 0 || timeLength < 0) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "timeOffset = " + timeOffset + ", timeLength = " + timeLength);
                    return null;
                }
            } catch (Exception e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                return null;
            }

            Bundle detailMeasurementMap = dividedDetailMap.getBundle("detailMeasurement");
            long detailMeasurement = 0;
            if (detailMeasurementMap == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "detailMeasurementMap is null.");
                return null;
            } else {
                try {
                    detailMeasurement = this.decomposeValue(detailMeasurementMap, byteData, startAddress, -1);
                } catch (Exception e) {
                    AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                    return null;
                }

                Bundle dividedDetail = new Bundle();
                dividedDetail.putInt("timeOffset", timeOffset);
                dividedDetail.putInt("timeLength", timeLength);
                // The measurement is narrowed to int and then widened back, so only its low 32
                // bits survive, sign-extended. buildDividedData sums these values when sumFlag is
                // 1.
                dividedDetail.putLong("detailMeasurement", (long)((int)detailMeasurement));
                return dividedDetail;
            }
        }
    }

    /**
     * Builds the decoded data for one index. When childWrittenIndexMap is given, it starts from a
     * copy of that earlier entry, so fields already present stay unless they are overwritten.
     * Version 1 merges the full measurement, exponent and unit Bundle. Later formats add
     * measurement, the repeated measurements array, and an exponent and unit only when the earlier
     * entry lacks them. When a start date string is given, meta-data entries described under
     * "metaData" are built and appended after any earlier ones.
     */
    private Bundle buildIndexData(Bundle indexMap, byte[] byteData, String metaDateString, Bundle childWrittenIndexMap) {
        LogKind kind = LogKind.START;
        if (indexMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "indexMap is null.");
            return null;
        } else {
            Bundle indexData;
            if (childWrittenIndexMap != null) {
                // Bundle.clone is shallow, so the nested Bundles and lists in the result are
                // shared with childWrittenIndexMap.
                indexData = (Bundle)childWrittenIndexMap.clone();
            } else {
                indexData = new Bundle();
            }

            if (1 == this.formatVersion) {
                Bundle measurementValue = this.buildMeasurementValue(indexMap, byteData);
                if (measurementValue == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "measurementValue is null.");
                    return null;
                }

                indexData.putAll(measurementValue);
            } else {
                Bundle measurementMap = indexMap.getBundle("measurement");
                if (measurementMap != null) {
                    Bundle measurement = this.buildMeasurementValue(measurementMap, byteData);
                    // In later formats a failed measurement decode is tolerated and just leaves
                    // out the key, unlike version 1 above, where it fails the whole index.
                    if (measurement != null) {
                        indexData.putLong("measurement", measurement.getLong("measurement", 0L));
                    }
                }

                Bundle measurementsMap = indexMap.getBundle("measurements");
                if (measurementsMap != null) {
                    long[] measurements = this.buildMeasurements(measurementsMap, byteData);
                    if (measurements != null && measurements.length > 0) {
                        indexData.putLongArray("measurements", measurements);
                    }
                }

                // Values carried over from the earlier entry take precedence over the map's
                // defaults, so a re-decode keeps an exponent or unit that was already recorded.
                if (childWrittenIndexMap == null || !childWrittenIndexMap.containsKey("exponent")) {
                    indexData.putInt("exponent", indexMap.getInt("exponent", 0));
                }

                if (childWrittenIndexMap == null || !childWrittenIndexMap.containsKey("unit")) {
                    String unitString;
                    // The unit may be literal hex text, or a decomposition map whose decoded value
                    // is looked up in its convert table. An absent unit, or one of any other type,
                    // falls back to "0000".
                    if (indexMap.containsKey("unit")) {
                        Object unitObj = indexMap.get("unit");
                        if (unitObj instanceof String) {
                            unitString = (String)unitObj;
                        } else if (unitObj instanceof Bundle) {
                            try {
                                unitString = this.decodeStringValue((Bundle)unitObj, byteData);
                            } catch (Exception e) {
                                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                                return null;
                            }
                        } else {
                            unitString = "0000";
                        }
                    } else {
                        unitString = "0000";
                    }

                    int unit;
                    try {
                        // decodeStringValue returns null when the value has no convert entry, and
                        // that case becomes unit 0 rather than an error.
                        if (unitString != null) {
                            unit = Integer.parseInt(unitString, 16);
                        } else {
                            unit = 0;
                        }
                    } catch (NumberFormatException e) {
                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                        return null;
                    }

                    indexData.putInt("unit", unit);
                }
            }

            // metaDateString is the vital-data start date. Without it, meta data are skipped
            // entirely, because buildVitalData may need it as its time base.
            if (metaDateString != null) {
                ArrayList indexMeatDataMapArray = indexMap.getParcelableArrayList("metaData");
                if (indexMeatDataMapArray != null) {
                    ArrayList<Bundle> childWrittenIndexMetaDataArray = null;
                    if (childWrittenIndexMap != null) {
                        childWrittenIndexMetaDataArray = childWrittenIndexMap.getParcelableArrayList("metaData");
                    }

                    // The earlier entry's metaData list, if any, is copied, and the new entries
                    // are appended after it.
                    ArrayList<Bundle> metaDataArray = this.buildMetaDataArray(indexMeatDataMapArray, byteData, metaDateString, childWrittenIndexMetaDataArray);
                    if (metaDataArray == null) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "metaDataArray is null.");
                        return null;
                    }

                    indexData.putParcelableArrayList("metaData", metaDataArray);
                }
            }

            return indexData;
        }
    }

    /**
     * Central decoder that turns one decomposition map into a long. It picks the source in this
     * order: an "if" condition; then, in later formats only, a "literal" or a "variable" from the
     * variables Bundle; otherwise a bit field at addressOffset + startAddress in byteData. The
     * value then runs through the version-1 "function" steps or the later "calculate" list, and in
     * later formats through the "convert" table. calcSigned matters only in version 1, where 1
     * means sign-extend. Every failure is rethrown as a plain Exception carrying a short tag.
     */
    private long decomposeValue(Bundle decompositionInfo, byte[] byteData, int startAddress, int calcSigned) throws Exception {
        LogKind kind = LogKind.START;
        long value;
        if (decompositionInfo == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "decompositionInfo is null.");
            throw new Exception("decompositionInfoException");
        }

        // Both operands and the chosen branch are decoded with startAddress 0 and calcSigned 0.
        // Conditions inside a repeated block therefore read absolute addresses, not the repeat's
        // shifted ones.
        Bundle ifMap = decompositionInfo.getBundle("if");
        if (ifMap != null) {
            try {
                long valLeft = this.decomposeValue(ifMap.getBundle("leftValue"), byteData, 0, 0);
                long valRight = this.decomposeValue(ifMap.getBundle("rightValue"), byteData, 0, 0);
                String operationStr = ifMap.getString("relationalOperation", null);
                if (operationStr == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "operationStr is null.");
                    throw new Exception("relationalOperationInfoException");
                }

                Boolean result;
                if (operationStr.equals("==")) {
                    result = valLeft == valRight;
                } else if (operationStr.equals("!=")) {
                    result = valLeft != valRight;
                } else if (operationStr.equals("<")) {
                    result = valLeft < valRight;
                } else if (operationStr.equals("<=")) {
                    result = valLeft <= valRight;
                } else if (operationStr.equals(">")) {
                    result = valLeft > valRight;
                } else {
                    if (!operationStr.equals(">=")) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "relationalOperation is outside the definition");
                        throw new Exception("relationalOperationInfoException");
                    }

                    result = valLeft >= valRight;
                }

                // The branch is itself a decomposition map, so branches can nest further
                // conditions, literals or fields. A missing branch map throws, and that exception
                // is not the NumberFormatException caught below.
                value = this.decomposeValue(result ? ifMap.getBundle("true") : ifMap.getBundle("false"), byteData, 0, 0);
            } catch (NumberFormatException e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                throw new Exception("ifMapException");
            }
        } else if (1 != this.formatVersion && decompositionInfo.containsKey("literal")) {
            try {
                // getRequiredInt throws NumberFormatException only when the key is absent, so this
                // catch covers a literal key that is missing.
                value = getRequiredInt(decompositionInfo, "literal");
            } catch (NumberFormatException e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                throw new Exception("literalException");
            }
        } else if (1 != this.formatVersion && decompositionInfo.containsKey("variable")) {
            String variableKey = decompositionInfo.getString("variable");

            try {
                // A variable that is not set at this moment makes getRequiredInt throw, ending in
                // VariableException. One example is a countKey read outside its repeat loop.
                value = getRequiredInt(this.variables, variableKey);
            } catch (NumberFormatException e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                throw new Exception("VariableException");
            }
        } else {
            // addressOffset is a byte offset relative to startAddress, which repeated blocks
            // advance by their addressStep. bitSize defaults to every bit above startBit, so size
            // 2 with startBit 3 reads 13 bits.
            int currentOffset = decompositionInfo.getInt("addressOffset", 0) + startAddress;
            int byteSize = decompositionInfo.getInt("size", 1);
            byte[] tmpByteData = new byte[byteSize];
            System.arraycopy(byteData, currentOffset, tmpByteData, 0, byteSize);
            int startBit = decompositionInfo.getInt("startBit", 0);
            int bitSize = decompositionInfo.getInt("bitSize", byteSize * 8 - startBit);
            if (currentOffset < 0 || byteSize < 0 || startBit < 0 || bitSize < 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address:", currentOffset, ",size:", byteSize, ",startBit:", startBit, ",bitSize:", bitSize});
                throw new Exception("decompositionInfoException");
            }

            // A byteOrder on the field itself overrides the device default from settings.
            int byteOrder = decompositionInfo.getInt("byteOrder", -1);
            if (byteOrder == -1) {
                byteOrder = this.getByteOrder();
            }

            // Version 1 takes signedness from the caller. Later formats take it from the map's own
            // "signed" entry, so calcSigned is ignored there.
            int sfixedFlag;
            if (1 == this.formatVersion) {
                sfixedFlag = calcSigned;
            } else {
                sfixedFlag = decompositionInfo.getInt("signed", 0);
            }

            try {
                value = extractBits(tmpByteData, startBit, bitSize, sfixedFlag, byteOrder);
            } catch (Exception e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                throw new Exception("getBitDataException");
            }
        }

        // Version-1 arithmetic applies calculate0, calculate1 and onward in order to the decoded
        // value.
        if (1 == this.formatVersion) {
            try {
                Bundle functionMap = decompositionInfo.getBundle("function");
                if (functionMap != null) {
                    value = this.applyFunctionCalculations(functionMap, byteData, value);
                }
            } catch (Exception e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                throw new Exception("functionException");
            }
        } else {
            try {
                ArrayList calculateMaps = decompositionInfo.getParcelableArrayList("calculate");
                if (calculateMaps != null) {
                    value = this.applyCalculations(calculateMaps, byteData, value);
                }
            } catch (Exception e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                throw new Exception("calculateException");
            }
        }

        // Later formats look up the final value by its decimal text in the convert table, for
        // instance mapping 2 to 20. Values with no entry pass through unchanged.
        if (1 != this.formatVersion) {
            Bundle convertMap = decompositionInfo.getBundle("convert");
            if (convertMap != null) {
                String converted = convertMap.getString(String.valueOf(value));
                if (converted != null) {
                    value = Long.parseLong(converted);
                }
            }
        }

        return value;
    }

    /**
     * Turns a string of 0 and 1 characters into lowercase hex, one digit per group of four, so
     * "00101111" becomes "2f". Characters after the last full group are ignored. Any other group
     * returns "", and so does null or empty input. setValue uses this to turn its spliced bit
     * string back into bytes.
     */
    private static String binaryStringToHex(String binString) {
        LogKind kind = LogKind.START;

        String hexString = "";
        if (binString != null) {
            if (0 < binString.length()) {
                hexString = (new String(""));

                for(int i = 0;i < binString.length() / 4;++i) {
                    String bitStr = binString.substring(i * 4, i * 4 + 4);
                    if (bitStr.compareTo("0000") == 0) {
                        hexString = hexString + "0";
                    } else if (bitStr.compareTo("0001") == 0) {
                        hexString = hexString + "1";
                    } else if (bitStr.compareTo("0010") == 0) {
                        hexString = hexString + "2";
                    } else if (bitStr.compareTo("0011") == 0) {
                        hexString = hexString + "3";
                    } else if (bitStr.compareTo("0100") == 0) {
                        hexString = hexString + "4";
                    } else if (bitStr.compareTo("0101") == 0) {
                        hexString = hexString + "5";
                    } else if (bitStr.compareTo("0110") == 0) {
                        hexString = hexString + "6";
                    } else if (bitStr.compareTo("0111") == 0) {
                        hexString = hexString + "7";
                    } else if (bitStr.compareTo("1000") == 0) {
                        hexString = hexString + "8";
                    } else if (bitStr.compareTo("1001") == 0) {
                        hexString = hexString + "9";
                    } else if (bitStr.compareTo("1010") == 0) {
                        hexString = hexString + "a";
                    } else if (bitStr.compareTo("1011") == 0) {
                        hexString = hexString + "b";
                    } else if (bitStr.compareTo("1100") == 0) {
                        hexString = hexString + "c";
                    } else if (bitStr.compareTo("1101") == 0) {
                        hexString = hexString + "d";
                    } else if (bitStr.compareTo("1110") == 0) {
                        hexString = hexString + "e";
                    } else {
                        if (bitStr.compareTo("1111") != 0) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"string error."});
                            // An invalid group discards every digit built so far.
                            return "";
                        }

                        hexString = hexString + "f";
                    }
                }

                kind = LogKind.START;
                return hexString;
            }
        }

        return hexString;
    }

    /**
     * Single-block form of verifyChecksums. The whole array is one block whose byte before the
     * last holds the sum of every earlier byte.
     */
    protected static boolean verifyChecksum(byte[] byteData) {
        return verifyChecksums(byteData, 1);
    }

    /**
     * Decodes a table of repeated values. For each of repeatTimes rows, the block start moves by
     * addressStep bytes, and every value map is decoded relative to it. The result is row-major:
     * with addressStep 4, repeatTimes 3 and two value maps, it holds row0-value0, row0-value1,
     * row1-value0 and so on, six entries read from starts 0, 4 and 8. A missing or non-positive
     * step or count, an empty or missing value list, or any decoding error returns null.
     */
    private long[] buildMeasurements(Bundle measurementsMap, byte[] byteData) {
        LogKind kind = LogKind.START;
        long[] calculated = null;
        if (measurementsMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "measurementsMap is null.");
            return null;
        } else {
            int addressStep = measurementsMap.getInt("addressStep", -1);
            if (addressStep <= 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "can not get addressStep.");
                return null;
            } else {
                int repeatTimes = measurementsMap.getInt("repeatTimes", -1);
                if (repeatTimes <= 0) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "can not get repeatTimes.");
                    return null;
                } else {
                    ArrayList valueMaps = measurementsMap.getParcelableArrayList("value");
                    if (valueMaps != null) {
                        if (valueMaps.size() == 0) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "valueMaps is null.");
                            return null;
                        } else {
                            // The array is sized up front from the list size times repeatTimes, so
                            // the entry order is fixed by the two loops below.
                            calculated = new long[valueMaps.size() * repeatTimes];
                            int calculatedIdx = 0;

                            for(int repeatIdx = 0; repeatIdx < repeatTimes; ++repeatIdx) {
                                int startAddress = addressStep * repeatIdx;
                                Iterator valueIterator = valueMaps.iterator();

                                while(valueIterator.hasNext()) {
                                    Bundle valueMap = (Bundle)valueIterator.next();
                                    if (valueMap == null) {
                                        // A null entry ends its row early, and the slots it would
                                        // have filled stay 0 in the array.
                                        break;
                                    }

                                    try {
                                        // Values are decoded with calcSigned 0, so in version 1
                                        // they are unsigned.
                                        long valueLong = this.decomposeValue(valueMap, byteData, startAddress, 0);
                                        calculated[calculatedIdx] = valueLong;
                                        ++calculatedIdx;
                                    } catch (Exception e) {
                                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                                        return null;
                                    }
                                }
                            }

                            kind = LogKind.START;
                            return calculated;
                        }
                    } else {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "valueMaps is null.");
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Decodes every setting item of one user into entries holding data text, exponent and unit,
     * keyed by the item key in lower case. Numbers come from getValueOfType and date items from
     * readDate as yyyyMMddHHmmss digits; version 1 then applies the item's convert table. Items
     * whose "type" is 0 are written as decimal text and others as lowercase hex, so 255 becomes
     * "255" or "ff". A summary entry under "100f" records whether the items that carry a
     * defaultCheck value still hold it.
     */
    private Bundle buildSettingValues(Bundle decompositionInfo, byte[] byteData) {
        LogKind kind = LogKind.START;
        Bundle result = new Bundle();
        if (decompositionInfo == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "decompositionInfo is null.");
            return null;
        } else if (byteData == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "byteData is null.");
            return null;
        } else {
            // 0: no default check, 1: all checked values are default, 2: some value differs
            int checkStatus = 0;
            Iterator keyIterator = decompositionInfo.keySet().iterator();

            while(keyIterator.hasNext()) {
                String childIdx = (String)keyIterator.next();
                Bundle childWrittenIdxObj = decompositionInfo.getBundle(childIdx);
                if (childWrittenIdxObj == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "settingInfoMap is null.");
                    return null;
                }

                // In later formats dataType stays 4. That has no sign effect there, because
                // decomposeValue reads the item's own "signed" entry instead.
                int dataType = 4;
                boolean decodeNeeded;

                if (1 == formatVersion) {
                    dataType = childWrittenIdxObj.getInt("dataType", 4);

                    // In later formats, valueType 0 means a number and any other value a date.
                    // Version 1 marks dates with dataType 10 instead.
                    decodeNeeded = (10 == dataType);
                } else {
                    decodeNeeded = 0 != childWrittenIdxObj.getInt("valueType", 0);
                }

                Bundle valueObject = childWrittenIdxObj.getBundle("value");
                if (valueObject==null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "valueMap is null.");
                    return null;
                }
                long valueNum = 0;
                if (decodeNeeded) {
                    Date date = readDate(valueObject, byteData);
                    if (date != null) {
                        // An unreadable date leaves 0 instead of failing the whole user.
                        valueNum = Long.parseLong(formatDate(date));
                    }
                }
                else {
                    try {
                        valueNum = getValueOfType(valueObject, byteData, dataType);
                    } catch (Exception e) {
                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                        return null;
                    }
                }

                if (1 == formatVersion) {
                    Bundle convertMap = childWrittenIdxObj.getBundle("convert");
                    if (convertMap != null) {
                        String converted = convertMap.getString(String.valueOf(valueNum));
                        if (converted != null) {
                            valueNum = Long.parseLong(converted);
                        }
                    }
                }

                int exponent = 1 == formatVersion ? childWrittenIdxObj.getInt("index", 0) : childWrittenIdxObj.getInt("exponent", 0);
                String unitS = childWrittenIdxObj.getString("unit", "0000");

                int unit;
                try {
                    unit = Integer.parseInt(unitS, 16);
                } catch (NumberFormatException nf) {
                    AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, nf, new Object[]{nf.getMessage()});
                    return null;
                }

                String data;
                if (childWrittenIdxObj.getInt("type", 0) == 0) {
                    data = String.valueOf(valueNum);
                } else {
                    // A negative value formats as its two's-complement hex, so -1 becomes
                    // "ffffffffffffffff".
                    data = String.format(Locale.US, "%x", valueNum);
                }

                Bundle childWrittenIdx = new Bundle();
                childWrittenIdx.putString("data", data);
                childWrittenIdx.putInt("exponent", exponent);
                childWrittenIdx.putInt("unit", unit);

                long defaultValue;
                // defaultCheck may be stored as any type whose text parses as a long. When it is
                // absent the value is -1, which skips the check for that item.
                if (childWrittenIdxObj.containsKey("defaultCheck")) {
                    defaultValue = Long.parseLong(childWrittenIdxObj.get("defaultCheck").toString());
                } else {
                    defaultValue = -1L;
                }

                // Once any checked item differs, the status stays 2; otherwise each matching
                // checked item sets it to 1. The final status is therefore 0 when nothing was
                // checked, 1 when every checked item matched, and 2 when any differed, regardless
                // of key order.
                if (defaultValue >= 0L && checkStatus != 2) {
                    if (valueNum == defaultValue) {
                        checkStatus = 1;
                    } else {
                        checkStatus = 2;
                    }
                }

                // Keys are stored lower-cased, so lookups that read this result must lower-case as
                // well.
                result.putBundle(childIdx.toLowerCase(), childWrittenIdx);
            }

            // The summary entry has exponent 0 and unit 0, and its data is "0", "1" or "2" from
            // checkStatus. It is added even when no item had a defaultCheck.
            Bundle childWrittenIdx = new Bundle();
            childWrittenIdx.putString("data", String.valueOf(checkStatus));
            childWrittenIdx.putInt("exponent", 0);
            childWrittenIdx.putInt("unit", 0);
            result.putBundle("100f", childWrittenIdx);
            kind = LogKind.START;
            return result;
        }
    }

    /**
     * Expands each hex digit, upper or lower case, into four binary characters, so "A5" becomes
     * "10100101". A non-hex character, null or empty input returns "". setValue relies on the
     * output being four times the input length when it computes where to splice.
     */
    private static String hexToBinaryString(String hexString) {
        LogKind kind = LogKind.START;
        if (hexString != null) {
            if (0 != hexString.length()) {
                StringBuffer bin = new StringBuffer();
                StringBuffer binSub = null;

                for(int i = 0;i < hexString.length();++i) {
                    char hex = hexString.toCharArray()[i];
                    switch(hex) {
                    case '0':
                        binSub = new StringBuffer("0000");
                        break;
                    case '1':
                        binSub = new StringBuffer("0001");
                        break;
                    case '2':
                        binSub = new StringBuffer("0010");
                        break;
                    case '3':
                        binSub = new StringBuffer("0011");
                        break;
                    case '4':
                        binSub = new StringBuffer("0100");
                        break;
                    case '5':
                        binSub = new StringBuffer("0101");
                        break;
                    case '6':
                        binSub = new StringBuffer("0110");
                        break;
                    case '7':
                        binSub = new StringBuffer("0111");
                        break;
                    case '8':
                        binSub = new StringBuffer("1000");
                        break;
                    case '9':
                        binSub = new StringBuffer("1001");
                        break;
                    default:
                        switch(hex) {
                        case 'A':
                        case 'a':
                            binSub = new StringBuffer("1010");
                            break;
                        case 'B':
                        case 'b':
                            binSub = new StringBuffer("1011");
                            break;
                        case 'C':
                        case 'c':
                            binSub = new StringBuffer("1100");
                            break;
                        case 'D':
                        case 'd':
                            binSub = new StringBuffer("1101");
                            break;
                        case 'E':
                        case 'e':
                            binSub = new StringBuffer("1110");
                            break;
                        case 'F':
                        case 'f':
                            binSub = new StringBuffer("1111");
                            break;
                        default:
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"string error."});
                            return "";
                        }
                    }

                    bin.append(binSub);
                }

                kind = LogKind.START;
                return bin.toString();
            }
        }

        return "";
    }

    /**
     * Writes the memory map's clear value for one index into that index's unsend counter field
     * inside reservedData, changing the caller's array in place. The field starts at the byte
     * offset from index_N_num_of_unsend_byte_offset_in_write and spans bit-layout length / 8
     * bytes. The clear value is hexadecimal text. A missing offset or clear value returns the zero
     * result with nothing written. A missing layout, bad hex, or a byte beyond the array returns
     * ValueFactory.create(12).
     */
    private BaseValue writeUnsendBytes(int indexNo, byte[] reservedData) {
        LogKind kind = LogKind.START;
        BaseValue retVal = ValueFactory.create(0);

        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap==null) {
            BaseValue errorVal = ValueFactory.create(15);
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
            return errorVal;
        }

        String key = String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_write", (long)indexNo);
        int address = getIntValue(memoryMap, key, -1);
        if (address>= 0) {
            key = String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", (long)indexNo);
            String bitLayout = memoryMap.getString(key);
            if (bitLayout == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"bitLayout error."});
                return ValueFactory.create(12);
            } else {
                key = String.format(Locale.US, "index_%d_num_of_unsend_clear_value", (long)indexNo);
                String clearValue = memoryMap.getString(key);
                if (clearValue == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"It does not clear because the setting value does not exist"});
                    return retVal;
                } else {
                    long val;
                    try {
                        val = Long.parseLong(clearValue, 16);
                    } catch (NumberFormatException e) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"convert Hex error."});
                        return ValueFactory.create(12);
                    }

                    // Only whole bytes count, so a 12-character layout covers one byte.
                    int bytes = bitLayout.length() / 8;

                    // The value is consumed from its least significant byte. With byte order 1,
                    // that byte goes to the lowest address; otherwise it goes to the highest. For
                    // clear value "0102" over two bytes at address 10, the default order writes 02
                    // to 11 and 01 to 10, while byte order 1 writes 02 to 10 and 01 to 11.
                    for(int i = 0; i < bytes; ++i) {
                        byte setData = (byte)((int)(val & 255L));
                        val >>= 8;
                        int byteAddress;
                        if (this.getByteOrder() == 1 && bytes > 1) {
                            byteAddress = address + i;
                        } else {
                            byteAddress = address + bytes - i - 1;
                        }

                        // Bytes stored before this check stay written, because reservedData is
                        // changed in place.
                        if (byteAddress >= reservedData.length) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"index error."});
                            return ValueFactory.create(12);
                        }

                        kind = LogKind.START;
                        reservedData[byteAddress] = setData;
                    }
                }
            }
        } else {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"addr not found"});
        }
        kind = LogKind.START;
        return retVal;
    }

    /**
     * Reads a bit field the same way as decomposeValue's field branch, but unsigned, with no
     * startAddress, arithmetic or conditions. It returns the text that the convert table maps the
     * value to. The result is null when there is no convert table or the value has no entry.
     * Negative offset, size, startBit or bitSize, or a failed extraction, throws.
     */
    private String decodeStringValue(Bundle decompositionInfo, byte[] byteData) throws Exception {
        LogKind kind = LogKind.START;
        String decoded = null;
        if (decompositionInfo == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "decompositionInfo is null.");
            throw new Exception("decompositionInfoException");
        } else {
            int address = decompositionInfo.getInt("addressOffset", 0);
            int size = decompositionInfo.getInt("size", 1);
            int startBit = decompositionInfo.getInt("startBit", 0);
            int bitSize = decompositionInfo.getInt("bitSize", size * 8 - startBit);
            if (address >= 0 && size >= 0 && startBit >= 0 && bitSize >= 0) {
                byte[] tmpByteData = new byte[size];
                System.arraycopy(byteData, address, tmpByteData, 0, size);

                int byteOrder = decompositionInfo.getInt("byteOrder", -1);
                if (byteOrder == -1) {
                    byteOrder = this.getByteOrder();
                }

                long value;
                try {
                    value = extractBits(tmpByteData, startBit, bitSize, 0, byteOrder);
                } catch (Exception e) {
                    AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                    throw new Exception("getBitDataException");
                }

                Bundle convertMap = decompositionInfo.getBundle("convert");
                if (convertMap != null) {
                    decoded = convertMap.getString(String.valueOf(value));
                }

                return decoded;
            } else {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address:", address, "size:", size, "startBit:", startBit, "bitSize:", bitSize});
                throw new Exception("decompositionInfoException");
            }
        }
    }

    /**
     * Reads an int that the memory map stores as decimal text. A missing key or a null bundle
     * returns failureDefault. A key that is present but whose value is not a non-empty numeric
     * String, including a value stored as an int, returns -1. So failureDefault applies only when
     * the key is absent: the word-size default of 2 still yields -1 for a malformed entry.
     */
    static int getIntValue(Bundle bundle, String key, int failureDefault) {
        LogKind kind = LogKind.START;
        if (bundle != null && bundle.containsKey(key)) {
            Object value = bundle.get(key);
            boolean matches = false;
            if (value instanceof String) {
                String text = (String) value;
                if (text.length() == 0) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "str is error.");
                } else {
                    matches = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(text).find();
                }
            }
            return matches ? Integer.parseInt(bundle.getString(key)) : -1;
        }
        return failureDefault;
    }

    /**
     * Turns a bit-layout string into an int mask with one bit per character, the first character
     * being the most significant bit. A bit is set where that character's UTF-8 byte equals
     * regex_byte. A layout of eight characters whose last four match gives 0x0F. Layouts that are
     * null, empty or longer than 32 characters give 0.
     */
    private static int buildBitMask(String memoryMap, byte regex_byte) {
        LogKind kind = LogKind.START;
        String buf = memoryMap + "," + regex_byte;
        if (memoryMap != null && 0 < memoryMap.length() && 32 >= memoryMap.length()) {
            byte[] targetBytes;
            int bitMask;
            try {
                targetBytes = memoryMap.getBytes("UTF-8");
                bitMask = 0;
            } catch (UnsupportedEncodingException ue) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, ue, new Object[]{ue.getMessage()});
                targetBytes = null;
                bitMask = -1;
            }

            ByteUtils.bytesToHex(targetBytes);
            // one mask bit per layout character, set where the character matches
            for (int i = 0; i < memoryMap.length(); ++i) {
                if (i > 0) {
                    bitMask <<= 1;
                }

                if (targetBytes[i] == regex_byte) {
                    // The bit is added after the shift, so the first character's bit ends up
                    // highest once the later characters have shifted it up.
                    ++bitMask;
                }
            }
            kind = LogKind.START;
            return bitMask;
        }

        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "illegal parameter");
        return 0;
    }

    /**
     * Reads size bytes at addrOffset as a number with the first byte most significant. The bytes
     * are reversed first when the device byte order is 1 and there is more than one byte. Bytes 12
     * 34 read as 0x1234 by default and as 0x3412 with byte order 1. Null data, a range past the
     * end, or a non-positive size returns -1, which callers check for.
     */
    private int readBigEndianValue(byte[] byteData, int size, int addrOffset) {
        LogKind kind = LogKind.START;
        if (byteData == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "byteData is null.");
            return -1;
        } else if (size + addrOffset > byteData.length) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data size and address error."});
            return -1;
        } else if (size <= 0) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data size error."});
            return -1;
        } else {
            byte[] tmpByteData = new byte[size];
            System.arraycopy(byteData, addrOffset, tmpByteData, 0, size);

            if (this.getByteOrder() == 1 && size > 1) {
                tmpByteData = ByteUtils.reverseBytes(tmpByteData);
            }

            int result = 0;
            for (int i = 0; i < tmpByteData.length; i++) {
                // Each byte is masked to 0..255 before being added, so a byte such as 0x80
                // contributes 128 rather than a negative value.
                result = (result << 8) + (tmpByteData[i] & 255);
            }
            kind = LogKind.START;
            return result;
        }
    }

    /**
     * Returns the int stored under key, widened to long. A null bundle, a null key or an absent
     * key throws NumberFormatException, which decomposeValue maps to its literal and variable
     * errors.
     */
    private static long getRequiredInt(Bundle bundle, String key) throws NumberFormatException {
        LogKind kind = LogKind.START;
        if (bundle!=null && key!=null && bundle.containsKey(key)) {
            return (long)bundle.getInt(key);
        } else {
            throw new NumberFormatException("IllegalArgumentException");
        }
    }

    /**
     * Version-1 sign rule: types 0, 2, 4 and 6 decode as signed and every other type as unsigned;
     * readDate and the sequence number pass 3. The field is read from startAddress 0. In later
     * formats decomposeValue ignores this flag.
     */
    private long getValueOfType(Bundle valueMap, byte[] byteData, int valueType) throws Exception {
        LogKind kind = LogKind.START;
        return 0 != valueType && 2 != valueType && 4 != valueType && 6 != valueType ? this.decomposeValue(valueMap, byteData, 0, 0) : this.decomposeValue(valueMap, byteData, 0, 1);
    }

    /**
     * Applies version-1 arithmetic steps named calculate0, calculate1 and onward, stopping at the
     * first missing number. Each step combines the running value with a right operand using
     * operation 0 add, 1 subtract, 2 multiply, 3 divide or 4 remainder. The operand is either a
     * nested rightValue decomposition or an int "value". Starting from 25, step {2, value 10}
     * gives 250 and step {3, value 4} then gives 62, since division truncates.
     */
    private long applyFunctionCalculations(Bundle function, byte[] byteData, long srcValue) throws Exception {
        LogKind kind = LogKind.START;
        int calculateIdx = 0;

        long dstValue;
        while(true) {
            Bundle calculateMap = function.getBundle("calculate" + String.valueOf(calculateIdx));
            if (calculateMap == null) {
                break;
            }

            int operationInt = calculateMap.getInt("operation", -1);
            if (operationInt < 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get operation error."});
                throw new Exception("getOperationException");
            }

            Bundle rightValueMap = calculateMap.getBundle("rightValue");
            if (rightValueMap != null) {
                int valueType = rightValueMap.getInt("dataType", 4);
                dstValue = this.getValueOfType(rightValueMap.getBundle("value"), byteData, valueType);
            } else {
                // Integer.MIN_VALUE marks a missing operand, so that exact number cannot serve as
                // a literal operand.
                dstValue = (long)calculateMap.getInt("value", Integer.MIN_VALUE);
                if (dstValue == -2147483648L) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get rightValue error."});
                    throw new Exception("getRightValueException");
                }
            }

            if (operationInt == 0) {
                srcValue += dstValue;
            } else if (operationInt == 1) {
                srcValue -= dstValue;
            } else if (operationInt == 2) {
                srcValue *= dstValue;
            } else if (operationInt == 3) {
                // Division by zero is skipped and leaves the value unchanged, unlike
                // applyCalculations, which throws.
                if (dstValue != 0L) {
                    srcValue /= dstValue;
                }
            } else {
                if (operationInt != 4) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get rightValue error."});
                    throw new Exception("getRightValueException");
                }

                srcValue %= dstValue;
            }

            ++calculateIdx;
        }

        kind = LogKind.START;
        return srcValue;
    }

    /**
     * Later-format arithmetic over an ordered list of steps. Each step has an operation code 0 to
     * 4 (add, subtract, multiply, divide, remainder) and a rightValue decomposition map decoded
     * against the same data. A null list, a null step, a missing code or operand, an unknown code,
     * or division by zero throws. For example, 7 with steps {0, literal 3} and {2, literal 10}
     * gives 100.
     */
    private long applyCalculations(ArrayList<Bundle> calculateMaps, byte[] byteData, long srcValue) throws Exception {
        LogKind kind = LogKind.START;
        if (calculateMaps == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "calculateMaps is null.");
            throw new Exception("illegalArgumentException");
        }

        for (Bundle calculateMap : calculateMaps) {
            kind = LogKind.START;
            if (calculateMap == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "calculateMap is null.");
                throw new Exception("illegalArgumentException");
            }

            int operationInt = calculateMap.getInt("operation", -1);
            if (operationInt < 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "operation is null.");
                throw new Exception("getOperationException");
            }

            Bundle rightValueMap = calculateMap.getBundle("rightValue");
            if (rightValueMap == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "rightValueMap is null.");
                throw new Exception("getRightValueException");
            }

            // The operand is decoded with startAddress 0. calcSigned -1 has no effect, because
            // only later formats reach this method and they read signedness from the operand map.
            long dstValue = this.decomposeValue(rightValueMap, byteData, 0, -1);
            if (operationInt == 0) {
                srcValue += dstValue;
            } else if (operationInt == 1) {
                srcValue -= dstValue;
            } else if (operationInt == 2) {
                srcValue *= dstValue;
            } else if (operationInt == 3) {
                if (dstValue == 0L) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "get rightValue is illegal");
                    throw new Exception("getRightValueException");
                }
                srcValue /= dstValue;
            } else {
                if (operationInt != 4) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "get rightValue error.");
                    throw new Exception("getRightValueException");
                }
                srcValue %= dstValue;
            }
        }

        kind = LogKind.START;
        return srcValue;
    }

    /**
     * Cuts bitSize bits out of byteData and returns them right-aligned, sign-extended when
     * sfixedFlag is 1. startBit counts from the least significant bit of the last byte, after the
     * array is reversed for byte order 1. For bytes 12 34 with startBit 4 and bitSize 8, the loop
     * reads positions 4 to 11 from the top and gives 0x23. A bitSize of 0 or less, or above 64,
     * returns 0 instead of throwing.
     */
    private static long extractBits(byte[] byteData, int startBit, int bitSize, int sfixedFlag, int byteOrder) throws Exception {
        LogKind kind = LogKind.START;
        long result = 0;
        // For byte order 1 the reversed array is a new one, so the caller's bytes keep their
        // order.
        if (byteOrder == 1 && byteData.length > 1) {
            byteData = ByteUtils.reverseBytes(byteData);
        }

        if (0 < bitSize) {
            if (64 >= bitSize) {
                int totalBitSize = byteData.length * 8;
                // Positions run from the most significant bit of the first byte. The field
                // occupies positions totalBitSize - startBit - bitSize up to totalBitSize -
                // startBit - 1.
                int startLoopBit = totalBitSize - startBit - bitSize;

                // bits are counted from the least significant bit of the last byte
                for(int i = startLoopBit;i < totalBitSize - startBit;++i) {
                    int byteIndex = i / 8;
                    int bitOffset = 7 - i % 8;
                    result = result << 1 | (long)((byteData[byteIndex] & 1 << bitOffset) >> bitOffset);
                }

                // The mask keeps exactly bitSize low bits, for example 0xFF for 8.
                long bitmask = 0L;

                for(int i = 0;i < bitSize;++i) {
                    bitmask |= 1L << i;
                }

                result &= bitmask;
                // If the field's top bit is set, every higher bit is filled with ones, so an 8-bit
                // 0xF0 becomes -16.
                if (sfixedFlag == 1 && (result >> bitSize - 1 & 1L) != 0L) {
                    result |= ~bitmask;
                }

                kind = LogKind.START;
                return result;
            } else {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"bit size error."});
                return 0;
            }
        } else {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"illegal argument"});
            return 0;
        }
    }

    /**
     * Encodes setData into the field that decompositionInfo describes and writes it into byteData,
     * which changes only after every step succeeds. The value first goes through the format's
     * arithmetic, resolution rounding, and in later formats the convert table. It is then checked
     * against minValue and maxValue, and outOfRangeAct decides what happens when it falls outside
     * them. The field's bytes and the value are both turned into binary text and bitSize
     * characters are replaced, so neighbouring bits in the same bytes are kept.
     */
    private BaseValue setValue(long setData, Bundle decompositionInfo, byte[] byteData) {
        LogKind kind = LogKind.START;

        BaseValue retVal = ValueFactory.create(0);
        byte[] tmpByteData = new byte[byteData.length];
        System.arraycopy(byteData, 0, tmpByteData, 0, byteData.length);
        Bundle memoryMap = this.getMemoryMap();

        if (memoryMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "memoryMap is null.");
            return ValueFactory.create(15);
        } else {
            int addressOffset = decompositionInfo.getInt("addressOffset", 0);
            int startAddress = 0;
            // Here addressOffset counts words of word_size_in_bytes (default 2), so offset 3
            // starts at byte 6. A negative offset leaves the start at byte 0.
            if (addressOffset >= 0) {
                startAddress = addressOffset * getIntValue(memoryMap, "word_size_in_bytes", 2);
            }

            int byteSize = decompositionInfo.getInt("size", 1);
            int startBit = decompositionInfo.getInt("startBit", 0);
            int bitSize = decompositionInfo.getInt("bitSize", byteSize * 8 - startBit);
            long minValue;
            long maxValue;
            int outOfRangeAct;
            if (1 == this.formatVersion) {
                Bundle functionMap = decompositionInfo.getBundle("function");
                if (functionMap != null) {
                    try {
                        // If an arithmetic step fails, the method returns ValueFactory.create(12)
                        // and leaves byteData untouched.
                        setData = this.applyFunctionCalculations(functionMap, byteData, setData);
                    } catch (Exception e) {
                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                        return ValueFactory.create(12);
                    }
                }
            } else {
                ArrayList<Bundle> calculateMaps = decompositionInfo.getParcelableArrayList("calculate");
                if (calculateMaps != null) {
                    try {
                        setData = this.applyCalculations(calculateMaps, byteData, setData);
                    } catch (Exception e) {
                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                        return ValueFactory.create(12);
                    }
                }
            }

            int resolution = decompositionInfo.getInt("resolution", -1);
            if (resolution > 0) {
                // A positive resolution passes the value through ByteUtils.roundToResolution
                // before the range check.
                setData = ByteUtils.roundToResolution(setData, resolution);
            }

            if (1 != this.formatVersion) {
                Bundle convertMap = decompositionInfo.getBundle("convert");
                if (convertMap != null) {
                    String converted = convertMap.getString(String.valueOf(setData));
                    if (converted != null) {
                        setData = Long.parseLong(converted);
                    }
                }
            }

            long resolvedData;
            outOfRangeAct = decompositionInfo.getInt("outOfRangeAct", 0);
            if (decompositionInfo.containsKey("minValue")) {
                // Bounds may be stored as any type whose text parses as a long. An absent bound
                // leaves that side open.
                minValue = Long.valueOf(decompositionInfo.get("minValue").toString());
            } else {
                minValue = Long.MIN_VALUE;
            }

            if (decompositionInfo.containsKey("maxValue")) {
                maxValue = Long.valueOf(decompositionInfo.get("maxValue").toString());
            } else {
                maxValue = Long.MAX_VALUE;
            }

            // Long.MIN_VALUE marks a value inside the allowed range
            if (setData < minValue) {
                resolvedData = minValue;
            } else if (setData > maxValue) {
                resolvedData = maxValue;
            } else {
                resolvedData = Long.MIN_VALUE;
            }

            // outOfRangeAct 0 clamps to the crossed bound, so 120 with maxValue 100 writes 100.
            // Act 1 writes defaultValue instead, or fails with ValueFactory.create(15) when there
            // is none. Act 2 returns the zero result without writing anything. Act 3 returns
            // ValueFactory.create(11), and any other code returns ValueFactory.create(12).
            if (resolvedData != Long.MIN_VALUE) {
                switch(outOfRangeAct) {
                case 0:
                    setData = resolvedData;
                    break;
                case 1:
                    if (!decompositionInfo.containsKey("defaultValue")) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"defaultValue is illegal"});
                        return ValueFactory.create(15);
                    }

                    setData = Long.parseLong(decompositionInfo.get("defaultValue").toString());
                    break;
                case 2:
                    return retVal;
                case 3:
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"NoChangeValueNG"});
                    return ValueFactory.create(11);
                default:
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"outOfRangeAct error."});
                    return ValueFactory.create(12);
                }
            }

            // Every byte of the field must lie inside the array.
            if (tmpByteData.length < startAddress + byteSize) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"set byteOffset size error."});
                return ValueFactory.create(12);
            } else {
                byte[] dstValue1 = new byte[byteSize];
                System.arraycopy(tmpByteData, startAddress, dstValue1, 0, byteSize);
                byte[] setBytes;
                int byteOrder = decompositionInfo.getInt("byteOrder", -1);
                if (byteOrder == -1) {
                    byteOrder = this.getByteOrder();
                }

                // Field bytes are reversed into most-significant-first order before the splice and
                // reversed back after it. startBit therefore counts from the least significant end
                // of the field in either byte order.
                if (1 == byteOrder && byteSize > 1) {
                    dstValue1 = ByteUtils.reverseBytes(dstValue1);
                }

                String valueHexString;
                try {
                    valueHexString = ByteUtils.bytesToHex(dstValue1);
                } catch (Exception e) {
                    retVal = ValueFactory.create(13);
                    AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                    return retVal;
                }

                String byteBinaryString = hexToBinaryString(valueHexString);
                // Formatting as 16 hex digits gives 64 binary characters, in two's complement for
                // negative values. The last bitSize characters are the field value, and bits above
                // bitSize are dropped.
                String dstBinaryString = hexToBinaryString(String.format(Locale.US, "%016x", setData));
                String setBinaryString = dstBinaryString.substring(dstBinaryString.length() - bitSize);
                // Example: a single field byte FF ("11111111"), startBit 2, bitSize 3 and value 5
                // ("101") give replaceStart 3 and replaceEnd 6. That produces "11110111", so the
                // byte becomes F7.
                int replaceStart = byteBinaryString.length() - (startBit + bitSize);
                if (replaceStart >= 0) {
                    int replaceEnd = bitSize + replaceStart;
                    if (replaceEnd <= byteBinaryString.length()) {
                        StringBuilder replaceStr = new StringBuilder(byteBinaryString);
                        byteBinaryString = replaceStr.replace(replaceStart, replaceEnd, setBinaryString).toString();
                        setBytes = ByteUtils.hexToBytes(binaryStringToHex(byteBinaryString));
                        if (1 == byteOrder && setBytes.length > 1) {
                            setBytes = ByteUtils.reverseBytes(setBytes);
                        }

                        byte[] resolvedData1 = new byte[setBytes.length];
                        System.arraycopy(setBytes, 0, resolvedData1, 0, setBytes.length);
                        // Only byteSize bytes are copied back at startAddress, and then the whole
                        // working copy replaces the caller's data.
                        System.arraycopy(resolvedData1, 0, tmpByteData, startAddress, byteSize);
                        System.arraycopy(tmpByteData, 0, byteData, 0, byteData.length);
                        return retVal;
                    }
                }
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"set bit error."});
                return ValueFactory.create(12);
            }
        }
    }

    /**
     * Builds one divided-data entry: its list of details from buildDividedDetails and, when a
     * representMeasurement map exists, one representative value. With sumFlag 1 that value is the
     * sum of the details' detailMeasurement values, for example 3 + 5 + 2 = 10; otherwise it is
     * decoded from the map at startAddress. Returns null when the details list is missing or any
     * detail fails.
     */
    private Bundle buildDividedData(Bundle dividedDataMap, byte[] byteData, int startAddress, int gap) {
        LogKind kind = LogKind.START;
        if (dividedDataMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedDataMap is null.");
            return null;
        } else {
            Bundle dividedData = new Bundle();
            ArrayList dividedDetailsMaps = dividedDataMap.getParcelableArrayList("dividedDetails");
            if (dividedDetailsMaps == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedDetailsMaps is null.");
                return null;
            } else {
                // The detail repeat comes from this entry's own dividedDetailsRepeat, and it is
                // applied on top of startAddress, which already includes the outer repeat's step.
                ArrayList<Bundle> dividedDetailsArray = this.buildDividedDetails(dividedDetailsMaps, byteData, dividedDataMap.getBundle("dividedDetailsRepeat"), startAddress, gap);
                if (dividedDetailsArray == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedDetailsArray is null.");
                    return null;
                } else {
                    dividedData.putParcelableArrayList("dividedDetails", dividedDetailsArray);
                    Bundle representMeasurementMap = dividedDataMap.getBundle("representMeasurement");
                    if (representMeasurementMap != null) {
                        long representMeasurement;
                        if (representMeasurementMap.getInt("sumFlag", 0) == 1) {
                            representMeasurement = 0;

                            for (Bundle dividedDetail : dividedDetailsArray) {
                                representMeasurement += dividedDetail.getLong("detailMeasurement");
                            }
                        } else {
                            try {
                                representMeasurement = this.decomposeValue(representMeasurementMap, byteData, startAddress, -1);
                            } catch (Exception e) {
                                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                                return null;
                            }
                        }

                        dividedData.putLong("representMeasurement", representMeasurement);
                    }

                    kind = LogKind.START;
                    return dividedData;
                }
            }
        }
    }

    /**
     * Decodes one meta-data block: its time base, its interval, and a list of divided-data entries
     * that may repeat at growing addresses. The time base is the block's own offsetStartDate when
     * it has one, otherwise the vital data's start date. Its hour and minute give gap, the minutes
     * since midnight passed down for shifting time slots. Each repeat stores its index under
     * countKey in variables so decomposition maps can read it. Any failing entry makes the whole
     * block null.
     */
    private Bundle buildVitalData(Bundle dataMap, byte[] byteData, String startDateString) {
        LogKind kind = LogKind.START;
        if (dataMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "metaDataMap is null.");
            return null;
        } else {
            String offsetStartDateString;
            Bundle offsetStartDateMap = dataMap.getBundle("offsetStartDate");
            int dividedInterval;
            if (offsetStartDateMap != null) {
                Date offsetStartDate = this.readDate(offsetStartDateMap, byteData);
                if (offsetStartDate == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "offsetStartDate is null.");
                    return null;
                }

                offsetStartDateString = formatDate(offsetStartDate);
            } else {
                if (startDateString == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "startDate is null.");
                    return null;
                }

                offsetStartDateString = startDateString;
            }

            if (offsetStartDateString == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "offsetStartDateString is null.");
                return null;
            } else {
                Date startTimeSlotDate = parseDate(offsetStartDateString);
                if (startTimeSlotDate == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "startTimeSlotDate is null.");
                    return null;
                } else {
                    // Only hours and minutes count, so a start of 06:30:45 gives gap 390 and the
                    // seconds are ignored.
                    int gap = startTimeSlotDate.getHours() * 60 + startTimeSlotDate.getMinutes();
                    Bundle dividedIntervalMap = dataMap.getBundle("dividedInterval");
                    if (dividedIntervalMap == null) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedIntervalMap is null.");
                        return null;
                    } else {
                        long intervalValue;
                        try {
                            intervalValue = this.decomposeValue(dividedIntervalMap, byteData, 0, -1);
                        } catch (Exception e) {
                            AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                            return null;
                        }

                        // The interval is cast to int and stored as decoded. It plays no part in
                        // the offsets computed here.
                        dividedInterval = (int)intervalValue;
                        ArrayList dividedDataMaps = dataMap.getParcelableArrayList("dividedData");
                        if (dividedDataMaps == null) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedDataMaps is null.");
                            return null;
                        } else {
                            int repeatTimes = 1;
                            int addressStep = 0;
                            String countKey = null;
                            Bundle repeatMap = dataMap.getBundle("dividedDataRepeat");
                            if (repeatMap != null) {
                                // A missing repeat map, or one without count, decodes the entries
                                // once at start 0.
                                repeatTimes = repeatMap.getInt("count", 1);
                                addressStep = repeatMap.getInt("addressStep", 0);
                                countKey = repeatMap.getString("countKey");
                            }

                            ArrayList dividedDataArray = new ArrayList();

                            // With count 3 and addressStep 16, the entries are decoded at starts
                            // 0, 16 and 32, and the variable named by countKey holds 0, 1 and 2
                            // during those passes.
                            for(int repeatIdx = 0;repeatIdx < repeatTimes;++repeatIdx) {
                                if (countKey != null) {
                                    this.variables.putInt(countKey, repeatIdx);
                                }

                                int startAddress = addressStep * repeatIdx;
                                Iterator dataIterator = dividedDataMaps.iterator();

                                while(dataIterator.hasNext()) {
                                    Bundle dividedDataMap = (Bundle)dataIterator.next();
                                    Bundle dividedData = this.buildDividedData(dividedDataMap, byteData, startAddress, gap);
                                    if (dividedData == null) {
                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedData is null.");
                                        // Setting the list to null ends the inner loop and,
                                        // through the check below, the outer loop as well.
                                        dividedDataArray = null;
                                        break;
                                    }

                                    dividedDataArray.add(dividedData);
                                }

                                if (dividedDataArray == null) {
                                    break;
                                }
                            }

                            if (dividedDataArray != null) {
                                // The repeat variable is removed once every pass succeeds, so
                                // later decoding cannot read a stale index through it.
                                if (countKey != null) {
                                    this.variables.remove(countKey);
                                }

                                Bundle vitalData = new Bundle();
                                vitalData.putString("offsetStartDate", offsetStartDateString);
                                vitalData.putInt("dividedInterval", dividedInterval);
                                vitalData.putParcelableArrayList("dividedData", dividedDataArray);
                                return vitalData;
                            } else {
                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedData is null.");
                                return null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes every index listed in measurementData into one Bundle keyed by the lower-cased index
     * names. The result starts as a shallow copy of the indexes written earlier. Each index
     * receives its own earlier entry, so buildIndexData can keep fields already recorded. Any
     * index that fails makes the whole result null.
     */
    private Bundle buildIndexesData(Bundle measurementDataMap, byte[] byteData, String startDateString, Bundle childWrittenIndexesMap) {
        LogKind kind = LogKind.START;
        if (measurementDataMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "indexesMap is null.");
            return null;
        } else {
            Bundle indexesDataMap;
            if (childWrittenIndexesMap != null) {
                indexesDataMap = (Bundle)childWrittenIndexesMap.clone();
            } else {
                indexesDataMap = new Bundle();
            }

            Iterator keyIterator = measurementDataMap.keySet().iterator();

            while(keyIterator.hasNext()) {
                String childIndex = (String)keyIterator.next();
                Bundle indexMap = measurementDataMap.getBundle(childIndex);
                if (indexMap == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "indexesMap(", childIndex + ") is null.");
                    return null;
                }

                Bundle childWrittenIdx = null;
                if (childWrittenIndexesMap != null) {
                    childWrittenIdx = childWrittenIndexesMap.getBundle(childIndex.toLowerCase());
                }

                Bundle indexData = this.buildIndexData(indexMap, byteData, startDateString, childWrittenIdx);
                if (indexData == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "indexData is null.");
                    return null;
                }

                indexesDataMap.putBundle(childIndex.toLowerCase(), indexData);
            }

            kind = LogKind.START;
            return indexesDataMap;
        }
    }

    /**
     * Formats a date as the fourteen digits yyyyMMddHHmmss in the default time zone. This is the
     * form stored in measurements and read back by parseDate. Null yields null.
     */
    private static String formatDate(Date date) {
        LogKind kind = LogKind.START;
        if (date == null) {
            return null;
        } else {
            SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            return startDateFormat.format(date);
        }
    }

    /**
     * Decodes the listed detail maps once per repeat and returns all details in order. Each repeat
     * advances the base address by addressStep on top of the caller's startAddress. With
     * startAddress 32, count 2 and addressStep 4, two maps are decoded at 32 and again at 36,
     * giving four details. The repeat index is published under countKey in variables during each
     * pass and removed at the end. A single failing detail returns null.
     */
    private ArrayList<Bundle> buildDividedDetails(ArrayList<Bundle> dividedDetailMaps, byte[] byteData, Bundle repeatMap, int startAddress, int gap) {
        LogKind kind = LogKind.START;
        if (dividedDetailMaps == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedDetailMaps is null.");
            return null;
        } else {
            int repeatTimes = 1;
            int addressStep = 0;
            String countKey = null;
            if (repeatMap != null) {
                repeatTimes = repeatMap.getInt("count", 1);
                addressStep = repeatMap.getInt("addressStep", 0);
                countKey = repeatMap.getString("countKey");
            }

            ArrayList<Bundle> dividedDetails = new ArrayList<>();

            for(int repeatIdx = 0; repeatIdx < repeatTimes; ++repeatIdx) {
                if (countKey != null) {
                    this.variables.putInt(countKey, repeatIdx);
                }

                // A missing repeat map gives one pass at the caller's startAddress, because count
                // defaults to 1 and addressStep to 0.
                int currentOffset = addressStep * repeatIdx + startAddress;
                Iterator<Bundle> detailIterator = dividedDetailMaps.iterator();

                while(detailIterator.hasNext()) {
                    Bundle dividedDetailMap = detailIterator.next();
                    Bundle dividedDetail = this.buildDividedDetail(dividedDetailMap, byteData, currentOffset, gap);
                    if (dividedDetail == null) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dividedDetail is null.");
                        return null;
                    }

                    dividedDetails.add(dividedDetail);
                }
            }

            if (countKey != null) {
                this.variables.remove(countKey);
            }

            kind = LogKind.START;
            return dividedDetails;
        }
    }

    /**
     * Builds a meta-data entry with buildVitalData for each map and appends the entries in order
     * to a shallow copy of the earlier list, so earlier entries stay first. A single failure makes
     * the whole result null.
     */
    private ArrayList<Bundle> buildMetaDataArray(ArrayList<Bundle> metaDataMaps, byte[] byteData, String startDateString, ArrayList<Bundle> childWrittenIndexMetaDataArray) {
        LogKind kind = LogKind.START;
        if (metaDataMaps == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "metaDataMaps is null.");
            return null;
        } else {
            ArrayList metaDataArray;
            if (childWrittenIndexMetaDataArray != null) {
                metaDataArray = (ArrayList)childWrittenIndexMetaDataArray.clone();
            } else {
                metaDataArray = new ArrayList();
            }

            Iterator<Bundle> metaDataIterator = metaDataMaps.iterator();

            while(metaDataIterator.hasNext()) {
                Bundle metaDataMap = metaDataIterator.next();
                Bundle metaData = this.buildVitalData(metaDataMap, byteData, startDateString);
                if (metaData == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "metaData is null.");
                    return null;
                }

                metaDataArray.add(metaData);
            }

            kind = LogKind.START;
            return metaDataArray;
        }
    }

    /**
     * Reads year, month and day, which are required, and hour, minute and second, which default to
     * 0. Each part is read as an unsigned field through getValueOfType. The parts must satisfy
     * year >= 1900, month 1-12, day 1-31, hour 0-23, and minute and second 0-59, or null is
     * returned. The deprecated Date constructor takes the year minus 1900 and a zero-based month,
     * and it rolls over invalid days, so day 31 of a 30-day month becomes the first of the next
     * month.
     */
    private Date readDate(Bundle dateMap, byte[] byteData) {
        LogKind kind = LogKind.START;
        Bundle yearMap = dateMap.getBundle("year");
        if (yearMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "yearMap is null.");
            return null;
        }
        long year;
        try {
            year = this.getValueOfType(yearMap, byteData, 3);
        } catch (Exception e) {
            AppLogger.fault("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
            return null;
        }

        Bundle monthMap = dateMap.getBundle("month");
        if (monthMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "monthMap is null.");
            return null;
        }
        long month;
        try {
            month = this.getValueOfType(monthMap, byteData, 3);
        } catch (Exception e) {
            AppLogger.fault("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
            return null;
        }

        Bundle dayMap = dateMap.getBundle("day");
        if (dayMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "dayMap is null.");
            return null;
        }
        long day;
        try {
            day = this.getValueOfType(dayMap, byteData, 3);
        } catch (Exception e) {
            AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
            return null;
        }

        Bundle hourMap = dateMap.getBundle("hour");
        long hour;
        if (hourMap != null) {
            try {
                hour = this.getValueOfType(hourMap, byteData, 3);
            } catch (Exception e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                return null;
            }
        } else {
            hour = 0L;
        }

        Bundle minuteMap = dateMap.getBundle("minute");
        long minute;
        if (minuteMap != null) {
            try {
                minute = this.getValueOfType(minuteMap, byteData, 3);
            } catch (Exception e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                return null;
            }
        } else {
            minute = 0L;
        }

        Bundle secondMap = dateMap.getBundle("second");
        long second;
        if (secondMap != null) {
            try {
                second = this.getValueOfType(secondMap, byteData, 3);
            } catch (Exception e) {
                AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                return null;
            }
        } else {
            second = 0L;
        }

        if (year >= 1900L && 1L <= month && month <= 12L && 1L <= day && day <= 31L && (0L <= hour && hour <= 23L) && (0L <= minute && minute <= 59L) && (0L <= second && second <= 59L)) {
            return new Date((int)year - 1900, (int)month - 1, (int)day, (int)hour, (int)minute, (int)second);
        }
        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"date range error ", year, "/", month, "/", day, " ", hour, ":", minute, ":", second});
        return null;
    }

    /**
     * Parses fourteen digits with the pattern yyyyMMddkkmmss, where kk is the hour 1 to 24, in the
     * default time zone. This undoes formatDate. A string that does not parse returns null after a
     * warning. SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
     * failing.
     */
    static Date parseDate(String dateString) {
        LogKind kind = LogKind.START;
        Date aDate = null;
        if (dateString == null) {
            return null;
        } else {
            DateFormat sDateFormat = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);
            new StringBuilder("SimpleDateFormat: ").append(sDateFormat);

            try {
                aDate = sDateFormat.parse(dateString);
            } catch (ParseException e) {
                AppLogger.warn("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{e.getMessage()});
            }

            kind = LogKind.START;
            return aDate;
        }
    }

    /**
     * Reads bitLayout.length() / 8 bytes at offsetInRead and counts the one bits over the layout's
     * length. It increments parityErrorCount when that count does not fit the parity the layout
     * asks for: with "E" the count must be even, and with "O" it must be odd. A field with three
     * one bits therefore passes an "O" layout and fails an "E" layout. Layouts with neither letter
     * are logged and skipped.
     */
    private void checkParity(String bitLayout, int offsetInRead, byte[] readFromIndexData) {
        LogKind kind = LogKind.START;
        int parity;
        // "E" in the layout requests even parity, "O" odd parity
        if (-1 != bitLayout.indexOf("E")) {
            // "E" is checked first, so a layout containing both letters is treated as even.
            parity = 1;
        } else if (-1 != bitLayout.indexOf("O")) {
            parity = 0;
        } else {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "there is no parity check setting error.");
            parity = -1;
        }

        if (parity == -1) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"no parity rule error: ", parity});
        } else {
            int bytes = bitLayout.length() / 8;
            // readBigEndianValue applies the device byte order, so parity is counted over the
            // field's value whichever order it is stored in.
            int dataPointer = this.readBigEndianValue(readFromIndexData, bytes, offsetInRead);
            if (dataPointer < 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"dataPointer error: ", dataPointer});
            } else {
                int checkParity = 0;

                // The loop runs once per layout character, testing and shifting out one bit each
                // time.
                for(int i = 0; i < bitLayout.length(); ++i) {
                    if ((dataPointer & 1) == 1) {
                        ++checkParity;
                    }

                    dataPointer >>= 1;
                }

                boolean checkParityFlag = checkParity % 2 == 0;
                // parity 1 (even) is an error only when the count is odd; parity 0 (odd) is an
                // error only when the count is even.
                if ((parity != 0 || checkParityFlag) && (parity != 1 || !checkParityFlag)) {
                    ++this.parityErrorCount;
                }

                kind = LogKind.START;
            }
        }
    }

    /**
     * Maps an index to the index whose pointers it uses. An index with its own userID maps to
     * itself and any other index to its dependentID. An index with no entry, or with no
     * dependentID, gives -1.
     */
    final int getDependentId(int vitalDataIndex) {
        LogKind kind = LogKind.START;
        if (this.isVitalDataIndex(vitalDataIndex)) {
            return vitalDataIndex;
        } else {
            String key = String.format(Locale.US, "vitalDataIndex%d", (long)vitalDataIndex);
            Bundle vitalDataMap = this.vitalDataIndexMap.getBundle(key);
            if (vitalDataMap==null) {
                return -1;
            }
            return vitalDataMap.getInt("dependentID", -1);
        }
    }

    /**
     * Reads the num_of_unsend counter field for an index. The field belongs to the index it
     * depends on. Its value is masked with the layout characters equal to regex_byte 49 and
     * multiplied by getRatio. With mask 0x3FF, raw value 0x8005 and ratio 2, the result is (0x8005
     * & 0x3FF) * 2 = 10. Every lookup or read failure gives -1.
     */
    protected final int readUnsendPointer(int indexNo, byte[] byteData) {
        LogKind kind = LogKind.START;
        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap != null) {
            int selfIndex = getDependentId(indexNo);
            int ratio = getRatio(indexNo);
            if (ratio <= 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"ratio error."});
                return -1;
            } else {
                // Layout and offset both come from the index it depends on, so dependents share
                // that index's counter and differ only through the ratio.
                String key = String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", (long)selfIndex);
                String bitLayout = memoryMap.getString(key);
                if (bitLayout == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data pointer bit layout error."});
                    return -1;
                } else {
                    int bytes = bitLayout.length() / 8;
                    key = String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_read", (long)selfIndex);
                    int addrOffset = getIntValue(memoryMap, key, -1);
                    if (addrOffset < 0) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address error."});
                        return -1;
                    }
                    else {
                        byte regex_byte = (byte)49;
                        int bitMask = buildBitMask(bitLayout, regex_byte);
                        int unsendNum = this.readBigEndianValue(byteData, bytes, addrOffset);
                        if (unsendNum < 0) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"unsendNum error."});
                            return unsendNum;
                        } else {
                            return (unsendNum & bitMask) * ratio;
                        }
                    }
                }
            }
        } else {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
            return -1;
        }
    }

    /**
     * Validates an index read before it is used. The array length must equal the unsend-pointer
     * area, plus the last block's size, plus its word offset times the word size; otherwise
     * ValueFactory.create(9) is returned. Every data-pointer and unsend-counter field is then
     * parity-checked, and when any parity error has been counted, the unsend area is captured as
     * hex in unsendData. Last, blocks from 1 up to the block count minus one are checked. A failed
     * sum returns ValueFactory.create(10) at once, while a failed verifyBlockChecksum only turns
     * the final result into ValueFactory.create(17).
     */
    protected final BaseValue validateIndexData(byte[] readFromIndexData) {
        LogKind kind = LogKind.START;
        BaseValue retVal = ValueFactory.create(0);
        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap==null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memory map is null."});
            return ValueFactory.create(15);
        }

        int indexBlockNum = getIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
        if (indexBlockNum < 0) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"block num error."});
            return ValueFactory.create(12);
        } else {
            int pointersUnsendSize = getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
            if (pointersUnsendSize < 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"pointer unsend size error."});
                return ValueFactory.create(12);
            } else {
                int wordSize = getIntValue(memoryMap, "word_size_in_bytes", 2);
                String key = String.format(Locale.US, "index_setting_info_block_%d_size", (long)indexBlockNum);
                int indexBlockSize = getIntValue(memoryMap, key, -1);
                if (indexBlockSize < 0) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"block size error."});
                    return ValueFactory.create(12);
                } else {
                    key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long)indexBlockNum);
                    int addressOffset = getIntValue(memoryMap, key, -1);
                    if (addressOffset < 0) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address offset error."});
                        return ValueFactory.create(12);
                    } else {
                        // Example: an 8-byte unsend area and a last block at word 20, with 2-byte
                        // words and 16 bytes long, give 8 + 16 + 40 = 64 expected bytes.
                        int readIndexSize = pointersUnsendSize + (indexBlockSize + addressOffset * wordSize);
                        if (readIndexSize != readFromIndexData.length) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"read index size error: indexSize", " != ", readFromIndexData.length});
                            return ValueFactory.create(9);
                        } else {
                            int unsendSize = getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
                            if (unsendSize < 0) {
                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"unsendSize error."});
                                return ValueFactory.create(12);
                            } else {
                                byte[] tmpByteData = new byte[readFromIndexData.length];
                                System.arraycopy(readFromIndexData, 0, tmpByteData, 0, readFromIndexData.length);
                                ArrayList<Integer> skipChecksumIdxs = this.settings.getIntegerArrayList("ignoreCheckSumBlocks");
                                // Parity checks and the unsend capture read this clone; the block
                                // checks below read tmpByteData.
                                byte[] readFromIndexDataReadOnly = (byte[]) readFromIndexData.clone();
                                Bundle parityMemoryMap = this.getMemoryMap();
                                if (parityMemoryMap==null) {
                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
                                }
                                else {
                                    // Parity checks cover indexes 1 to N, where N is the count of
                                    // consecutive data-pointer offsets. An index with a missing
                                    // layout or offset is logged and skipped instead of failing
                                    // validation.
                                    int indexCount = this.countIndexEntries("index_%d_data_pointer_byte_offset_in_read");

                                    for (int indexNo = 1; indexNo <= indexCount; ++indexNo) {
                                        String layoutKey = String.format(Locale.US, "index_%d_data_pointer_bit_layout", (long) indexNo);
                                        String bitLayout = parityMemoryMap.getString(layoutKey);
                                        if (bitLayout == null) {
                                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data pointer bit layout error: ", layoutKey});
                                        } else {
                                            String offsetKey = String.format(Locale.US, "index_%d_data_pointer_byte_offset_in_read", (long) indexNo);
                                            int offsetInRead = getIntValue(parityMemoryMap, offsetKey, -1);
                                            if (offsetInRead < 0) {
                                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address error: ", offsetKey});
                                            } else {
                                                checkParity(bitLayout, offsetInRead, readFromIndexDataReadOnly);
                                            }
                                        }
                                    }
                                    kind = LogKind.START;
                                }

                                parityMemoryMap = this.getMemoryMap();
                                if (parityMemoryMap==null) {
                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
                                }
                                else {
                                    // The same check for the unsend counters, counted by their own
                                    // offset keys.
                                    int indexCount = this.countIndexEntries("index_%d_num_of_unsend_byte_offset_in_read");

                                    for (int indexNo = 1; indexNo <= indexCount; ++indexNo) {
                                        String layoutKey = String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", (long) indexNo);
                                        String bitLayout = parityMemoryMap.getString(layoutKey);
                                        if (bitLayout == null) {
                                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data pointer bit layout error: ", layoutKey});
                                        } else {
                                            String offsetKey = String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_read", (long) indexNo);
                                            int offsetInRead = getIntValue(parityMemoryMap, offsetKey, -1);
                                            if (offsetInRead < 0) {
                                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address error: ", offsetKey});
                                            } else {
                                                checkParity(bitLayout, offsetInRead, readFromIndexDataReadOnly);
                                            }
                                        }
                                    }
                                    kind = LogKind.START;
                                }

                                // parityErrorCount also includes errors from earlier calls, since
                                // only the constructor resets it.
                                if (this.parityErrorCount > 0) {
                                    Bundle unsendMemoryMap = this.getMemoryMap();
                                    if (unsendMemoryMap==null) {
                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
                                    }
                                    else {
                                        int unsendBlockSize = getIntValue(unsendMemoryMap, "index_setting_pointer_unsend_size", -1);
                                        if (unsendBlockSize == -1) {
                                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"read index block size error."});
                                        } else {
                                            byte[] unsend = new byte[unsendBlockSize];
                                            System.arraycopy(readFromIndexDataReadOnly, 0, unsend, 0, unsendBlockSize);
                                            this.unsendData = ByteUtils.bytesToHex(unsend);
                                        }
                                    }
                                }

                                boolean invalidChecksumFlag = false;
                                // The bound is exclusive, so the block whose number equals the
                                // block count is not checksum-checked here.
                                for (int blockNo = 1; blockNo < indexBlockNum; ++blockNo) {
                                    key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long) blockNo);
                                    int blockOffset = getIntValue(memoryMap, key, -1);
                                    if (blockOffset < 0) {
                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"addressOffset error."});
                                        return ValueFactory.create(12);
                                    }

                                    // Block addresses are word offsets counted after the unsend
                                    // area. Offset 5 with 2-byte words and an 8-byte unsend area
                                    // starts at byte 18.
                                    int blockAddress = unsendSize + blockOffset * wordSize;
                                    key = String.format(Locale.US, "index_setting_info_block_%d_size", (long) blockNo);
                                    int blockSize = getIntValue(memoryMap, key, -1);
                                    if (blockSize < 0) {
                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"size error."});
                                        return ValueFactory.create(12);
                                    }

                                    byte[] oneBlock = new byte[blockSize];
                                    System.arraycopy(tmpByteData, blockAddress, oneBlock, 0, blockSize);
                                    boolean checkSumSkipFlag = skipChecksumIdxs != null ? skipChecksumIdxs.contains(blockNo) : false;
                                    kind = LogKind.START;
                                    // blocks listed as ignored are skipped only while they are still unwritten (0xFFFF)
                                    if (!checkSumSkipFlag || (oneBlock[0] & 255) != 255 || (oneBlock[1] & 255) != 255) {
                                        // The sum check covers every byte before the last two, and
                                        // the byte before the last holds the sum. The last byte is
                                        // covered by the header-based check below.
                                        if (!verifyChecksums(oneBlock, 1)) {
                                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"check sum error."});
                                            return ValueFactory.create(10);
                                        }

                                        if (!verifyBlockChecksum(oneBlock, 1)) {
                                            invalidChecksumFlag = true;
                                        }
                                    }
                                }

                                if (invalidChecksumFlag) {
                                    retVal = ValueFactory.create(17);
                                }
                                kind = LogKind.START;
                                return retVal;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the last byte of each sub-block against header bytes 7, 8, 9 and 10 XORed with the
     * inverted byte before it, keeping only the low 8 bits. A null array, an array shorter than
     * three bytes, or a length not divisible by numOfChecksums returns false. Otherwise the first
     * mismatch stops the loop and false is returned.
     */
    protected final boolean verifyBlockChecksum(byte[] byteData, int numOfChecksums) {
        LogKind kind = LogKind.START;
        if (byteData != null && byteData.length >= 3 && byteData.length % numOfChecksums == 0) {

            short[] convertedHeaders = new short[this.headerBytes.length];
            for (int headersIdx = 0; headersIdx < this.headerBytes.length; headersIdx++) {
                // Header and data bytes are widened to 0..255 so the XOR works on unsigned values
                // before the final & 0xff.
                convertedHeaders[headersIdx] = (short) (this.headerBytes[headersIdx] & 0x00FF);
            }
            int subBlockSize = byteData.length / numOfChecksums;

            short[] tmpByteData = new short[subBlockSize];
            boolean correctChecksum = false;
            for (int subBlockIdx = 0; subBlockIdx < numOfChecksums; subBlockIdx++) {
                int startByteIdx = subBlockIdx * subBlockSize;
                for (int subBlockData = 0; subBlockData < subBlockSize; subBlockData++) {
                    tmpByteData[subBlockData] = (short) (byteData[startByteIdx + subBlockData] & 255);
                }
                // last byte = header bytes 7..10 XOR the inverted second-to-last byte
                correctChecksum = ((convertedHeaders[7] ^ convertedHeaders[8] ^ convertedHeaders[9] ^ convertedHeaders[10] ^ ~tmpByteData[subBlockSize - 2]) & 0xff) == (tmpByteData[subBlockSize - 1] & 0xff);

                if (!correctChecksum) {
                    kind = LogKind.START;
                    break;
                }
            }
            kind = LogKind.START;
            return correctChecksum;
        }
        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"illegal argument"});
        return false;
    }

    /**
     * Returns how many records of an index correspond to one slot of the index it depends on,
     * computed as (own data_pointer_max + 1) / (target's data_pointer_max + 1). A target maximum
     * of 49 and an own maximum of 99 give 100 / 50 = 2. An index that is its own target gives 1.
     * Missing maxima, a pair that does not divide evenly, or no memory map gives -1.
     */
    protected final int getRatio(int selfIndex) {
        LogKind kind = LogKind.START;
        int targetIndex = this.getDependentId(selfIndex);
        if (targetIndex == selfIndex) {
            return 1;
        }
        else {
            Bundle memoryMap = this.getMemoryMap();
            if (memoryMap == null) {
                AppLogger.warn("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memoryMap is null."});
                return -1;
            } else {
                String key = String.format(Locale.US, "index_%d_data_pointer_max", (long) targetIndex);
                // A missing maximum reads as -1, so adding 1 gives 0, which the positivity test
                // below rejects.
                int targetBlockSize = getIntValue(memoryMap, key, -1) + 1;
                key = String.format(Locale.US, "index_%d_data_pointer_max", (long) selfIndex);
                int selfBlockSize = getIntValue(memoryMap, key, -1) + 1;
                if (targetBlockSize > 0 && selfBlockSize > 0 && selfBlockSize % targetBlockSize == 0) {
                    return selfBlockSize / targetBlockSize;
                } else {
                    AppLogger.warn("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"block size is illegal(", targetBlockSize, ", ", selfBlockSize, ")"});
                    return -1;
                }
            }
        }
    }

    /**
     * Reads the sequence-number field of an index and masks it with the layout characters equal to
     * regex_byte 49. It then shifts the result down until the lowest mask bit lands at bit 0.
     * Returns -1 when the map, layout or offset is missing or the read fails.
     */
    protected final int readSequenceNumber(int indexNo, byte[] data) {
        LogKind kind = LogKind.START;
        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap != null) {
            String key = String.format(Locale.US, "index_%d_sequence_number_bit_layout", indexNo);

            String bitLayout = memoryMap.getString(key, null);
            if (bitLayout == null) {
                return -1;
            } else {
                int bytes = bitLayout.length() / 8;
                key = String.format(Locale.US, "index_%d_sequence_number_byte_offset_in_read", indexNo);
                int addrOffset = getIntValue(memoryMap, key, -1);
                if (addrOffset < 0) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address error."});
                    return -1;
                }
                else {
                    byte regex_byte = (byte)49;
                    int bitMask = buildBitMask(bitLayout, regex_byte);
                    int sequenceNo = this.readBigEndianValue(data, bytes, addrOffset);
                    if (sequenceNo == -1) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"sequenceNo error."});
                        return sequenceNo;
                    } else {
                        sequenceNo = sequenceNo & bitMask;

                        // shift the masked value down to its lowest mask bit
                        for (int i = 0; i < bitLayout.length();i++) {
                            // Example: a 12-character layout with mask 0x0F0 and raw value 0xAB5
                            // gives 0x0B0, which after four shifts returns 0xB. With an empty mask
                            // the value is shifted once per layout character.
                            if ((bitMask >> i & 1) == 1) {
                                return sequenceNo;
                            }

                            // Masking with 0x7FFFFFFF after each shift clears the sign bit, so the
                            // shift behaves as a logical one.
                            sequenceNo = sequenceNo >> 1 & 2147483647;
                        }

                        kind = LogKind.START;
                        return sequenceNo;
                    }
                }
            }
        } else {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
            return -1;
        }
    }

    /**
     * Tests the flag bits of an index's data-pointer field, meaning the layout characters equal to
     * regex_byte 70. The result is true when any of those bits is set in the field. It is false
     * when none is set and on any lookup or read failure.
     */
    protected final Boolean isValidBlock(int selfIndex, byte[] byteData) {
        LogKind kind = LogKind.START;

        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap != null) {
            String key = String.format(Locale.US, "index_%d_data_pointer_bit_layout", selfIndex);
            String bitLayout = memoryMap.getString(key, null);
            if (bitLayout == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{selfIndex, "'s data pointer bit layout error."});
                return false;
            } else {
                int bytes = bitLayout.length() / 8;
                key = String.format(Locale.US, "index_%d_data_pointer_byte_offset_in_read", selfIndex);
                int addrOffset = getIntValue(memoryMap, key, -1);
                if (addrOffset < 0) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{selfIndex, "'s address error."});
                    return false;
                }
                else {
                    byte regex_byte = (byte)70;
                    int bitMask = buildBitMask(bitLayout, regex_byte);
                    int dataPointer = this.readBigEndianValue(byteData, bytes, addrOffset);
                    if (dataPointer >= 0) {
                        return (dataPointer & bitMask) != 0;
                    } else {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{selfIndex, "'s dataPointer error."});
                        return false;
                    }
                }
            }
        } else {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
            return false;
        }
    }

    /**
     * Collects in ascending order the vital-data index numbers whose userID equals userID. The
     * scan runs from vitalDataIndex1 onward and stops at the first missing number. Negative
     * userIDs never match because of the >= 0 test.
     */
    protected final ArrayList<Integer> getVitalDataIndexes(int userID) {
        LogKind kind = LogKind.START;
        ArrayList<Integer> vitalDataIndexes = new ArrayList<>();
        long thisIndex = 1L;

        String vitalDataIndex;
        Bundle vitalDataMap;
        int dependentID;
        for(vitalDataIndex = String.format(Locale.US, "vitalDataIndex%d", thisIndex); this.vitalDataIndexMap.containsKey(vitalDataIndex); vitalDataIndex = String.format(Locale.US, "vitalDataIndex%d", thisIndex)) {
            vitalDataMap = this.vitalDataIndexMap.getBundle(vitalDataIndex);
            if (vitalDataMap != null) {
                dependentID = vitalDataMap.getInt("userID", -1);
                kind = LogKind.START;
                if (dependentID >= 0 && dependentID == userID) {
                    vitalDataIndexes.add((int)thisIndex);
                }
            }

            ++thisIndex;
        }

        kind = LogKind.START;
        return vitalDataIndexes;
    }

    /**
     * Single-block form of verifyBlockChecksum.
     */
    protected final boolean isValidBlockChecksum(byte[] byteData) {
        return this.verifyBlockChecksum(byteData, 1);
    }

    /**
     * Lists in ascending order the index numbers whose dependentID equals targetIndex. The scan
     * runs from vitalDataIndex1 and stops at the first missing number. A dependentID of 0 or less
     * is never matched.
     */
    protected final ArrayList<Integer> getDependentIndexes(int targetIndex) {
        LogKind kind = LogKind.START;
        ArrayList<Integer> dependentIndexes = new ArrayList<>();
        long thisIndex = 1L;
        String vitalDataIndex = String.format(Locale.US, "vitalDataIndex%d", thisIndex);
        // Null entries are logged and passed over, and the scan continues with the next number.
        while(this.vitalDataIndexMap.containsKey(vitalDataIndex)) {
            Bundle vitalDataMap = this.vitalDataIndexMap.getBundle(vitalDataIndex);
            if (vitalDataMap == null) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "vitalDataIndexConvertFormat is null.");
            } else {
                int dependentID = vitalDataMap.getInt("dependentID", 0);
                if (dependentID > 0 && dependentID == targetIndex) {
                    dependentIndexes.add((int)thisIndex);
                }
            }

            vitalDataIndex = String.format(Locale.US, "vitalDataIndex%d", ++thisIndex);
        }

        kind = LogKind.START;
        return dependentIndexes;
    }

    /**
     * Returns the latest record position of an index, in record units. The pointer field of the
     * index it depends on is masked and then corrected by data_pointer_latest_pos_correction,
     * which reads as -1 when absent. The result is wrapped into the ring running from
     * data_pointer_min to data_pointer_max. Last, getRatio scales it so it points at the last
     * record of that slot.
     */
    protected final int getDataPointerValue(int indexNo, byte[] byteData) {
        LogKind kind = LogKind.START;
        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
            return -1;
        } else {
            // As in readUnsendPointer, the layout, offset and limits below come from the index it
            // depends on.
            int selfIndex = getDependentId(indexNo);
            int ratio = this.getRatio(indexNo);
            if (ratio <= 0) {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"getRatioOfVitalDataNum error: ", indexNo});
                return -1;
            } else {
                String key = String.format(Locale.US, "index_%d_data_pointer_bit_layout", (long)selfIndex);
                String bitLayout = memoryMap.getString(key);
                if (bitLayout == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data pointer bit layout error: ", key});
                    return -1;
                } else {
                    int bytes = bitLayout.length() / 8;
                    key = String.format(Locale.US, "index_%d_data_pointer_byte_offset_in_read", (long)selfIndex);
                    int addrOffset = getIntValue(memoryMap, key, -1);
                    if (addrOffset < 0) {
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address error: ", key});
                        return -1;
                    }
                    else {
                        byte regex_byte = (byte)49;
                        int bitMask = buildBitMask(bitLayout, regex_byte);
                        int dataPointer = this.readBigEndianValue(byteData, bytes, addrOffset);
                        if (dataPointer < 0) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"dataPointer error: ", addrOffset});
                            return dataPointer;
                        } else {
                            dataPointer &= bitMask;
                            String keyCorr = String.format(Locale.US, "index_%d_data_pointer_latest_pos_correction", (long)selfIndex);
                            int dataPointerLatestPosCorrection = getIntValue(memoryMap, keyCorr, -1);
                            // Example: a masked value of 5 with correction -1 gives 4.
                            dataPointer += dataPointerLatestPosCorrection;
                            // A negative pointer goes on only when isValidBlock finds a flag bit
                            // set; the wrap below then moves it into range.
                            if (dataPointer < 0 && !this.isValidBlock(selfIndex, byteData)) {
                                return -1;
                            } else {
                                String keyMax = String.format(Locale.US, "index_%d_data_pointer_max", (long)selfIndex);
                                int maximum = getIntValue(memoryMap, keyMax, -1);
                                if (maximum < 0) {
                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data pointer max error: ", keyMax});
                                    return -1;
                                }
                                else {
                                    String keyMin = String.format(Locale.US, "index_%d_data_pointer_min", (long) selfIndex);
                                    int minimum = getIntValue(memoryMap, keyMin, -1);
                                    if (minimum < 0) {
                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"data pointer min error: ", keyMin});
                                        return -1;
                                    } else {
                                        // wrap the pointer into the ring buffer range
                                        int range = maximum - minimum + 1;

                                        // With min 0 and max 99 the range is 100, so -1 wraps to
                                        // 99 and 100 wraps to 0.
                                        while (dataPointer < minimum) {
                                            dataPointer += range;
                                        }

                                        while (dataPointer > maximum) {
                                            dataPointer -= range;
                                        }

                                        kind = LogKind.START;
                                        // Scaling picks the last record of the slot: slot 4 with
                                        // ratio 2 gives (4 + 1) * 2 - 1 = 9, and slot 0 gives 1.
                                        return (dataPointer + 1) * ratio - 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes user settings into a copy of an index image and copies it back only when every item
     * succeeds. deviceSetting holds one Bundle per user index, each mapping setting keys to
     * Bundles with "data" text plus "unit" and "exponent". The layout for each setting comes from
     * userMaps, and users or settings with no layout are skipped. Dates are split into
     * year-to-second parts, each written with setValue. Numbers are rescaled from the given
     * exponent and unit to the item's own before setValue encodes them.
     */
    protected final BaseValue writeDeviceSettings(byte[] byteData, Bundle deviceSetting) {
        LogKind kind = LogKind.START;
        BaseValue retVal = ValueFactory.create(0);
        if (byteData == null) {
            BaseValue errorVal = ValueFactory.create(2);
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"byteData is null."});
            return errorVal;
        } else {
            byte[] tmpByteData = new byte[byteData.length];
            System.arraycopy(byteData, 0, tmpByteData, 0, byteData.length);
            Bundle memoryMap = this.getMemoryMap();
            if (memoryMap == null) {
                BaseValue errorVal = ValueFactory.create(15);
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
                return errorVal;
            } else {
                int blockNum = getIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
                if (blockNum < 0) {
                    BaseValue errorVal = ValueFactory.create(15);
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"blockNum error."});
                    return errorVal;
                } else {
                    int indexSizeUnsend = getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
                    if (indexSizeUnsend < 0) {
                        BaseValue errorVal = ValueFactory.create(15);
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"indexSize error."});
                        return errorVal;
                    } else {
                        String key = String.format(Locale.US, "index_setting_info_block_%d_size", (long)blockNum);
                        int indexSize = getIntValue(memoryMap, key, -1);
                        if (indexSize < 0) {
                            BaseValue errorVal = ValueFactory.create(15);
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"blockSize error."});
                            return errorVal;
                        } else {
                            key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long)blockNum);
                            int blockAddressOffset = getIntValue(memoryMap, key, -1);
                            if (blockAddressOffset < 0) {
                                BaseValue errorVal = ValueFactory.create(15);
                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"blockAddressOffset error."});
                                return errorVal;
                            } else {
                                int wordSize = getIntValue(memoryMap, "word_size_in_bytes", -1);
                                if (wordSize <= 0) {
                                    BaseValue errorVal = ValueFactory.create(15);
                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"wordSize error."});
                                    return errorVal;
                                } else {
                                    // Same size rule as validateIndexData: unsend area + last
                                    // block size + last block word offset × word size must equal
                                    // the array length.
                                    int length = indexSizeUnsend + (indexSize + blockAddressOffset * wordSize);
                                    if (length != tmpByteData.length) {
                                        BaseValue errorVal = ValueFactory.create(15);
                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"indexSize error."});
                                        return errorVal;
                                    } else {
                                        for (String userIndex : deviceSetting.keySet()) {
                                            Bundle deviceSettingMap = deviceSetting.getBundle(userIndex);
                                            if (deviceSettingMap == null) {
                                                BaseValue errorVal = ValueFactory.create(12);
                                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get deviceSetting error: ", userIndex});
                                                return errorVal;
                                            }
                                            // Users are matched by the same "user" plus index key
                                            // that userMaps uses, so a user with no layout is
                                            // skipped, not reported.
                                            String userKey = String.format(Locale.US, "user%s", userIndex);
                                            Bundle userMap = this.userMaps.getBundle(userKey);
                                            if (userMap == null) {
                                                continue;
                                            }
                                            kind = LogKind.START;
                                            new StringBuilder("DeviceSetting: ").append(deviceSettingMap);
                                            new StringBuilder("UserMap: ").append(userMap);
                                            for (String settingKey : deviceSettingMap.keySet()) {
                                                Bundle settingInfoMap = deviceSettingMap.getBundle(settingKey);
                                                if (settingInfoMap == null) {
                                                    BaseValue errorVal = ValueFactory.create(12);
                                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get settingInfo error: ", settingKey});
                                                    return errorVal;
                                                }

                                                // Item keys are tried lower-case first and then
                                                // upper-case, matching the lower-cased keys produced
                                                // on decode.
                                                Bundle userItemMap = userMap.getBundle(settingKey.toLowerCase());
                                                if (userItemMap == null) {
                                                    userItemMap = userMap.getBundle(settingKey.toUpperCase());
                                                }

                                                if (userItemMap == null) {
                                                    continue;
                                                }
                                                Bundle valueMap = userItemMap.getBundle("value");
                                                if (valueMap == null) {
                                                    BaseValue errorVal = ValueFactory.create(12);
                                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get valueMap error: ", settingKey});
                                                    return errorVal;
                                                }

                                                BundleFormatter.toBundleString(valueMap);
                                                // The item's "type" picks the text format of the
                                                // incoming data, the same switch buildSettingValues
                                                // uses between decimal and hex output.
                                                int valueType = userItemMap.getInt("type", 0);
                                                String childData = settingInfoMap.getString("data");
                                                if (childData == null) {
                                                    BaseValue errorVal = ValueFactory.create(12);
                                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get settingInfo map error: ", settingKey});
                                                    return errorVal;
                                                }

                                                long setData;
                                                int valueIndex;
                                                // Type 0 data is parsed by
                                                // ByteUtils.parseSfloatString into a mantissa and an
                                                // exponent. Other types are plain hex with exponent
                                                // 0, so "1f" becomes 31.
                                                if (valueType == 0) {
                                                    try {
                                                        ByteUtils.SFloat sfloat = ByteUtils.parseSfloatString(childData);
                                                        setData = sfloat.mantissa;
                                                        valueIndex = sfloat.exponent;
                                                    } catch (NullPointerException | FormatException e) {
                                                        BaseValue errorVal = ValueFactory.create(13);
                                                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, e.getMessage());
                                                        return errorVal;
                                                    }
                                                } else {
                                                    try {
                                                        setData = Long.parseLong(childData, 16);
                                                        valueIndex = 0;
                                                    } catch (NumberFormatException e) {
                                                        BaseValue errorVal = ValueFactory.create(12);
                                                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                                                        return errorVal;
                                                    }
                                                }

                                                kind = LogKind.START;
                                                if (1 == this.formatVersion) {
                                                    // Version 1 looks up the raw data text, not the
                                                    // parsed number, in the item's convert table.
                                                    Bundle dataConvertMap = userItemMap.getBundle("convert");
                                                    if (dataConvertMap != null) {
                                                        String converted = dataConvertMap.getString(childData);
                                                        if (converted != null) {
                                                            try {
                                                                setData = Long.parseLong(converted);
                                                            } catch (NumberFormatException e) {
                                                                BaseValue errorVal = ValueFactory.create(12);
                                                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"convertMap error: ", settingKey});
                                                                return errorVal;
                                                            }
                                                        }
                                                    }
                                                }

                                                boolean decodeNeeded;
                                                // Version 1 marks dates with dataType 10. Later
                                                // formats treat only valueType 1 as a date here.
                                                if (1 == this.formatVersion) {
                                                    int ddt = userItemMap.getInt("dataType", 4);
                                                    decodeNeeded = (10 == ddt);
                                                } else {
                                                    decodeNeeded = 1 == userItemMap.getInt("valueType", 0);
                                                }

                                                // The parsed number's decimal text is read as
                                                // fourteen date digits. Each part present in the
                                                // value map is written in turn. The first failing
                                                // part leaves its error in retVal, which the check
                                                // at the end returns; a date that does not parse
                                                // leaves ValueFactory.create(2) there.
                                                if (decodeNeeded) {
                                                    Date dateValue = parseDate(String.valueOf(setData));
                                                    retVal = ValueFactory.create(0);

                                                    if (dateValue == null) {
                                                        retVal = ValueFactory.create(2);
                                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"date is null."});
                                                    } else {
                                                        dateValue.getYear();
                                                        dateValue.getMonth();
                                                        dateValue.getDate();
                                                        dateValue.getHours();
                                                        dateValue.getMinutes();
                                                        dateValue.getSeconds();
                                                        Bundle dateItemMap = valueMap.getBundle("year");
                                                        // getYear counts years since 1900 and getMonth is
                                                        // zero-based, so both are shifted back before
                                                        // writing.
                                                        if (dateItemMap != null && !(retVal = this.setValue(dateValue.getYear() + 1900L, dateItemMap, tmpByteData)).isZero()) {
                                                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"yearMap error."});
                                                        } else {
                                                            dateItemMap = valueMap.getBundle("month");
                                                            if (dateItemMap != null && !(retVal = this.setValue(dateValue.getMonth() + 1L, dateItemMap, tmpByteData)).isZero()) {
                                                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"monthMap error."});
                                                            } else {
                                                                dateItemMap = valueMap.getBundle("day");
                                                                if (dateItemMap != null && !(retVal = this.setValue(dateValue.getDate(), dateItemMap, tmpByteData)).isZero()) {
                                                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"dayMap error."});
                                                                } else {
                                                                    dateItemMap = valueMap.getBundle("hour");
                                                                    if (dateItemMap != null && !(retVal = this.setValue(dateValue.getHours(), dateItemMap, tmpByteData)).isZero()) {
                                                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"hourMap error."});
                                                                    } else {
                                                                        dateItemMap = valueMap.getBundle("minute");
                                                                        if (dateItemMap != null && !(retVal = this.setValue(dateValue.getMinutes(), dateItemMap, tmpByteData)).isZero()) {
                                                                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"minuteMap error."});
                                                                        } else {
                                                                            dateItemMap = valueMap.getBundle("second");
                                                                            if (dateItemMap != null) {
                                                                                retVal = this.setValue(dateValue.getSeconds(), dateItemMap, tmpByteData);
                                                                                if (!retVal.isZero()) {
                                                                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"secondMap error."});
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    int fromUnit = settingInfoMap.getInt("unit", 0);
                                                    new StringBuilder("fromUnit = ").append(fromUnit);
                                                    // The incoming exponent is the sum of the exponent
                                                    // from the parsed data and the one given with the
                                                    // setting.
                                                    int fromIndex = valueIndex + settingInfoMap.getInt("exponent", 0);
                                                    new StringBuilder("fromExponent = ").append(fromIndex);

                                                    int toUnit;
                                                    try {
                                                        toUnit = Integer.parseInt(userItemMap.getString("unit", "0000"), 16);
                                                        new StringBuilder("toUnit = ").append(toUnit);
                                                    } catch (NumberFormatException e) {
                                                        BaseValue errorVal = ValueFactory.create(12);
                                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"convert Hex error: ", settingKey});
                                                        return errorVal;
                                                    }

                                                    int toIndex;
                                                    // The target exponent comes from "index" in version
                                                    // 1 and from "exponent" in later formats, matching
                                                    // what the decoders read.
                                                    if (1 == this.formatVersion) {
                                                        toIndex = userItemMap.getInt("index", 0);
                                                    } else {
                                                        toIndex = userItemMap.getInt("exponent", 0);
                                                    }

                                                    long convertForEXPNumVal = setData;
                                                    // Exponents are aligned around the unit conversion.
                                                    // From -1 to -2, the difference 1 multiplies first,
                                                    // so 365 becomes 3650 before conversion. From -2 to
                                                    // -1, the converted value is multiplied by 0.1
                                                    // afterwards and truncated toward zero, so 3657
                                                    // becomes 365.
                                                    int exponentDiff = fromIndex - toIndex;
                                                    if (exponentDiff > 0) {
                                                        convertForEXPNumVal = setData * (long) Math.pow(10.0D, (double) exponentDiff);
                                                    }

                                                    Long convertResult = UnitConverter.convertUnits(convertForEXPNumVal, fromUnit, toUnit);
                                                    if (convertResult != null && exponentDiff < 0) {
                                                        convertResult = (long)((double)convertResult * Math.pow(10.0D, (double)exponentDiff));
                                                    }

                                                    // A null result from UnitConverter.convertUnits ends
                                                    // the write with ValueFactory.create(13).
                                                    if (convertResult == null) {
                                                        BaseValue errorVal = ValueFactory.create(13);
                                                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"convertUnit error: ", settingKey});
                                                        return errorVal;
                                                    }

                                                    retVal = this.setValue(convertResult, valueMap, tmpByteData);
                                                }

                                                // Any non-zero result stops the write before the
                                                // working copy is copied back, so byteData is left
                                                // unchanged.
                                                if (retVal.getValue() != 0L) {
                                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"set Value error: ", settingKey});
                                                    return retVal;
                                                }
                                            }
                                        }

                                        // Only here, after every user and item has succeeded, does
                                        // the caller's array receive the changes.
                                        System.arraycopy(tmpByteData, 0, byteData, 0, byteData.length);
                                        kind = LogKind.START;
                                        return retVal;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the unsend counters of every vital-data index that belongs to the given users, and of
     * the indexes that depend on them, in a copy of the index image. The copy replaces byteData
     * only after every write has returned zero. For each index, its dependents are cleared before
     * the index itself.
     */
    protected final BaseValue writeUserData(byte[] byteData, ArrayList<Integer> userIDs) {
        LogKind kind = LogKind.START;
        BaseValue retVal = ValueFactory.create(0);
        Bundle memoryMap = this.getMemoryMap();
        if (memoryMap == null) {
            BaseValue errorVal = ValueFactory.create(15);
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"memorymap error."});
            return errorVal;
        } else if (byteData == null) {
            BaseValue errorVal = ValueFactory.create(2);
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"byteData is null."});
            return errorVal;
        } else {
            int blockNum;
            byte[] tmpByteData = new byte[byteData.length];
            System.arraycopy(byteData, 0, tmpByteData, 0, byteData.length);
            blockNum = getIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
            if (blockNum < 0) {
                BaseValue errorVal = ValueFactory.create(15);
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address error."});
                return errorVal;
            } else {
                int indexSizeUnsend = getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
                if (indexSizeUnsend < 0) {
                    BaseValue errorVal = ValueFactory.create(15);
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address error."});
                    return errorVal;
                } else {
                    int wordSize = getIntValue(memoryMap, "word_size_in_bytes", 2);
                    String key = String.format(Locale.US, "index_setting_info_block_%d_size", (long)blockNum);
                    int indexSize = getIntValue(memoryMap, key, -1);
                    if (indexSize < 0) {
                        BaseValue errorVal = ValueFactory.create(12);
                        AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"block size error."});
                        return errorVal;
                    } else {
                        key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long)blockNum);
                        int blockAddressOffset = getIntValue(memoryMap, key, -1);
                        if (blockAddressOffset < 0) {
                            BaseValue errorVal = ValueFactory.create(12);
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"address offset error."});
                            return errorVal;
                        } else {
                            // Same size rule as validateIndexData, and a mismatch likewise returns
                            // ValueFactory.create(9).
                            int length = indexSizeUnsend + (indexSize + blockAddressOffset * wordSize);
                            if (length != tmpByteData.length) {
                                BaseValue errorVal = ValueFactory.create(9);
                                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"read index size error."});
                                return errorVal;
                            } else {
                                int unsendSize = getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
                                if (unsendSize < 0) {
                                    BaseValue errorVal = ValueFactory.create(12);
                                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"unsend size error."});
                                    return errorVal;
                                } else {
                                    new StringBuilder("userIds=[").append(userIDs.toString()).append("]");

                                    for (Integer userId : userIDs) {
                                        ArrayList<Integer> vitalDataIds = getVitalDataIndexes(userId);
                                        kind = LogKind.START;
                                        new StringBuilder("vitalDataIds=").append(vitalDataIds.toString());
                                        for (Integer vitalDataIdObj : vitalDataIds) {
                                            int vitalDataId = vitalDataIdObj;
                                            // The first non-zero result is returned at once, and
                                            // nothing reaches byteData.
                                            for (Integer dependentIndex : getDependentIndexes(vitalDataId)) {
                                                BaseValue dependentRet = writeUnsendBytes(dependentIndex, tmpByteData);
                                                if (!dependentRet.isZero()) {
                                                    return dependentRet;
                                                }
                                            }

                                            retVal = writeUnsendBytes(vitalDataId, tmpByteData);
                                            if (!retVal.isZero()) {
                                                return retVal;
                                            }
                                        }
                                    }

                                    System.arraycopy(tmpByteData, 0, byteData, 0, byteData.length);
                                    kind = LogKind.START;
                                    return retVal;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The "memory_map" child of the installed device map, or null when none has been installed.
     */
    final Bundle getMemoryMap() {
        LogKind kind = LogKind.START;
        return this.deviceMap.getBundle("memory_map");
    }

    /**
     * Decodes one vital-data record into a Bundle of dates, sequence number and per-index
     * measurement data. When childWrittenIndexMap is given, it extends a shallow copy of that
     * earlier record. A first decode reads startDate, endDate and sequenceNo. A re-decode reads
     * only startDate, or reuses the earlier one when the map has none. A non-zero getNoTimeData
     * lets the record through without dates, and its measurement data are then built with a null
     * start date, so their meta data are skipped.
     */
    final Bundle buildVitalDataMap(Bundle vitalDataMap, byte[] byteData, Bundle childWrittenIndexMap) {
        LogKind kind = LogKind.START;
        if (vitalDataMap == null) {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "vitalDataMap is null.");
            return null;
        } else {
            Bundle vitalDataInfo;
            if (childWrittenIndexMap != null) {
                vitalDataInfo = (Bundle)childWrittenIndexMap.clone();
            } else {
                vitalDataInfo = new Bundle();
            }

            String startDateString = null;
            String dateEnd = null;
            Bundle dateMap;
            Date startDate;
            boolean getDateFlagInt;
            // getNoTimeData 0, the default, makes missing or unreadable dates fatal for this
            // record.
            if (vitalDataMap.getInt("getNoTimeData", 0) == 0) {
                getDateFlagInt = true;
            } else {
                getDateFlagInt = false;
            }

            boolean getDateFlag = getDateFlagInt;
            int getSequenceNoInt;
            if (childWrittenIndexMap == null) {
                dateMap = vitalDataMap.getBundle("startDate");
                if (dateMap == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "startDateMap is null.");
                    return null;
                }

                startDate = this.readDate(dateMap, byteData);
                dateMap = vitalDataMap.getBundle("endDate");
                Date endDate = null;
                if (dateMap != null) {
                    endDate = this.readDate(dateMap, byteData);
                }

                // A record without its own end date uses the start date, so start and end come out
                // equal.
                if (endDate == null) {
                    endDate = startDate;
                }

                // Both dates must be readable to be stored. When dates are optional, an unreadable
                // one leaves both keys out.
                if (startDate != null && endDate != null) {
                    startDateString = formatDate(startDate);
                    dateEnd = formatDate(endDate);
                } else if (getDateFlag) {
                    AppLogger.warn("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"get startDate/endDate error :", startDate, "/", endDate});
                    return null;
                }

                if (startDateString != null && dateEnd != null) {
                    vitalDataInfo.putString("startDate", startDateString);
                    vitalDataInfo.putString("endDate", dateEnd);
                } else if (getDateFlag) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "get date error.");
                    return null;
                }

                getSequenceNoInt = 0;
                Bundle sequenceNoMap = vitalDataMap.getBundle("sequenceNo");
                if (sequenceNoMap != null) {
                    try {
                        // Sequence numbers are decoded unsigned as type 3 and stored as int;
                        // absent means 0.
                        getSequenceNoInt = (int)this.getValueOfType(sequenceNoMap, byteData, 3);
                    } catch (Exception e) {
                        AppLogger.error("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, e, new Object[]{e.getMessage()});
                        return null;
                    }
                }

                vitalDataInfo.putInt("sequenceNo", getSequenceNoInt);
            } else {
                dateMap = vitalDataMap.getBundle("startDate");
                if (dateMap != null) {
                    startDate = this.readDate(dateMap, byteData);
                    if (startDate == null) {
                        if (getDateFlag) {
                            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "get startDate error.");
                            return null;
                        }
                    } else {
                        startDateString = formatDate(startDate);
                    }
                } else {
                    // Without a startDate map, the earlier record's start date is reused as the
                    // time base for its meta data.
                    startDateString = childWrittenIndexMap.getString("startDate");
                }

                if (startDateString == null && getDateFlag) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "startDateString is null.");
                    return null;
                }
            }

            Bundle measurementDataMap = vitalDataMap.getBundle("measurementData");
            if (measurementDataMap != null) {
                Bundle indexesData = this.buildIndexesData(measurementDataMap, byteData, startDateString, childWrittenIndexMap);
                if (indexesData == null) {
                    AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "indexesData is null.");
                    return null;
                } else {
                    // putAll overwrites keys of the same name, so freshly built index entries
                    // replace any copied from the earlier record.
                    vitalDataInfo.putAll(indexesData);
                    return vitalDataInfo;
                }
            } else {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, "measurementData is null.");
                return null;
            }
        }
    }

    /**
     * Decodes the settings of user0, user1 and onward until the first number with no decomposition
     * info, storing each result under the bare number as text ("0", "1" and so on). A user whose
     * settings fail is left out, and later users are still decoded. Null or empty data gives an
     * empty Bundle.
     */
    protected final Bundle decodeAllUsers(byte[] byteData) {
        LogKind kind = LogKind.START;
        Bundle userSettings = new Bundle();
        if (byteData!=null) {
            if (0!=byteData.length) {
                int iUser = 0;

                while (true) {
                    String user = String.format(Locale.US, "user%s", String.valueOf(iUser));
                    Bundle decompositionInfo = this.userDecompositionInfo.getBundle(user);
                    if (decompositionInfo == null) {
                        break;
                    }

                    Bundle settings = buildSettingValues(decompositionInfo, byteData);
                    if (settings != null) {
                        userSettings.putBundle(String.valueOf(iUser), settings);
                    }
                    ++iUser;
                }
                kind = LogKind.START;
            }
            else {
                AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"byteData is null."});

            }
        }
        else {
            AppLogger.info("OGSCMemoryMapAnalyzer", LogKind.MESSAGE, new Object[]{"byteData is null."});

        }
        return userSettings;}

    /**
     * True only when the vitalDataIndex entry exists and carries a userID other than -1. That is
     * what makes getDependentId treat an index as owning its own pointers.
     */
    final boolean isVitalDataIndex(int idIndex) {
        LogKind kind = LogKind.START;
        String key = String.format(Locale.US, "vitalDataIndex%d", (long)idIndex);
        Bundle idxMap = this.vitalDataIndexMap.getBundle(key);
        if (idxMap==null) {
            return false;
        }
        return -1 != idxMap.getInt("userID", -1);
    }

    /**
     * Installs a new device description. A null or empty Bundle is refused with false and leaves
     * the current one in place. The Bundle is kept by reference, so later changes to it are seen
     * here.
     */
    protected final boolean setDeviceMap(Bundle devInfo) {
        LogKind kind = LogKind.START;
        if (devInfo !=null) {
            if (!devInfo.isEmpty()) {
                this.deviceMap = devInfo;
                return true;
            }
        }
        return false;
    }
}
