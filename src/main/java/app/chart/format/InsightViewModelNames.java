/*
 * Returns one fixed, fully qualified view model class name as a string.
 */
package app.chart.format;

public final class InsightViewModelNames {
  public static String getViewModelClassName() {
    return "com.evdabex.aliveecg.insightstabhistory.InsightViewModel";
  }
}
