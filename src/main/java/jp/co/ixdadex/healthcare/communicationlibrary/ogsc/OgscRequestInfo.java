/*
 * Holds the fields of one request and flattens them into a BundleRecord through toParams, which
 * writes each field under a fixed key. Extra bundle entries are copied, two reserved keys are
 * dropped, and the rest are emitted as key/value records under "param". The monitor error counters
 * go into a nested record under "monitor". Enum parameters are written as their ordinals, and most
 * fields are also debug-logged.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;

import app.pattern.PatternKind;
import app.pattern.PatternMode;
import records.BundleRecord;
import ble.ieee.ByteUtils;
import ble.ieee.DebugLog;
import logging.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;

class OgscRequestInfo
{
    // params
    String version = "";
    PatternKind param1 = null;
    PatternMode param2 = null;
    String deviceName = "";
    boolean cancel = false;
    long errorCode = 0;
    String errorCodeText = "";
    /**
     * Parity and checksum error counters with their captured binary text; toParams nests these
     * under the "monitor" key.
     */
    static final class MonitorErrors
    {
        long parityError = 0;
        String parityErrorBinary = "";
        long checkSumError = 0;
        ArrayList<String> checkSumErrorBinary = new ArrayList<String>();
    }
    MonitorErrors monitorErrors = new MonitorErrors();
    String transferMode = "";
    /**
     * Optional; when null or left empty after the reserved keys are removed, no "param" entry is
     * written.
     */
    Bundle extras = null;

    final BundleRecord toParams()
    {
        Object[] checkSumErrorBinaryArray;
        BundleRecord bundle = new BundleRecord();
        // Works on a copy so that removing the two reserved keys leaves the caller's extras
        // untouched.
        Bundle extrasCopy = new Bundle();
        if (extras != null) {
            extrasCopy.putAll(extras);
            extrasCopy.remove("ogscEquipmentDefinitionInfo");
            extrasCopy.remove("ogscGACustomDimensionInfo");
        }
        int size = extrasCopy.size();
        if (size > 0) {
            ArrayList<BundleRecord> entries = ByteUtils.bundleToEntries(extrasCopy, "key", "value");
            bundle.putRecordArray(Arrays.asList(entries.toArray()).toArray(new BundleRecord[entries.size()]), "param");
        }
        
        bundle.putString(version, "version");
        AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.version is ", version, ".");

        // param1 and param2 are optional: when null their keys are left out, otherwise the enum
        // ordinal is stored, so the third constant is written as 2.
        if (param1 != null) {
            bundle.putLong(param1.ordinal(), "param1");
            AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.param1 is ", param1.ordinal(), ".");
        }

        if (param2 != null) {
            bundle.putLong(param2.ordinal(), "param2");
            AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.param2 is ", param2.ordinal(), ".");
        }
        
        bundle.putString(deviceName, "deviceName");
        AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.deviceName is ", deviceName, ".");
        
        bundle.putBoolean(cancel, "cancel");
        AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.cancel is ", cancel, ".");

        // errorCodeText is rewritten from errorCode on every call, so a value assigned to it
        // directly is never what gets emitted.
        errorCodeText = String.format("", errorCode);
        bundle.putString(errorCodeText, "errorCode");
        AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.errorCode is ", errorCodeText, ".");

        MonitorErrors res = monitorErrors;
        BundleRecord bundle2 = new BundleRecord();
        bundle2.putLong(res.parityError, "parityError");
        AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.monitor.parityError is ", res.parityError, ".");
        bundle2.putString(res.parityErrorBinary, "parityErrorBinary");
        bundle2.putLong(res.checkSumError, "checkSumError");
        AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.monitor.checkSumError is ", res.checkSumError, ".");
        // The checksum list becomes a String array in insertion order; an empty list gives an
        // empty array rather than omitting the key.
        checkSumErrorBinaryArray = res.checkSumErrorBinary.toArray(new String[res.checkSumErrorBinary.size()]);
        bundle2.putStringArray((String[])checkSumErrorBinaryArray, "checkSumErrorBinary");
        bundle.putRecord(bundle2, "monitor");
        
        bundle.putString(transferMode, "transferMode");
        AppLogger.debug(TAG, DebugLog.LogKind.MESSAGE, "ogsc.transferMode is ", transferMode, ".");
        
        return bundle;
    }

    private static final String TAG = "";
}
