/*
 * Two background choices for the spectrum display: black or white.
 */
package app.gl.spectrum;

public enum SpectrumBackground {
    BLACK, WHITE;

}
