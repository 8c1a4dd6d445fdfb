/*
 * Lazily created singleton that holds one Android Context and hands out its application context.
 */
package app.attrs;

import android.content.Context;

public class ContextHolder {
    private static volatile ContextHolder instance;
    private Context context;

    /**
     * Double-checked locking on the volatile field yields a single instance across threads.
     */
    public static ContextHolder getInstance() {
        if (instance == null) {
            synchronized (ContextHolder.class) {
                if (instance == null) {
                    instance = new ContextHolder();
                }
            }
        }
        return instance;
    }

    /**
     * setContext must run first, because this dereferences the stored context to reach its
     * application Context.
     */
    public Context getContext() {
        return context.getApplicationContext();

    }

    public void setContext(Context context) {
        this.context = context;
    }
}
