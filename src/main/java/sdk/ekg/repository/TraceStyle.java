package sdk.ekg.repository;

/**
 * How a trend trace is drawn: a dot of pointRadius per value, joined by lines of lineWidth.
 */
public class TraceStyle {
    public final int pointColor;
    public final float pointRadius;
    public final int lineColor;
    public final float lineWidth;

    public TraceStyle(int pointColor, float pointRadius, int lineColor, float lineWidth) {
        this.pointColor = pointColor;
        this.pointRadius = pointRadius;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
    }
}
