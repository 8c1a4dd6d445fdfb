package logging;

import app.log.Logger2;
import app.log2.LogcatLogger;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The messaging SDK's logger: every line goes to one sink, a LogcatLogger, which writes only the
 * levels that pass the level set by setLogLevel (CRITICAL until then).
 */
public final class DebugLogger {
    private static final Logger2 sink = new LogcatLogger();

    private DebugLogger() {
    }

    public static void setLogLevel(Logger2.LogLevel level) {
        sink.setMinLevel(level);
    }

    /** Records the network timeout the client was configured with; 0 means none was set. */
    public static void setNetworkTimeout(long timeoutMs) {
        sink.logDebug("DebugLogger", "network timeout: " + timeoutMs + " ms");
    }

    /** HTTP lines are written at verbose level. */
    public static HttpLoggingInterceptor.Logger getHttpLogger() {
        return sink::logHttp;
    }

    public static void log(String tag, String message) {
        sink.logVerbose(tag, message);
    }

    public static void debug(String tag, String message) {
        sink.logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        sink.logInfo(tag, message);
    }

    public static void warn(String tag, String message) {
        sink.logWarning(tag, message);
    }

    public static void error(String tag, String message) {
        sink.logCritical(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        sink.logCriticalWithThrowable(tag, message, throwable);
    }
}
