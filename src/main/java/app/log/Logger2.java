package app.log;

/**
 * The messaging SDK's log sink (LogcatLogger writes to logcat); DebugLogger hands every SDK
 * log line to one.
 */
public interface Logger2 {

    /**
     * A level is written when its value is at most the minimum level's value: NONE writes
     * nothing, CRITICAL only critical lines, VERBOSE everything.
     */
    enum LogLevel {
        NONE(0),
        CRITICAL(1),
        WARNING(2),
        INFO(3),
        DEBUG(4),
        VERBOSE(5);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void setXorKey(long key);

    void logVerbose(String logTag, String message);

    void logDebug(String logTag, String message);

    void logInfo(String logTag, String message);

    void logWarning(String logTag, String message);

    void logCritical(String logTag, String message);

    void logCriticalWithThrowable(String logTag, String message, Throwable throwable);

    void logHttp(String message);

    void setMinLevel(LogLevel level);
}
