/*
 * Binds a view model into the InsightFragment it is given.
 */
package app.chart.format;

import com.evdabex.aliveecg.insightstabhistory.InsightFragment;

public interface InsightsBinder {
    void bindViewModel(InsightFragment fragment);
}
