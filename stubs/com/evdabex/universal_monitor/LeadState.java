// Stand-in for the recording device library (the recorder can't be had): electrode contact.
package com.evdabex.universal_monitor;

public enum LeadState {
    OFF,
    ON
}
