package listener;

import device.StpDataPacket;

/**
 * Receives each block of raw bytes that a connected device sends.
 */
public interface DataListener {
    void onData(StpDataPacket packet);
}
