/*
 * Holds four attribute resource ids from the app's generated R class as mutable static ints.
 */
package res.attrs;

public final class AttrIds {
    public static int attrOne = app.R.attr.actionUnderlineColor;
    public static int attrTwo = app.R.attr.actionUnderlinePadding;
    public static int attrThree = app.R.attr.actionUnderlinePaddingLeft;
    public static int attrFour = app.R.attr.actionUnderlinePaddingRight;
}
