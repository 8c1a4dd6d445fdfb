/*
 * Exposes a single mutable static int fixed to a literal value.
 */
package app.attrs;

public final class ResourceIdsH {

    public static int res_7f120016 = 2131886102;

}
