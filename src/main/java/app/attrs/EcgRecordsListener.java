/*
 * Receives either a loaded list of ECG record details or an error handler describing why loading
 * failed.
 */
package app.attrs;

import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.utils.ErrorDialogHandler;

import java.util.List;

/**
 * Callback for loaded ECG record lists.
 */
public interface EcgRecordsListener {
    void onRecordsLoaded(List<EcgRecordDetail> records);
    void onError(ErrorDialogHandler error);
}
