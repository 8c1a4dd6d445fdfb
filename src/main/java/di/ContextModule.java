package di;

import android.content.Context;

/**
 * Supplies the application context to the record component.
 */
public class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }
}
