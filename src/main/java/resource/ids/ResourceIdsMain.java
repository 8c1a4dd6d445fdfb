/*
 * Holds one resource id in a public static int that is not final.
 */
package resource.ids;

final public class ResourceIdsMain {

    public static int resourceId = 2130968977;

}
