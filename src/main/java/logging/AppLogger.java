package logging;

import ble.ieee.DebugLog;
import ble.ieee.DebugLog.Level;
import ble.ieee.DebugLog.LogKind;

/**
 * Prefixes every entry with [OGSC] and passes it to the device library's DebugLog, which writes
 * logcat and the rotating log file. Calls given a Level instead of a LogKind log a plain message
 * at that level (ERROR to the error log, WARN to the warning log, the others to the info log).
 */
public final class AppLogger {
    private static final String PREFIX = "[OGSC]";

    private AppLogger() {
    }

    public static synchronized void info(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void i(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void message(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void debug(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto(PREFIX, tag, kind, args);
    }

    /** Entry (START) and exit (END) traces of a method. */
    public static synchronized void trace(String tag, LogKind kind, Object... args) {
        DebugLog.infoAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void traceMethod(String tag, String method, LogKind kind, Object... args) {
        DebugLog.infoTagged(PREFIX, tag, method, kind, args);
    }

    public static synchronized void traceValue(String tag, String method, LogKind kind, Object... args) {
        DebugLog.infoTagged(PREFIX, tag, method, kind, args);
    }

    public static synchronized void warn(String tag, LogKind kind, Object... args) {
        DebugLog.warnAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void warning(String tag, LogKind kind, Object... args) {
        DebugLog.warnAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void error(String tag, LogKind kind, Object... args) {
        DebugLog.errorAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void fault(String tag, LogKind kind, Object... args) {
        DebugLog.errorAuto(PREFIX, tag, kind, args);
    }

    public static synchronized void i(String tag, Level level, Object... args) {
        DebugLog.printLog(PREFIX, tag, level, args);
    }

    public static synchronized void d(String tag, Level level, Object... args) {
        DebugLog.printLog(PREFIX, tag, level, args);
    }

    public static synchronized void trace(String tag, Level level, Object... args) {
        DebugLog.printLog(PREFIX, tag, level, args);
    }
}
