/*
 * Holds one static accessor that returns a fixed class-name string.
 */
package app.premium;

public final class HistoryPremiumViewModelName {
  public static String getName() {
    return "com.evdabex.aliveecg.kardiav2.viewholder.history.ekg.HistoryPremiumViewModel";
  }

  public HistoryPremiumViewModelName() {
  }
}
