/*
 * A final class with no members: it holds no state and has no behavior.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

public final class HistoryPlaceholder {
}
