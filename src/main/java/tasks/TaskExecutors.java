/*
 * Holds one process-wide set of executors, created once when the class loads and returned by
 * static getters. The bounded executor runs work inline on the calling thread, but hands it to the
 * background executor once nesting on that thread grows too deep. The background executor is a
 * cached thread pool on plain JVMs and an Android-provided executor when the runtime name mentions
 * Android.
 */
package tasks;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class TaskExecutors {
    private static final TaskExecutors instance = new TaskExecutors();
    private final Executor boundedExecutor;
    private final ExecutorService backgroundExecutor;
    private final ScheduledExecutorService scheduledExecutor;

    public static ExecutorService getBackgroundExecutor() {
        return instance.backgroundExecutor;
    }

    static Executor getBoundedExecutor() {
        return instance.boundedExecutor;
    }

    private TaskExecutors() {
        boundedExecutor = new BoundedDirectExecutor();
        backgroundExecutor = !isAndroid() ? Executors.newCachedThreadPool() : AndroidExecutors.newBackgroundExecutor();
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    private static boolean isAndroid() {
        // Reads the java.runtime.name property and lowercases it with Locale.US; a missing
        // property counts as not Android.
        String runtimeName = System.getProperty("java.runtime.name");
        if (runtimeName == null) {
            return false;
        } else {
            runtimeName = runtimeName.toLowerCase(Locale.US);
            return runtimeName.contains("android");
        }
    }

    /**
     * Runs tasks directly on the calling thread until the per-thread nesting depth exceeds
     * {@link #MAX_DEPTH}, then hands them to the background executor.
     */
    private static class BoundedDirectExecutor implements Executor {

        private static final int MAX_DEPTH = 15;
        /**
         * Per-thread count of execute calls in progress; no entry means zero.
         */
        private ThreadLocal<Integer> depth;

        private BoundedDirectExecutor() {
            depth = new ThreadLocal<>();
        }

        private int decrementDepth() {
            Integer i = depth.get();
            if (i == null) {
                i = 0;
            }
            i -= 1;
            // The entry is removed when the count returns to zero, so idle threads keep no value.
            if (i == 0) {
                depth.remove();
            } else {
                depth.set(i);
            }
            return i;
        }

        private int incrementDepth() {
            Integer i = depth.get();
            if (i == null) {
                i = 0;
            }
            i += 1;
            depth.set(i);
            return i;
        }

        @Override
        public void execute(Runnable runnable) {
            // Example: 16 nested execute calls on one thread run the first 15 inline and send the
            // 16th, at depth 16, to the background executor, whose thread starts counting from
            // zero. The finally block unwinds the count even when the runnable throws.
            int currentDepth = incrementDepth();
            try {
                if (currentDepth <= MAX_DEPTH) {
                    runnable.run();
                } else {
                    TaskExecutors.getBackgroundExecutor().execute(runnable);
                }
            } finally {
                decrementDepth();
            }
        }
    };
}
