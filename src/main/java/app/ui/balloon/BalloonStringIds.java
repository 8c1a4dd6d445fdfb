/*
 * Integer string ids for the balloon's title, body, close, action and hint text.
 */
package app.ui.balloon;

public final class BalloonStringIds {

    public static int titleText = 2132082741;
    public static int bodyText = 2132082742;

    public static int closeText = 2132082743;
    public static int actionText = 2132082744;

    public static int hintText = 2132082745;


}
