package app.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The device info file: the supported devices, each a map of its text fields ("id",
 * "deviceGroupIDKey", "deviceGroupIncludedGroupIDKey", "category", "modelName", ...).
 */
public class DeviceDefinition {
    private final List<HashMap<String, String>> devices = new ArrayList<HashMap<String, String>>();

    public List<HashMap<String, String>> getDevices() {
        return devices;
    }
}
