package logging;

/**
 * Hands log entries that the app wants published (to the crash reporter and the like) to the one
 * listener the application registers; without a listener they are dropped.
 */
public final class LogPublisher {
    public static final LogPublisher INSTANCE = new LogPublisher();

    public enum LogLevel {
        INFO,
        WARNING,
        ERROR
    }

    public interface Listener {
        void onLog(LogLevel level, int code, String message);
    }

    private volatile Listener listener;

    private LogPublisher() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void log(LogLevel level, int code, String message) {
        Listener current = listener;
        if (current != null) {
            current.onLog(level, code, message);
        }
    }
}
