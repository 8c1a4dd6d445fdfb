/*
 * Two named int style ids held as reassignable static fields.
 */
package support.ids;

public final class StringIds {

    public static int styleAppTheme = 0x7f1402d9;
    public static int styleDialog = 0x7f140e48;
}
