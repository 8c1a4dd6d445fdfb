/*
 * Listener notified when a bookmark flag changes and when it is handed an UploadListener detail.
 */
package app.attrs;

public interface FlagListener {

    void onFlagChanged(boolean bookmarked);

    void notifyDetail(UploadListener detail);

}
