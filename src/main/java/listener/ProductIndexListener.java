package listener;

import java.io.Serializable;

import ble.ieee.BaseValue;

/**
 * Receives the serial id (product index) read from a connected monitor.
 */
public interface ProductIndexListener extends Serializable {
    void onProductIndex(String serialId, BaseValue result);
}
