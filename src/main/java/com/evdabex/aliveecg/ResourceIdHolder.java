/*
 * Holds two mutable static resource ids, one for the preferences XML.
 */
package com.evdabex.aliveecg;

public final class ResourceIdHolder {
    public static int resourceId = 2132213761;
    public static int settingsId = R.xml.app_preferences;
}
