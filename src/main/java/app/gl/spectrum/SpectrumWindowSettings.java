package app.gl.spectrum;

/**
 * Settings of the spectrum view's drawing window; the renderer keeps one for its view.
 */
public final class SpectrumWindowSettings {
}
