/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.evdabex.aliveecg;

public final class ResourcePlaceholderOne {
}
