/*
 * Assigns the facade that EventListFragment's background loader queries; call it before the loader
 * starts.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

import app.database.wrapper.AliveDaoFacade;

public final class EventListFragmentInjector {
  public static void setDbRepository(EventListFragment fragment, AliveDaoFacade facade) {
    fragment.eventSource = facade;
  }
}
