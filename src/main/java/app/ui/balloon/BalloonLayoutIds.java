/*
 * Integer layout ids for the balloon card and popup layouts.
 */
package app.ui.balloon;

public final class BalloonLayoutIds {

    public static int balloonCardLayout = 2131558555;
    public static int balloonPopupLayout = 2131558556;


}
