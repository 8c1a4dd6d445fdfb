/*
 * Listener for over-read report download results; errors via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.DownloadOverReadReportResult;

public interface OverReadReportCallback extends ErrorCallback {
    public void onOverReadReport(DownloadOverReadReportResult result);
}
