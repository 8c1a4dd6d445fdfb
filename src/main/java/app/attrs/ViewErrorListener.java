package app.attrs;

import android.view.View;

import com.evdabex.telekardia.utils.ErrorDialogHandler;

/**
 * Callback for view creation results.
 */
public interface ViewErrorListener {
    void onViewReady(View view);
    /**
     * Failures arrive as a ready ErrorDialogHandler rather than as a Throwable.
     */
    void onError(ErrorDialogHandler error);
}
