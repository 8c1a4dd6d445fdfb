package sdk.ekg.repository;

/**
 * A point of a plot, in plot units or in page units.
 */
public class PlotPoint {
    private float x;
    private float y;

    public PlotPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
