/*
 * Listener whose onNotesResult takes the shared default result; errors via onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

public interface NotesCallback extends ErrorCallback {
    void onNotesResult(TeleKardiaApiDefaultResultInfo defaultResult);
}
