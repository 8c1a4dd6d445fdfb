/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

public final class EventListPlaceholder {
}
