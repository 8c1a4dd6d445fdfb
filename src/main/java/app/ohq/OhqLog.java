/*
 * Forwards OHQ log calls to DebugLog, always putting the prefix "[OHQ]" ahead of the tag, kind and
 * arguments. Every method is static and synchronized on the class, so log calls from different
 * threads pass one at a time. The DebugLog call is fixed per method rather than by its name:
 * logDebug uses startAuto, logError and logInfo use warnAuto, logFailure and error use errorAuto,
 * and logWarning, info and trace use infoAuto.
 */
package app.ohq;

import ble.ieee.DebugLog;
import ble.ieee.DebugLog.LogKind;

/**
 * Cannot be subclassed, has no fields and offers only static methods.
 */
public final class OhqLog {
    public static synchronized void logDebug(String tag, LogKind kind, Object... args) {
        DebugLog.startAuto("[OHQ]",tag,kind,args);
    }

    /**
     * Passes the throwable to warnAuto along with the arguments; logInfo calls warnAuto without
     * one.
     */
    public static synchronized void logError(String tag, LogKind kind, Throwable throwable, Object... args) {
        DebugLog.warnAuto("[OHQ]",tag,kind,throwable,args);
    }

    public static synchronized void logFailure(String tag, LogKind kind, Object... args) {
        DebugLog.errorAuto("[OHQ]",tag,kind,args);
    }

    public static synchronized void logInfo(String tag, LogKind kind, Object... args) {
        DebugLog.warnAuto("[OHQ]",tag,kind,args);
    }

    /**
     * The tagged forms add a sub-tag: logTagged uses infoTagged, logTaggedVerbose uses
     * errorTagged, and logTaggedWarning uses warnTagged.
     */
    public static synchronized void logTagged(String tag, String subTag, LogKind kind, Object... args) {
        DebugLog.infoTagged("[OHQ]",tag,subTag,kind,args);
    }

    public static synchronized void logTaggedVerbose(String tag, String subTag, LogKind kind, Object... args) {
        DebugLog.errorTagged("[OHQ]",tag,subTag,kind,args);
    }

    public static synchronized void logTaggedWarning(String tag, String subTag, LogKind kind, Object... args) {
        DebugLog.warnTagged("[OHQ]",tag,subTag,kind,args);
    }

    public static synchronized void logWarning(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto("[OHQ]",tag,kind,args);
    }

    public static synchronized void info(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto("[OHQ]",tag,kind,args);
    }

    public static synchronized void error(String tag, LogKind kind, Object... args) {
        DebugLog.errorAuto("[OHQ]",tag,kind,args);
    }

    /** Entry (START) and exit (END) traces of a method. */
    public static synchronized void trace(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto("[OHQ]",tag,kind,args);
    }

    /** Traces a callback call, named by callback. */
    public static synchronized void traceCallback(String tag, String callback, LogKind kind, Object... args) {
        // The callback name is passed as the sub-tag, so the output matches logTagged with that
        // sub-tag.
        DebugLog.infoTagged("[OHQ]",tag,callback,kind,args);
    }
}
