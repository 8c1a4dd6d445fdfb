package core;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The clock written to a monitor when a session ends: the time to set and whether the monitor
 * adjusts its clock by itself.
 */
public class TimeSettings implements Serializable {
    private Calendar time;
    private boolean autoAdjust;

    public void setTime(Calendar time) {
        this.time = time;
    }

    public void setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }
}
