/*
 * Holds five int arrays and, as separate fields, the positions within those arrays that callers
 * read by name. Each index constant is named after its array and position, so itemAttrsIndex3
 * equals 3 and selects the fourth entry of itemAttrs.
 */
package app.styleables;

public final class AttrIds {

    /**
     * Eleven entries, so valid itemAttrs indexes run from 0 to 10, matching the itemAttrsIndex
     * constants below.
     */
    public static int[] itemAttrs = {16842960,
                                            2130969033,
                                            2130969108,
                                            2130969122,
                                            2130969349,
                                            2130969703,
                                            2130969704,
                                            2130969705,
                                            2130969706,
                                            2130969707,
                                            2130969787};;

    /**
     * Four entries; buttonAttrsIndex0 to buttonAttrsIndex3 cover every position.
     */
    public static int[] buttonAttrs = {16842755,
                                              16843245,
                                              2130968653,
                                              2130969642};;

    /**
     * Four entries, but only positions 1 to 3 have named index constants.
     */
    public static int[] chipAttrs = {16844014,
                                            2130968578,
                                            2130969569,
                                            2130970157};;

    /**
     * Single entry, read through toolbarAttrsIndex0.
     */
    public static int[] toolbarAttrs = {2130969910};;

    /**
     * Three entries; the first itemAttrs value appears here again at position 1.
     */
    public static int[] viewAttrs = {16842753,
                                            16842960,
                                            2130969811};;

    public static int toolbarAttrsIndex0 = 0;

    public static int itemAttrsIndex3 = 3;

    public static int buttonAttrsIndex1 = 1;

    public static int buttonAttrsIndex0 = 0;

    public static int chipAttrsIndex3 = 3;

    public static int itemAttrsIndex7 = 7;

    public static int itemAttrsIndex9 = 9;

    public static int buttonAttrsIndex3 = 3;

    public static int itemAttrsIndex6 = 6;

    public static int itemAttrsIndex5 = 5;

    public static int viewAttrsIndex2 = 2;

    public static int itemAttrsIndex2 = 2;

    public static int itemAttrsIndex4 = 4;

    public static int chipAttrsIndex2 = 2;

    public static int buttonAttrsIndex2 = 2;

    public static int chipAttrsIndex1 = 1;

    public static int viewAttrsIndex0 = 0;

    public static int itemAttrsIndex1 = 1;

    public static int itemAttrsIndex10 = 10;

    public static int itemAttrsIndex0 = 0;

    public static int viewAttrsIndex1 = 1;

    public static int itemAttrsIndex8 = 8;
}
