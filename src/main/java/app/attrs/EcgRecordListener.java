package app.attrs;

import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.utils.ErrorDialogHandler;

/**
 * Callback for loaded ECG record details.
 */
public interface EcgRecordListener {
    void onRecordLoaded(EcgRecordDetail detail);
    /**
     * Failures arrive as a ready ErrorDialogHandler rather than as a Throwable.
     */
    void onError(ErrorDialogHandler error);
}
