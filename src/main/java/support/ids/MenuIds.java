package support.ids;

/**
 * Fields are static and not final, so an assignment changes the id for every reader.
 */
public final class MenuIds {

    public static int layoutHome = 0x7f0d0048;
    public static int layoutDetail = 0x7f0d0057;
    public static int layoutProgress = 0x7f0d005b;
    public static int layoutError = 0x7f0d005c;
    public static int layoutDialog = 0x7f0d0069;
    public static int layoutEmpty = 0x7f0d038f;
}
