/*
 * Holds one layout resource identifier as a fixed integer, mainLayout.
 */
package layoutres;

public final class LayoutIds {
    public static int mainLayout = 2130969777;
}
