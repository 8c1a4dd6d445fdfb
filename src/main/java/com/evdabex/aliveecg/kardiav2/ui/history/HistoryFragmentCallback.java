/*
 * Declares a single method that hands an EventListFragment to its implementer.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

public interface HistoryFragmentCallback {
  void onFragmentReady(EventListFragment fragment);
}
