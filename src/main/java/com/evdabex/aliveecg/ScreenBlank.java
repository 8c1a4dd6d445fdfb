package com.evdabex.aliveecg;

/** Holds the marker type of screens that may be shown over a blanked screen. */
public final class ScreenBlank {
    private ScreenBlank() {
    }

    /** Marks a screen shown over a blanked screen; it needs no callbacks. */
    public interface ScreenBlankListener {
    }
}
