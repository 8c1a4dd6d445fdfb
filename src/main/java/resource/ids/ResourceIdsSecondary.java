/*
 * Holds one resource id in a public, non-final static int field.
 */
package resource.ids;

public final class ResourceIdsSecondary {

    public static int resourceId = 2132084227;

}
