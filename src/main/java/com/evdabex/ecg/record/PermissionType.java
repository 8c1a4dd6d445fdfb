package com.evdabex.ecg.record;

/**
 * A permission a recording could not start without. Its name travels in arguments and parcels.
 */
public enum PermissionType {
    LOCATION_PERMISSION,
    NEARBY_DEVICES_PERMISSION;

    /**
     * The type with the given name, or null for an unknown name.
     */
    public static PermissionType fromName(String name) {
        for (PermissionType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
