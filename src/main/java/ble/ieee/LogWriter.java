package ble.ieee;

import ble.ieee.DebugLog.LogKind;

/**
 * Prefixes every entry with [IEEE] and passes it to DebugLog; used by the value classes and the
 * state machine. Traces go to the info log, warnings and errors to their own logs.
 */
public final class LogWriter {
    private static final String PREFIX = "[IEEE]";

    private LogWriter() {
    }

    public static synchronized void trace(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void logMessage(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void warn(String tag, LogKind kind, Object... args) {
        DebugLog.warnAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void error(String tag, LogKind kind, Object... args) {
        DebugLog.errorAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void logError(String tag, LogKind kind, Throwable cause, Object... args) {
        DebugLog.errorThrowable(PREFIX, tag, cause.getClass().getSimpleName(), kind, cause, args);
    }

    /** An exception thrown by the named call. */
    public static synchronized void logCall(String tag, String call, LogKind kind, Throwable cause, Object... args) {
        DebugLog.errorThrowable(PREFIX, tag, call, kind, cause, args);
    }
}
