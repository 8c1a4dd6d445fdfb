/*
 * Subclass that only replaces the recorder hardware tag.
 */
package com.evdabex.universal_monitor.devices;

public class SakuraOneDevice extends KardiaMobileDevice {
    public SakuraOneDevice() {
        super();
        setRecorderHardware("ixdadex_connect");
    }
}
