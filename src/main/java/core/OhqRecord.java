package core;

/**
 * One app notification setting sent to a monitor: its identifier, the app's package name, the
 * category, whether it is enabled and its priority text.
 */
public class OhqRecord {
    private final int identifier;
    private final String packageName;
    private final byte category;
    private final boolean notifyEnable;
    private final String priorityText;

    public OhqRecord(int identifier, String packageName, byte category, boolean notifyEnable, String priorityText) {
        this.identifier = identifier;
        this.packageName = packageName;
        this.category = category;
        this.notifyEnable = notifyEnable;
        this.priorityText = priorityText;
    }
}
