/*
 * Implements EventAdapter.EventSelectionListener and declares no members of its own.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

import com.evdabex.aliveecg.EventAdapter;

public final class HistoryCallbackAdapter implements EventAdapter.EventSelectionListener {
}
