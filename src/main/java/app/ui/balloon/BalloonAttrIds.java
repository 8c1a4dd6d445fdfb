/*
 * Integer attribute ids for balloon padding, radius, arrow, elevation, margin, text size, alpha
 * and colour.
 */
package app.ui.balloon;

public final class BalloonAttrIds {


    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static int balloonPadding = 2130771982;
    public static int balloonRadius = 2130771985;
    public static int arrowWidth = 2130771986;
    public static int arrowHeight = 2130771987;
    public static int arrowPosition = 2130771988;
    public static int balloonElevation = 2130771989;
    public static int balloonMargin = 2130771991;
    public static int balloonTextSize = 2130771992;
    public static int balloonAlpha = 2130771993;
    public static int balloonBackgroundColor = 2130771994;

}
