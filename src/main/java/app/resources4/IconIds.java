/*
 * Holds one mutable static integer used as a drawable resource identifier.
 */
package app.resources4;

public final class IconIds {
    public static int ic_launcher_foreground = 2131365388;
}
