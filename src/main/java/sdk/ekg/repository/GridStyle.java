package sdk.ekg.repository;

/**
 * Colours and stroke widths of a plot grid: its border, the major and minor cell lines, and the
 * ruler markers, which are markerLength page units long.
 */
public class GridStyle {
    public final int borderColor;
    public final float borderWidth;
    public final int majorColor;
    public final float majorWidth;
    public final int minorColor;
    public final float minorWidth;
    public final float markerLength;
    public final float markerWidth;
    public final int markerColor;

    public GridStyle(int borderColor, float borderWidth, int majorColor, float majorWidth, int minorColor,
                     float minorWidth, float markerLength, float markerWidth, int markerColor) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.majorColor = majorColor;
        this.majorWidth = majorWidth;
        this.minorColor = minorColor;
        this.minorWidth = minorWidth;
        this.markerLength = markerLength;
        this.markerWidth = markerWidth;
        this.markerColor = markerColor;
    }
}
