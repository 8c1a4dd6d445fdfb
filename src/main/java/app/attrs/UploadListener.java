/*
 * Listener told when an upload starts, with an ErrorDialogHandler, and later when an
 * EcgRecordDetail is ready.
 */
package app.attrs;

import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.utils.ErrorDialogHandler;

public interface UploadListener {
    void onUploadStarted(ErrorDialogHandler errorDialogHandler);
    void onDetailReady(final EcgRecordDetail detail);

}
