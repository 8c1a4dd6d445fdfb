/*
 * Holds the layout and labelling settings read by EcgPdfPlotter: page origin, cell size, axis
 * spans and divisions, label formats, typefaces, and the double-amplitude and reversed flags.
 * Values are set through the constructor; only the origin has setters, which the plotter uses to
 * add its margin.
 */
package sdk.ekg.repository;

import android.graphics.Typeface;

public class PlotConfig {
    private float originX;
    private float originY;
    private String xLabel;
    private EcgPdfPlotter.LabelFormat xFormat;
    /**
     * Total x span drawn, in plot units; dividing it by xRange gives the number of large cells.
     */
    private float xScale;
    /**
     * Plot units per large cell along x, and also the step between x labels.
     */
    private float xRange;
    private int xDivisions; // small cells per large cell
    private String yLabel;
    private EcgPdfPlotter.LabelFormat yFormat;
    /**
     * Y span from the zero line to the top, in plot units; the drawn height is doubled when
     * doubleAmplitude is set.
     */
    private float yRange;
    /**
     * Plot units per large cell along y, and also the step between y labels.
     */
    private float yScale;
    private int yDivisions;// small cells per large cell
    private boolean doubleAmplitude;
    private boolean reversed;
    /**
     * Side of one small cell in page units.
     */
    private float gridSize;
    private Typeface labelTypeface;
    private Typeface titleTypeface;

    /**
     * Parameters follow this order rather than the field order: xScale comes before xRange, yRange
     * before yScale, and yFormat after the two flags.
     */
    public PlotConfig(float originX, float originY, String xLabel, float xScale, float xRange, int xDivisions,
                      EcgPdfPlotter.LabelFormat xFormat, String yLabel, float yRange, float yScale, int yDivisions,
                      boolean doubleAmplitude, boolean reversed, EcgPdfPlotter.LabelFormat yFormat, float gridSize, Typeface labelTypeface, Typeface titleTypeface){
        this.originX = originX;
        this.originY = originY;
        this.xLabel = xLabel;
        this.xScale = xScale;
        this.xRange = xRange;
        this.xDivisions = xDivisions;
        this.xFormat = xFormat;
        this.yLabel = yLabel;
        this.yRange = yRange;
        this.yScale = yScale;
        this.yDivisions = yDivisions;
        this.doubleAmplitude = doubleAmplitude;
        this.reversed = reversed;
        this.yFormat = yFormat;
        this.gridSize = gridSize;
        this.labelTypeface = labelTypeface;
        this.titleTypeface = titleTypeface;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public float getGridSize() {
        return gridSize;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginX() {
        return originX;
    }


    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public Typeface getLabelTypeface(){return labelTypeface;}

    public float getOriginY() {
        return originY;
    }

    public String getXLabel() {
        return xLabel;
    }

    public EcgPdfPlotter.LabelFormat getXFormat() {
        return xFormat;
    }

    public float getXScale() {
        return xScale;
    }

    public float getXRange() {
        return xRange;
    }

    public int getXDivisions() {
        return xDivisions;
    }

    public String getYLabel() {
        return yLabel;
    }

    public EcgPdfPlotter.LabelFormat getYFormat() {
        return yFormat;
    }

    public float getYRange() {
        return yRange;
    }

    public float getYScale() {
        return yScale;
    }

    public int getYDivisions() {
        return yDivisions;
    }

    public boolean isDoubleAmplitude() {
        return doubleAmplitude;
    }

    public boolean isReversed() {
        return reversed;
    }
}
