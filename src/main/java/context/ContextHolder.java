/*
 * Holds one Context fixed at construction; its getter is package-private.
 */
package context;

import android.content.Context;

public final class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
