/*
 * Implements EventAdapter.AdapterCallbacks by holding the EventListFragment delegate passed at
 * construction, with no other members.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

import com.evdabex.aliveecg.EventAdapter;

public final class HistoryCallbackHolder implements EventAdapter.AdapterCallbacks {
  public final EventListFragment delegate;

  public HistoryCallbackHolder(EventListFragment delegate) {
    this.delegate = delegate;
  }
}
