/*
 * Holds one resource id in a public static int that can be reassigned.
 */
package resource.ids.extra;

public final class ResourceIdsExtra {

    public static int resourceId = 2132017431;

}
