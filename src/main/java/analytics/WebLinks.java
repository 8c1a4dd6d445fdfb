/*
 * Plain concatenation onto a fixed root that ends in a slash, so relativePath should not start
 * with one.
 */
package analytics;

public class WebLinks {
    private static String root = "https://www.vendor.example/";
    public static String buildUrl (String relativePath) {
        return root + relativePath;
    }
}
