/*
 * Callback that receives the loaded list of OverreadData entries in one call.
 */
package app.attrs;

import com.evdabex.telekardia.models.OverreadData;

import java.util.List;

public interface OverreadListener {
    void onOverreadsLoaded(List<OverreadData> overreads);
}
