package app.ixdadex.settings;

import java.util.HashMap;

/**
 * The partners of each region (US, EU, Asia-Pacific), each mapped to the String[] of device ids
 * that it offers. The library's partner check reads them; no partner key is made here.
 */
class ActivityDevice {
    static final HashMap<String, Object> settingMap = new HashMap<String, Object>();
    static final HashMap<String, Object> groupMap = new HashMap<String, Object>();
    static final HashMap<String, Object> definitionMap = new HashMap<String, Object>();
}
