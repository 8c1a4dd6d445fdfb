/*
 * Static facade that forwards BLE log calls to DebugLog, always passing "[BLE]" as the first
 * argument; each method picks one DebugLog level and one variant (auto or tagged, with or without
 * a Throwable). Every method is static synchronized, so calls from different threads run one at a
 * time on the BleLog class lock.
 */
package ble;

import ble.ieee.DebugLog;
import ble.ieee.DebugLog.LogKind;

final public class BleLog {

    /**
     * Warning-level entry with a throwable; msg, loc, tr and the format arguments are handed to
     * DebugLog in the same order.
     */
    synchronized static public void logThrowable(String msg, LogKind loc, Throwable tr, Object... formatArgs) {
        DebugLog.warnAuto("[BLE]", msg, loc, tr, formatArgs);
    }

    synchronized static public void logMessage(String msg, LogKind loc, Object... formatArgs) {
        DebugLog.startAuto("[BLE]", msg, loc, formatArgs);
    }

    synchronized static public void logTaggedThrowable(String tag, String msg, LogKind loc, Throwable tr, Object... formatArgs) {
        DebugLog.warnThrowable("[BLE]", tag, msg, loc, tr, formatArgs);
    }

    synchronized static public void logTaggedMessage(String tag, String msg, LogKind loc, Object... formatArgs) {
        DebugLog.infoTagged("[BLE]", tag, msg, loc, formatArgs);
    }

    /**
     * The ...At variants use a different level from their plain counterparts: logThrowableAt goes
     * to errorAuto, while logThrowable goes to warnAuto.
     */
    synchronized static public void logThrowableAt(String msg, LogKind loc, Throwable tr, Object... formatArgs) {
        DebugLog.errorAuto("[BLE]", msg, loc, tr, formatArgs);
    }

    /**
     * Makes the same call as message further down: both forward to infoAuto.
     */
    synchronized static public void logAt(String msg, LogKind loc, Object... formatArgs) {
        DebugLog.infoAuto("[BLE]", msg, loc, formatArgs);
    }

    synchronized static public void logTaggedThrowableAt(String tag, String msg, LogKind loc, Throwable tr, Object... formatArgs) {
        DebugLog.errorThrowable("[BLE]", tag, msg, loc, tr, formatArgs);
    }

    /**
     * logTaggedAt forwards to warnTagged, while logTaggedMessageAt forwards to errorTagged.
     */
    synchronized static public void logTaggedAt(String tag, String msg, LogKind loc, Object... formatArgs) {
        DebugLog.warnTagged("[BLE]", tag, msg, loc, formatArgs);
    }

    synchronized static public void logMessageAt(String msg, LogKind loc, Object... formatArgs) {
        DebugLog.warnAuto("[BLE]", msg, loc, formatArgs);
    }

    synchronized static public void logTaggedMessageAt(String tag, String msg, LogKind loc, Object... formatArgs) {
        DebugLog.errorTagged("[BLE]", tag, msg, loc, formatArgs);
    }

    synchronized static public void logThrowableMessageAt(String msg, LogKind loc, Object... formatArgs) {
        DebugLog.errorAuto("[BLE]", msg, loc, formatArgs);
    }

    synchronized static public void message(String msg, LogKind loc, Object... formatArgs) {
        DebugLog.infoAuto("[BLE]", msg, loc, formatArgs);
    }

    synchronized static public void warning(String msg, LogKind loc, Object... formatArgs) {
        DebugLog.warnAuto("[BLE]", msg, loc, formatArgs);
    }

    synchronized static public void error(String msg, LogKind loc, Object... formatArgs) {
        DebugLog.errorAuto("[BLE]", msg, loc, formatArgs);
    }

    /**
     * msg fills the tag slot of errorThrowable and the throwable's simple class name fills the
     * message slot. tr must be non-null, or getClass throws NullPointerException.
     */
    synchronized static public void exception(String msg, LogKind loc, Throwable tr, Object... formatArgs) {
        DebugLog.errorThrowable("[BLE]", msg, tr.getClass().getSimpleName(), loc, tr, formatArgs);
    }

    /**
     * Warning-level counterpart of exception, with the same argument layout and the same non-null
     * requirement on tr.
     */
    synchronized static public void caughtException(String msg, LogKind loc, Throwable tr, Object... formatArgs) {
        DebugLog.warnThrowable("[BLE]", msg, tr.getClass().getSimpleName(), loc, tr, formatArgs);
    }
}
