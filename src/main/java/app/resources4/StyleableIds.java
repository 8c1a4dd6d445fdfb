/*
 * Pairs three index fields with one-element attribute id arrays, so each index of 0 selects the
 * only entry in its array.
 */
package app.resources4;

public final class StyleableIds {
    public static int indexPrimary = 0;

    public static int[] attrsPrimary = {16842755};
    public static int indexSecondary = 0;

    public static int[] attrsSecondary = {16842755};
    public static int indexTertiary = 0;

    public static int[] attrsTertiary = {2130969023};
}
