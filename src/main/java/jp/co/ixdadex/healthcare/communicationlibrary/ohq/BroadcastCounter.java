package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts, per device address, the system Bluetooth broadcasts (UUID fetched, ACL connected) that
 * arrive for a device while a connection is being prepared.
 */
final class BroadcastCounter {

    enum BroadcastType {
        BROADCAST_ACTION_UUID(BluetoothDevice.ACTION_UUID),
        BROADCAST_ACL_CONNECTED(BluetoothDevice.ACTION_ACL_CONNECTED);

        final String action;

        BroadcastType(String action) {
            this.action = action;
        }
    }

    static final class Record {
        final String address;
        int actionUuidCount;
        int aclConnectedCount;

        Record(String address) {
            this.address = address;
        }
    }

    private static BroadcastCounter instance;

    final ArrayList<String> addresses = new ArrayList<>();
    private final HashMap<String, Record> records = new HashMap<>();
    private final HashMap<String, BroadcastReceiver> receivers = new HashMap<>();
    private final Context context;

    private BroadcastCounter(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized BroadcastCounter getInstance(Context context) {
        if (instance == null) instance = new BroadcastCounter(context);
        return instance;
    }

    synchronized void startCounting(final String address, final BroadcastType type) {
        String key = address + type;
        if (address == null || receivers.containsKey(key)) return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && address.equals(device.getAddress())) count(address, type);
            }
        };
        receivers.put(key, receiver);
        context.registerReceiver(receiver, new IntentFilter(type.action));
    }

    synchronized void stopCounting(String address, BroadcastType type) {
        BroadcastReceiver receiver = receivers.remove(address + type);
        if (receiver != null) context.unregisterReceiver(receiver);
    }

    private synchronized void count(String address, BroadcastType type) {
        Record record = records.get(address);
        if (record == null) {
            record = new Record(address);
            saveRecord(record);
        }
        if (type == BroadcastType.BROADCAST_ACTION_UUID) {
            record.actionUuidCount++;
        } else {
            record.aclConnectedCount++;
        }
    }

    synchronized void saveRecord(Record record) {
        records.put(record.address, record);
        if (!addresses.contains(record.address)) addresses.add(record.address);
    }

    synchronized Record getRecord(String address) {
        return records.get(address);
    }
}
