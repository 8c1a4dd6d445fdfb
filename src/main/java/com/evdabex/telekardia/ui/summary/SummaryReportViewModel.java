/*
 * Holds no state or behavior; SummaryReportFragment only obtains an instance of it.
 */
package com.evdabex.telekardia.ui.summary;

import androidx.lifecycle.ViewModel;

public class SummaryReportViewModel extends ViewModel {
}
