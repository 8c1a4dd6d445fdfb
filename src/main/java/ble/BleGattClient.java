/*
 * Wraps one Android BluetoothDevice and its BluetoothGatt connection, passing GATT operations and
 * pairing actions to the platform and relaying the platform's asynchronous GATT events to a
 * GattClientCallback. connect() creates the gatt handle that the GATT operation methods need;
 * before that, or after close() clears it, they return false or null without calling the platform.
 * Events arrive on the inner BluetoothGattCallback, which records connection state changes and
 * hands events on to the callback. The instance methods are synchronized on the client, and the
 * connection-state event takes the same lock before calling out. Refresh, bond removal, bond
 * cancelling, PIN conversion, alias and passkey actions go through ReflectionHelper by method
 * name, and reflective exceptions are logged and turned into false or null.
 */
package ble;

import static ble.ieee.DebugLog.LogKind.END;
import static ble.ieee.DebugLog.LogKind.MESSAGE;
import static ble.ieee.DebugLog.LogKind.START;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import callback.GattClientCallback;
import ble.ieee.DebugLog;
import ble.ieee.ReflectionHelper;

public final class BleGattClient {

    private static final String TAG = "BLEGattClient";

    // Log tag including the device address.
    private String tag;

    // Receives the gatt events.
    GattClientCallback callback;

    /**
     * Used both to open the GATT connection in connect() and to look up the BluetoothManager for
     * adapter and connection state.
     */
    private Context context;

    /**
     * Set by the constructor, which rejects null, and used for connecting, bonding, pairing and
     * alias calls.
     */
    BluetoothDevice device;

    /**
     * Null until connect() succeeds and again after close(); every GATT operation checks it first.
     */
    private BluetoothGatt gatt;

    /**
     * Written only by onConnectionStateChange and starts at 0, the value of STATE_DISCONNECTED, so
     * it reads as disconnected until the first event.
     */
    int connectionState;

    /**
     * Handed to connectGatt in connect(), so the platform delivers every event for this connection
     * here; apart from the connection-state handler these methods take no lock.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            DebugLog.LogKind kind = START;
            if (gatt != null) {
                gatt.getDevice().getAddress();
            }
            if (characteristic != null) {
                characteristic.getUuid();
            }
            if (characteristic != null) {
                characteristic.getValue();
            }

            // The characteristic is forwarded even when null; the null checks above guard only the
            // logging reads.
            callback.onCharacteristicChanged(characteristic);
        }

        @Override
        public final void onCharacteristicRead(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic, int status) {
            DebugLog.LogKind kind = START;
            if (gatt != null) {
                gatt.getDevice().getAddress();
            }
            if (characteristic != null) {
                characteristic.getUuid();
            }
            if (characteristic != null) {
                characteristic.getValue();
            }

            callback.onCharacteristicRead(characteristic, status);

        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic, int status) {
            DebugLog.LogKind kind = START;
            if (gatt != null) {
                gatt.getDevice().getAddress();
            }
            if (characteristic != null) {
                characteristic.getUuid();
            }

            callback.onCharacteristicWrite(characteristic, status);

        }

        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Logs the device address, or null when the platform passes no gatt object.
            BleLog.logAt(TAG, START,
                    (gatt != null) ? gatt.getDevice().getAddress() : null,
                    ",", status, ",", newState);

            // A failed status overrides the reported state: status other than GATT_SUCCESS with
            // newState STATE_CONNECTED still records STATE_DISCONNECTED, so callers never see a
            // connection that came from an error.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectionState = BluetoothGatt.STATE_DISCONNECTED;
            } else {
                connectionState = newState;
            }

            // The callback runs under the client lock, so it cannot interleave with a synchronized
            // operation such as close(), and it receives the corrected connectionState rather than
            // the raw newState.
            synchronized (BleGattClient.this) {
                callback.onConnectionStateChange(gatt, device, status, connectionState);
            }

        }

        @Override
        public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            DebugLog.LogKind kind = START;
            BleLog.logAt(TAG, MESSAGE,
                    (gatt != null) ? gatt.getDevice().getAddress() : null,
                    ",",
                    (descriptor != null) ? descriptor.getUuid() : null,
                    ",", status, ",",
                    (descriptor != null) ? descriptor.getValue() : null);

            callback.onDescriptorRead(descriptor, status);

        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt,
                                            BluetoothGattDescriptor descriptor, int status) {
            DebugLog.LogKind kind = START;
            BleLog.logAt(TAG, MESSAGE,
                    (gatt != null) ? gatt.getDevice().getAddress() : null,
                    ",",
                    (descriptor != null) ? descriptor.getUuid() : null,
                    ",", status);

            callback.onDescriptorWrite(descriptor, status);

        }

        @Override
        public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            DebugLog.LogKind kind = START;
            // The log shows the raw ATT MTU, but the callback gets it less the 3-byte ATT header,
            // so a negotiated 247 is reported as 244; this is the inverse of the +3 in requestMtu.
            BleLog.logAt(TAG, MESSAGE,
                    (gatt != null) ? gatt.getDevice().getAddress() : null,
                    ",", status, ",", mtu);

            // Minus 3 byte.
            callback.onMtuChanged(mtu - 3, status);

        }

        @Override
        public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            // Reliable-write completion is not forwarded to the callback.
            DebugLog.LogKind kind = START;
            if (gatt != null) {
                gatt.getDevice().getAddress();
            }
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {

            BleLog.logAt(TAG, START,
                    (gatt != null) ? gatt.getDevice().getAddress() : null,
                    ",", status);

            // Only the status is passed on; the discovered services are fetched afterwards through
            // getServices().
            callback.onServicesDiscovered(status);

        }


    };

    /**
     * @exception IllegalArgumentException if any argument is null
     */
    protected BleGattClient(BluetoothDevice device, Context context, GattClientCallback callback) {
        DebugLog.LogKind kind = START;

        // All three arguments are required, and the message shows each value so the null one can
        // be identified.
        if (device == null || context == null || callback == null) {

            throw new IllegalArgumentException("BluetoothDevice:" + device
                + ", Context:" + context
                + "BLEGattClientCallback:" + callback);
        }

        // Fixed per device so the log lines of several clients can be told apart.
        this.tag = TAG + "(" + device.getAddress() + ")";

        this.context = context;

        this.device = device;

        this.callback = callback;

    }


    /**
     * The priority value goes to the platform unchanged; without a connection the result is false.
     */
    protected final synchronized boolean requestConnectionPriority(int priority) {
        BleLog.logAt(tag, START, priority);

        boolean retVal = false;

        if (gatt != null) {

            retVal = gatt.requestConnectionPriority(priority);
        }

        BleLog.logAt(tag, END, retVal);
        return retVal;
    }


    protected final synchronized boolean writeDescriptor(BluetoothGattDescriptor  uuid) {
        BleLog.logAt(tag, MESSAGE, uuid.getUuid(), ",", uuid.getValue());

        // Short-circuits to false before connect() or after close(); true means only that the
        // write was started, and the outcome comes in onDescriptorWrite.
        return gatt != null && gatt.writeDescriptor(uuid);

    }


    protected final synchronized boolean writeCharacteristic(BluetoothGattCharacteristic uuid) {
        DebugLog.LogKind kind = START;
        uuid.getUuid();
        uuid.getWriteType();
        uuid.getValue();

        // The value and write type must already be set on the characteristic; the result arrives
        // later in onCharacteristicWrite.
        return gatt != null && gatt.writeCharacteristic(uuid);

    }

    protected final synchronized boolean setCharacteristicNotification(BluetoothGattCharacteristic uuid, boolean descriptor) {
        BleLog.logAt(tag, MESSAGE, uuid.getUuid(),
                ",", descriptor);

        // The descriptor flag is passed as the enable value; this changes only local delivery, and
        // the remote side is switched on separately through writeDescriptor.
        return gatt != null && gatt.setCharacteristicNotification(uuid, descriptor);

    }

    protected final synchronized boolean readCharacteristic(BluetoothGattCharacteristic uuid) {
        DebugLog.LogKind kind = START;
        uuid.getUuid();

        // The read value arrives later in onCharacteristicRead.
        return gatt != null && gatt.readCharacteristic(uuid);

    }


    protected final synchronized boolean readDescriptor(BluetoothGattDescriptor uuid) {
        BleLog.logAt(tag, MESSAGE, uuid.getUuid());

        return gatt != null && gatt.readDescriptor(uuid);

    }

    /**
     * Only disconnects; the gatt object is kept so the disconnect event can still arrive, and
     * close() is what releases it.
     */
    protected final synchronized void disconnect() {
        DebugLog.LogKind kind = START;
        if (gatt != null) {
            gatt.disconnect();
            BleLog.logAt(tag, MESSAGE, gatt);
        }
    }

    protected final synchronized void close() {
        DebugLog.LogKind kind = START;

        // After closing, gatt is set to null even if it was already null, so later operations
        // return false until connect() runs again.
        if (gatt != null) {
            gatt.close();
            BleLog.logAt(tag, MESSAGE, gatt);
        }

        // Clear gatt
        gatt = null;

    }

    protected final synchronized boolean discoverServices() {
        DebugLog.LogKind kind = START;
        boolean retVal = false;

        // If the gatt exist.
        if (gatt != null) {
            // True means discovery started; completion is reported through onServicesDiscovered.
            retVal = gatt.discoverServices();
        }

        BleLog.logAt(tag, END, retVal);
        return retVal;

    }

    protected final synchronized List<BluetoothGattService> getServices() {
        DebugLog.LogKind kind = START;

        // Null means there is no connection, as distinct from a connected gatt that returns an
        // empty list.
        List<BluetoothGattService> serviceList = null;
        if (gatt != null) {
            serviceList = gatt.getServices();
        }

        BleLog.logAt(tag, MESSAGE, gatt);
        return serviceList;
    }

    /**
     * Request MTU.
     */
    protected final synchronized boolean requestMtu(int pMtu) {
        // Callers pass the payload size and 3 is added for the ATT header, so a request for 244
        // asks the platform for 247.
        BleLog.logAt(tag, START, pMtu);

        // It adds 3byte.
        boolean retVal = (gatt != null) ? gatt.requestMtu(pMtu + 3) : false;

        BleLog.logAt(tag, END, retVal);
        return retVal;

    }


    /**
     * Returns 0 if Bluetooth is not available, 1 if the adapter is off and 2 if it is on.
     */
    protected final synchronized int  getAdapterState() {
        DebugLog.LogKind kind = START;

        // A missing BluetoothManager is treated like a missing adapter, so either one gives 0.
        BluetoothManager bluetoothManager = getBluetoothManager();
        BluetoothAdapter bluetoothAdapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            BleLog.logAt(tag, MESSAGE, "bluetooth is not available");

            return 0;

        }

        return bluetoothAdapter.isEnabled() ? 2 : 1;

    }


    protected final synchronized boolean setPairingConfirmation() {
        DebugLog.LogKind kind = START;

        boolean retVal;

        if(device == null) {
            BleLog.logAt(tag, MESSAGE, "device is not available");

            retVal = false;
        } else {

            // Always confirms, passing true; there is no path that rejects the pairing request.
            retVal = device.setPairingConfirmation(true);

        }

        BleLog.logAt(tag, END, retVal);
        return retVal;

    }

    /**
     * Refreshes the gatt cache through the hidden refresh method.
     */
    protected final synchronized boolean refresh() {
        DebugLog.LogKind kind = START;
        boolean retVal = false;
        if (gatt != null) {

            try {

                // The method is looked up with no parameter types and called with no arguments,
                // and its result is unboxed to boolean.
                retVal = (boolean) ReflectionHelper.invoke(gatt, "refresh", null, null);

            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLog.logThrowableAt(tag, MESSAGE, e, "refreshGatt exception. ", e.getMessage());
            }

        }

        BleLog.logAt(tag, MESSAGE, retVal);
        return retVal;

    }

    protected final synchronized boolean createBond() {
        DebugLog.LogKind kind = START;
        boolean retVal;

        if(device == null) {

            BleLog.logAt(tag, MESSAGE, "device is not available");
            retVal = false;

        } else {

            // True means bonding started; the final bond state has to be read later through
            // getBondState.
            retVal = device.createBond();

        }

        BleLog.logAt(tag, END, retVal);
        return retVal;
    }


    protected final synchronized int getBondState() {
        DebugLog.LogKind kind = START;

        int retVal = 0;

        retVal = device.getBondState();

        return retVal;
    }

    protected final synchronized boolean isBonded() {
        DebugLog.LogKind kind = START;

        // Calls getBondState on the same lock; Java monitors are reentrant, so the nested
        // synchronized call does not block.
        return getBondState() == BluetoothDevice.BOND_BONDED;

    }


    protected final synchronized boolean removeBond() {
        DebugLog.LogKind kind = START;

        boolean retVal = false;

        if(device == null) {

            BleLog.logAt(tag, MESSAGE, "device is not available");

        } else {

            try {

                // Looked up by name with no parameters; any reflective failure leaves retVal
                // false.
                retVal = (boolean) ReflectionHelper.invoke(device, "removeBond", null, null);

            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLog.logMessageAt(tag, MESSAGE, "removeBond exception. ", e.getMessage());
            }

        }

        BleLog.logAt(tag, END, retVal);
        return retVal;
    }


    protected final synchronized boolean cancelBondProcess() {
        DebugLog.LogKind kind = START;

        boolean retVal = false;

        if(device == null) {
            BleLog.logAt(tag, MESSAGE, "device is not available");

        } else {

            try {

                // Same pattern as removeBond: a no-argument reflective call whose failure leaves
                // the result false.
                retVal = (boolean) ReflectionHelper.invoke(device, "cancelBondProcess", null, null);

            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLog.logThrowableAt(tag, MESSAGE, e, "cancelBondProcess exception. ", e.getMessage());
            }

        }

        BleLog.logAt(tag, END, retVal);
        return retVal;
    }


    protected final synchronized boolean setPin(String pincode) {
        BleLog.logAt(tag, START);

        boolean retVal = false;

        if(device == null) {
            BleLog.logAt(tag, MESSAGE, "device is not available");

        } else {
            // The PIN is converted by the device's own converter; a null result skips setPin and
            // returns false.
            byte[] pincodeBytes = pinToBytes(pincode);

            if(pincodeBytes != null) {

                // Call setPin.
                retVal = device.setPin(pincodeBytes);

            } else {
                BleLog.logMessageAt(tag, MESSAGE, "pinCode is illegal.");

            }

        }

        BleLog.logAt(tag, END, retVal);
        return retVal;
    }

    /**
     * Convert pin to bytes.
     * @return the bytes, or null if the conversion failed
     */
    private byte[] pinToBytes(String pin) {
        DebugLog.LogKind kind = START;

        byte[] pincodeBytes = null;

        try {
            // The String parameter type is given so the one-argument method is the one found.
            pincodeBytes = (byte[])ReflectionHelper.invoke(device, "convertPinToBytes",
                    new Class[]{String.class}, new Object[]{pin});


        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            // Will return null.
            BleLog.logThrowableAt(tag, MESSAGE, e, "convertPinToBytes exception. ", e.getMessage());

        }

        return pincodeBytes;
    }

    protected final synchronized boolean setAlias(String value) {
        BleLog.logAt(tag, START, value);

        boolean retVal = false;
        try {

            if (device == null) {

                BleLog.logMessageAt(tag, MESSAGE, "device is not available");
                // This early return skips the END log line, while a reflective failure logs and
                // falls through to return false.
                return false;

            } else {

                retVal = (boolean) ReflectionHelper.invoke(device, "setAlias",
                        new Class[]{String.class}, new Object[]{value});

            }

        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {

            BleLog.logThrowableAt(tag, MESSAGE, e, "refreshGatt exception. ", e.getMessage());

        }

        // Finish
        BleLog.logAt(tag, END, retVal);
        return retVal;
    }


    protected final synchronized int getConnectionState() {
        DebugLog.LogKind kind = START;

        // The cached value is the fallback when no BluetoothManager is available.
        int deviceConnectionState = connectionState;

        BluetoothManager bluetoothManager = getBluetoothManager();

        // Get connection state from the manager when possible.
        if (bluetoothManager != null && device != null) {

            // The state reported by the system overrides the cached value, so this can differ from
            // getCachedConnectionState, for example when the last event carried a failure status.
            deviceConnectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

        }

        return deviceConnectionState;

    }


    protected final synchronized int getCachedConnectionState() {
        DebugLog.LogKind kind = START;

        return connectionState;

    }

    protected final synchronized boolean setPasskey(String passkey) {
        BleLog.logAt(tag, START);

        boolean retVal = false;
        try {

            // The passkey is parsed as a decimal int into 4 bytes in the platform's native order;
            // "123456" is 0x0001E240, which on a little-endian device gives 40 E2 01 00.
            ByteBuffer buffer = ByteBuffer.allocate(4);

            buffer.order(ByteOrder.nativeOrder());
            buffer.putInt(Integer.parseInt(passkey));
            // The service object comes from a static getService call, and setPasskey receives the
            // device, true, the array length (always 4) and the bytes.
            byte[] ouTputValue = buffer.array();

            // setPasskey is called on the hidden Bluetooth service object.
            retVal = (boolean)ReflectionHelper.invoke(
                    ReflectionHelper.invokeStatic(BluetoothDevice.class, "getService", null, null),
                    "setPasskey",
                    new Class[]{BluetoothDevice.class, boolean.class, int.class, byte[].class},
                    new Object[]{device, Boolean.TRUE, ouTputValue.length, ouTputValue});

        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            BleLog.logThrowableAt(tag, MESSAGE, e, "setPasskey exception. ", e.getMessage());
        }

        BleLog.logAt(tag, END, retVal);
        return retVal;


    }

    protected final synchronized String getAlias() {
        DebugLog.LogKind kind = START;

        String retVal = null;

        try {

            if (device == null) {
                BleLog.logAt(tag, MESSAGE, "device is not available");
                return null;
            }

            // Returns null both when the device is missing and when the reflective call throws.
            retVal = (String) ReflectionHelper.invoke(device, "getAlias",
                    null, null);

        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {

            BleLog.logThrowableAt(tag, MESSAGE, e, "refreshGatt exception. ", e.getMessage());

        }

        // Finish
        BleLog.logAt(tag, END, retVal);
        return retVal;

    }


    protected final synchronized void connect() {
        DebugLog.LogKind kind = START;
        // Connects directly with autoConnect false and stores the returned gatt for the other
        // methods; if connectGatt throws IllegalArgumentException, the message is logged and gatt
        // keeps its previous value.
        try {

            // Call connectGatt method.
            gatt = device.connectGatt(context, false, gattCallback);

            BleLog.logAt(tag, MESSAGE, gatt);

        } catch (IllegalArgumentException e) {
            BleLog.logMessageAt(tag, END, e.getMessage());
        }

    }

    /**
     * @return BluetoothManager
     */
    private BluetoothManager getBluetoothManager() {
        DebugLog.LogKind kind = START;

        // The system service lookup can return null, and both callers handle that case.
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

}
