/*
 * Adds an integer entry-type code to DataSetBase; the bar, line and scatter interfaces all extend
 * it.
 */
package chart.dataset;

import com.github.mikephil.charting.data.Entry;

public interface EntryDataSet<T extends Entry> extends DataSetBase<T> {

    int getEntryType();

}
