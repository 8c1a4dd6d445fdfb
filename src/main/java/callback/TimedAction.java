package callback;

/**
 * A state's do-activity: it runs on the state's own thread while the state is active. Leaving the
 * state (by an event or by the state's time limit) cancels its Control, which ends any sleep at
 * once; long-running work checks isCancelled and returns.
 */
public abstract class TimedAction {

    public abstract void run(Control control, Object event, Object... args);

    /** The thread priority the activity runs at (android.os.Process values); normal by default. */
    public int priority() {
        return android.os.Process.THREAD_PRIORITY_DEFAULT;
    }

    /** The cancellation signal shared by a state and its running do-activities. */
    public static class Control {
        private boolean cancelled;

        public synchronized void cancel() {
            cancelled = true;
            notifyAll();
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        /** Waits for the given time, or less if cancelled meanwhile. */
        public synchronized void sleep(long millis) {
            long end = System.currentTimeMillis() + millis;
            long left = millis;
            while (!cancelled && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                left = end - System.currentTimeMillis();
            }
        }
    }
}
