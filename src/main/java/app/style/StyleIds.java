/*
 * Holds one mutable static int that any code may reassign.
 */
package app.style;

public final class StyleIds {

    public static int primaryStyleId = 2131367302;

}
