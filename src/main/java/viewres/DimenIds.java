/*
 * Dimension resource identifiers kept as fixed integers in public static fields.
 */
package viewres;

public final class DimenIds {
    public static int primarySize = 2131165300;
    public static int secondarySize = 2131165301;
}
