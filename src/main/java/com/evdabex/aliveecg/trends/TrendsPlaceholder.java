/*
 * An empty final class that declares no members.
 */
package com.evdabex.aliveecg.trends;

public final class TrendsPlaceholder {
}
