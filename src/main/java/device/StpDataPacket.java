package device;

import java.util.Calendar;

/**
 * Raw bytes received from a device, with their packet type, the start of the communication
 * session (null before it started) and the time they were received.
 */
public class StpDataPacket {
    private final int type;
    private final byte[] data;
    private final Calendar sessionStart;
    private final Calendar receivedAt;

    public StpDataPacket(int type, byte[] data, Calendar sessionStart, Calendar receivedAt) {
        this.type = type;
        this.data = data;
        this.sessionStart = sessionStart;
        this.receivedAt = receivedAt;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public Calendar getSessionStart() {
        return sessionStart;
    }

    public Calendar getReceivedAt() {
        return receivedAt;
    }
}
