/*
 * Narrows the parent chart to the records that pass its range check and are also flagged
 * isRestingHeartRate, and gives the chart its own title and subtitle resources.
 */
package com.evdabex.aliveecg.trends;

import app.attrs.DrawableIds;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.StringResources;

import org.joda.time.DateTime;

public class FilteredTrendFragment extends BpChartFragment2 {

    @Override
    protected boolean isWithinRange(DateTime startInterval, DateTime endInterval, EcgRecord r) {
        return super.isWithinRange(startInterval, endInterval, r) && r.isRestingHeartRate;
    }

    @Override
    public int getTitleResId() {
        return DrawableIds.filteredTrendTitle;
    }

    @Override
    public int getSubtitleResId() {
        return StringResources.filteredTrendSubtitle;
    }

}
