package logging;

import timber.log.Timber;

/**
 * The app's logger: every call goes to the trees planted in Timber (AliveECGApp plants a
 * DebugTree, and a CrashlyticsLogTree in debug-menu builds; without VERBOSE it uproots them all,
 * and nothing is written). Messages are format strings, formatted only when args are given.
 */
public final class Logger2 {

    /** Untagged logger for callers that hold a logger object rather than the static calls. */
    public static final TaggedLogger tree = new TaggedLogger(null);
    public static final TaggedLogger logger = tree;
    public static final TaggedLogger instance = tree;
    public static final TaggedLogger shared = tree;
    public static final TaggedLogger root = tree;

    private Logger2() {
    }

    public static TaggedLogger getInstance() {
        return tree;
    }

    public static TaggedLogger tag(String tag) {
        return new TaggedLogger(tag);
    }

    public static TaggedLogger tagged(String tag) {
        return tag(tag);
    }

    public static TaggedLogger forTag(String tag) {
        return tag(tag);
    }

    public static TaggedLogger withTag(String tag) {
        return tag(tag);
    }

    public static void plant(Timber.Tree tree) {
        Timber.plant(tree);
    }

    public static void uprootAll() {
        Timber.uprootAll();
    }

    public static int treeCount() {
        return Timber.treeCount();
    }

    /** Writes to logcat, tagged with the calling class. */
    public static class DebugTree extends Timber.DebugTree {
    }

    // Verbose

    public static void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void verbose(Throwable t, String message, Object... args) {
        Timber.v(t, message, args);
    }

    public static void trace(String message, Object... args) {
        Timber.v(message, args);
    }

    // Debug

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void d(Throwable t) {
        Timber.d(t);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void debug(Throwable t) {
        Timber.d(t);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void logDebug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logMessage(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logFormatted(String message, Object... args) {
        Timber.d(message, args);
    }

    // Info

    public static void i(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void i(Throwable t, String message, Object... args) {
        Timber.i(t, message, args);
    }

    public static void i(Throwable t) {
        Timber.i(t);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void info(Throwable t, String message, Object... args) {
        Timber.i(t, message, args);
    }

    public static void info(Throwable t) {
        Timber.i(t);
    }

    public static void logInfo(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void notice(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void event(String message, Object... args) {
        Timber.i(message, args);
    }

    // Warning

    public static void w(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void w(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void w(Throwable t) {
        Timber.w(t);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void warn(Throwable t) {
        Timber.w(t);
    }

    public static void warning(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warning(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void logWarning(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void logWarning(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void warnFormat(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warnMessage(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warnThrowable(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void warnException(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void p(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void q(String message, Object... args) {
        Timber.w(message, args);
    }

    // Error

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void errorMessage(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void errorWithCause(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void errorThrowable(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void errorException(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void logError(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void logThrowable(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logThrowable(Throwable t) {
        Timber.e(t);
    }

    public static void logFailure(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void exception(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void exception(Throwable t) {
        Timber.e(t);
    }

    public static void report(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void report(Throwable t) {
        Timber.e(t);
    }

    public static void critical(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void g(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void f(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void h(Throwable t) {
        Timber.e(t);
    }

    /** An assert-level entry: a condition that should never happen. */
    public static void fatal(Throwable t, String message, Object... args) {
        Timber.wtf(t, message, args);
    }

    /**
     * A logger bound to a tag (or to none, for the shared instance); each call tags the next
     * Timber entry with it.
     */
    public static final class TaggedLogger {
        private final String tag;

        TaggedLogger(String tag) {
            this.tag = tag;
        }

        private Timber.Tree timber() {
            return tag == null ? Timber.asTree() : Timber.tag(tag);
        }

        public TaggedLogger tag(String tag) {
            return new TaggedLogger(tag);
        }

        public void d(String message, Object... args) {
            timber().d(message, args);
        }

        public void debug(String message, Object... args) {
            timber().d(message, args);
        }

        public void debug(Throwable t, String message, Object... args) {
            timber().d(t, message, args);
        }

        public void log(String message, Object... args) {
            timber().d(message, args);
        }

        public void i(String message, Object... args) {
            timber().i(message, args);
        }

        public void info(String message, Object... args) {
            timber().i(message, args);
        }

        public void w(String message, Object... args) {
            timber().w(message, args);
        }

        public void warn(String message, Object... args) {
            timber().w(message, args);
        }

        public void warn(Throwable t, String message, Object... args) {
            timber().w(t, message, args);
        }

        public void warning(String message, Object... args) {
            timber().w(message, args);
        }

        public void warning(Throwable t, String message, Object... args) {
            timber().w(t, message, args);
        }

        public void e(String message, Object... args) {
            timber().e(message, args);
        }

        public void e(Throwable t, String message, Object... args) {
            timber().e(t, message, args);
        }

        public void error(String message, Object... args) {
            timber().e(message, args);
        }

        public void error(Throwable t, String message, Object... args) {
            timber().e(t, message, args);
        }

        public void error(Throwable t) {
            timber().e(t);
        }

        public void errorWithException(Throwable t, String message, Object... args) {
            timber().e(t, message, args);
        }
    }
}
