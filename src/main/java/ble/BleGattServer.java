/*
 * Runs two Android GATT servers side by side. One publishes the Current Time Service and answers
 * each characteristic read with the device clock. The other publishes a vendor service with a
 * notify-only characteristic whose client-configuration descriptor records which devices have
 * subscribed. startServers builds each service and passes it to openServer, which opens a server
 * with the matching callback and registers the service; each server lives in its own field guarded
 * by its own lock, and closeServer tears one down. The callbacks reach the servers through those
 * fields and take the same locks before calling sendResponse, while subscribedDevices is guarded
 * by synchronizing on the set itself.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.format.Time;

import ble.ieee.DebugLog;
import ble.ieee.LogSpec;
import app.flags.BleUuids;
import app.flags.DescriptorUuids;
import app.flags.GattServiceUuids;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * BLE GATTサーバー用クラス
 */
public final class BleGattServer {

    // ログ制御用クラス
    private LogSpec logSpec = new LogSpec();

    /**
     * Context
     */
    Context context = null;

    /**
     * プライマリサービスGATTサーバーインスタンス(Current Time Service)
     */
    android.bluetooth.BluetoothGattServer gattServer = null;
    /**
     * プライマリサービスシリアライズ用ロックオブジェクト
     */
    Object gattServerLock = new Object();

    /**
     * セカンダリサービスGATTサーバーインスタンス
     */
    BluetoothGattServer notifyServer = null;
    /**
     * セカンダリサービスシリアライズ用ロックオブジェクト
     */
    Object notifyServerLock = new Object();
    /**
     * セカンダリサービスNotify要求した接続を保持
     */
    Set<BluetoothDevice> subscribedDevices = new HashSet<BluetoothDevice>();


    // 接続統計情報
    /**
     * プライマリサービスのリクエスト回数
     */
    int primaryStarts = 0;
    /**
     * セカンダリサービスのリクエスト回数
     */
    int secondaryStarts = 0;

    /**
     * プライマリサービス追加処理回数
     */
    int primaryServicesAdded = 0;
    /**
     * セカンダリサービス追加処理回数
     */
    int secondaryServicesAdded = 0;


    /**
     * コンストラクタ
     * @param context application's context
     */
    protected BleGattServer(Context context) {
        // Only stores the context that openServer and closeServer later use to look up the
        // BluetoothManager; no Bluetooth resource is opened until startServers runs.
        this.context = context;
    }

    /**
     * GATTサーバーオブジェクトを起動してBluetoothGattServerオブジェクトを生成します
     * @param service Gattサービス
     * @param callback GATTサーバーコールバック
     * @return GATTサーバーオブジェクト
     */
    private BluetoothGattServer openServer(BluetoothGattService service,
                                           BluetoothGattServerCallback callback)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;

        // startServers passes a null service here when building its characteristic or descriptor
        // failed, so a failed build ends with the server field still null instead of an open
        // server with no service.
        if (service == null) {
            BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothGattService is null");
            return null;
        }
        if (callback == null) {
            BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothGattServerCallback is null");
            return null;
        }

        // The manager is looked up again on every call rather than cached, so a missing Bluetooth
        // system service is reported as an error here and the method returns null.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothManager is null");
            return null;
        }
        // openGattServer binds the given callback to the new server; every later connection, read,
        // write and service-added event for this server arrives on that callback object.
        BluetoothGattServer server = manager.openGattServer(context, callback);
        if (server == null) {
            BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothManager.openGattServer failed");
            return null;
        }
        try {
            // When addService reports false, the freshly opened server is closed before returning
            // null, so no server without its service is kept and the caller's field stays null,
            // letting a later startServers call try again.
            if (!server.addService(service)) {
                BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothGattServer.addService failed");
                server.close();
                return null;
            }
        } catch (Exception exp) {
            // An exception thrown from addService is only logged; execution then falls through and
            // the opened server is returned to the caller.
            BleLog.exception("BLEGattServer", DebugLog.LogKind.MESSAGE, exp, exp.getMessage());
        }
        return server;
    }

    /**
     * GATTサーバーオブジェクトに紐づくBluetoothGattCharacteristicオブジェクトを取得します
     * @param serviceUuid GATTサービスUUID
     * @param characteristicUuid GATTキャラクタリスティックUUID
     * @return GattCharacteristic
     */
    final BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        BluetoothGattService service;
        // notifyServer is read under notifyServerLock so the lookup cannot interleave with
        // startServers assigning it. Only the secondary server is searched, so null comes back
        // while that server is not running, when the service UUID is not registered on it, or when
        // the characteristic is absent from that service.
        synchronized (notifyServerLock) {
            if (notifyServer == null) {
                BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "GattServer is stopped");
                return null;
            }
            service = notifyServer.getService(serviceUuid);
        }
        if (service != null) {
            return service.getCharacteristic(characteristicUuid);
        }
        return null;
    }

    /**
     * 接続解除
     * @param gattServer GATTサーバーオブジェクト
     * @return null
     */
    final BluetoothGattServer closeServer(BluetoothGattServer gattServer) {
        // The return value is always null, which lets a caller clear its own reference in the same
        // statement, for example notifyServer = closeServer(notifyServer). A null argument does
        // nothing.
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        if (gattServer != null) {
            BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
            // When the manager cannot be obtained, the disconnect step is skipped, but the
            // services are still cleared and the server closed below.
            if (bluetoothManager == null) {
                // エラーログを上げる。
                BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "bluetoothManager is null");
            }
            else {
                // The device list comes from the system BluetoothManager for the GATT_SERVER
                // profile, and cancelConnection is issued on the given server for each device it
                // reports, before that server's services are removed.
                Iterable<BluetoothDevice> iterable = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
                for (BluetoothDevice device : iterable) {
                    gattServer.cancelConnection(device);
                }
                DebugLog.LogKind cancelKind = DebugLog.LogKind.TRACE;
            }

            try {
                // Services are cleared before the server is closed; a NullPointerException from
                // either call is logged and swallowed, so the method still returns null.
                gattServer.clearServices();
                gattServer.close();
            } catch (NullPointerException exp) {
                BleLog.caughtException("BLEGattServer", DebugLog.LogKind.MESSAGE, exp, exp.getMessage());
            }
        }
        return null;
    }


    /**
     * GATTサーバーを起動します
     * @param services GATTサーバー起動対象フラグ(下記定数値のbit和)<br>
     * 1:プライマリサービス<br>
     * 2:セカンダリサービス
     * @return true:成功 false:失敗
     */
    protected final boolean startServers(int services) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;

        // Each half runs under its own lock and only when its server field is still null and its
        // bit is set, so a server that is already running is left alone. Example: services = 3 on
        // a fresh object builds both servers; a following call with 3 changes nothing; services =
        // 2 touches only the secondary.
        synchronized (gattServerLock) {
            if (gattServer == null && (services & 1) != 0) {
                // Counts build attempts, including attempts where openServer later returns null;
                // onServiceAdded counts the registrations the stack actually confirmed.
                primaryStarts++;
                BluetoothGattService primaryService = new BluetoothGattService(GattServiceUuids.currentTimeService,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);

                // The characteristic holds no stored value that a read uses: every read is
                // answered by primaryCallback.onCharacteristicReadRequest with a value built from
                // the clock at that moment.
                BluetoothGattCharacteristic currentTime = new BluetoothGattCharacteristic(BleUuids.currentTime,
                        BluetoothGattCharacteristic.PROPERTY_READ |
                                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ |
                                BluetoothGattCharacteristic.PERMISSION_WRITE);

                // Nulling the service makes openServer log and return null, so gattServer stays
                // null and the next startServers call with bit 1 retries.
                if (!primaryService.addCharacteristic(currentTime)) {
                    BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothGattService.addCharacteristic failed");
                    primaryService = null;
                }

                // May assign null when opening failed; because the guard above tests gattServer ==
                // null, a failed start is retried on the next call.
                gattServer = this.openServer(primaryService, primaryCallback);
            }
        }

        synchronized (notifyServerLock) {
            if (notifyServer == null && (services & 2) != 0) {
                // Counts secondary build attempts, whether or not the open succeeds.
                secondaryStarts++;
                // Although kept in notifyServer and named secondary throughout, this service is
                // registered with SERVICE_TYPE_PRIMARY under the vendor service UUID.
                BluetoothGattService service = new BluetoothGattService(GattServiceUuids.vendorServiceC,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);

                // The client-configuration descriptor is the subscription switch for this
                // characteristic; secondaryCallback answers its reads from subscribedDevices per
                // device instead of from the descriptor's single stored value.
                BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(DescriptorUuids.clientConfig,
                        (BluetoothGattDescriptor.PERMISSION_READ |
                        BluetoothGattDescriptor.PERMISSION_WRITE));

                BluetoothGattCharacteristic character =
                        new BluetoothGattCharacteristic(BleUuids.notifyCharacteristic,
                                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                                BluetoothGattCharacteristic.PERMISSION_READ
                                        | BluetoothGattCharacteristic.PERMISSION_WRITE);

                // The else-if ensures addCharacteristic is attempted only after the descriptor was
                // attached; either failure nulls the service so openServer refuses it.
                if (!character.addDescriptor(descriptor)) {
                    BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothGattCharacteristic.addDescriptor failed");
                    service = null;
                } else if (!service.addCharacteristic(character)) {
                    BleLog.error("BLEGattServer", DebugLog.LogKind.MESSAGE, "BluetoothGattService.addCharacteristic failed");
                    service = null;
                }

                notifyServer = this.openServer(service, secondaryCallback);
            }
        }
        // Returns true on every path, including when neither server opened; whether a server is
        // running is visible only through gattServer, notifyServer or a non-null getCharacteristic
        // result.
        return true;
    }

    /**
     * プライマリサービスコールバッククラス
     */
    private final BluetoothGattServerCallback primaryCallback = new BluetoothGattServerCallback() {

        /**
         * リードリクエストを受け取った際にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param requestId  リクエスト識別子
         * @param offset リード開始位置
         * @param characteristic リード対象のキャラクタリスティック
         */
        @Override
        public final void onCharacteristicReadRequest(BluetoothDevice device,
                                                      int requestId, int offset,
                                                      BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", requestId, ",", offset, ",", characteristic.getUuid());

            // The value is rebuilt from the device clock for every read, and the request offset is
            // echoed into the response without being used to select part of the 10-byte array.
            Time now = new Time();
            now.setToNow();

            // 年(リトルエンディアン)、月、日、時、分、秒、曜日(日曜=7)、残り2バイトは0
            byte[] message = new byte[10];
            // The year is split into a low byte and a high byte, low first. Example: a year value
            // of 1000 gives 1000 % 256 = 232 in the first byte and 1000 / 256 = 3 in the second.
            int years = now.year;
            message[0] = (byte) (years % 256);
            message[1] = (byte) (years / 256);
            // Time.month counts 0 to 11, so adding 1 yields 1 to 12.
            message[2] = (byte) (now.month + 1);
            message[3] = (byte) now.monthDay;
            message[4] = (byte) now.hour;
            message[5] = (byte) now.minute;
            message[6] = (byte) now.second;
            // Time.weekDay uses 0 for Sunday and 1 to 6 for Monday to Saturday; remapping only 0
            // gives the range 1 (Monday) to 7 (Sunday).
            message[7] = (byte) now.weekDay;
            if (message[7] == 0) {
                message[7] = 7;
            }
            // The last two bytes are fixed at zero on every response.
            message[8] = 0;
            message[9] = 0;

            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE, "response:", message);

            // The response is sent under gattServerLock so it cannot overlap with startServers or
            // another callback touching gattServer; a false result from sendResponse is only
            // logged and the request is not retried.
            synchronized (gattServerLock) {
                if (!gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, message)) {
                    BleLog.error("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE, "sendResponse failed");
                }
            }
        }

        /**
         * ライトリクエストを受け取った際にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param requestId リクエスト識別子
         * @param characteristic ライト対象のキャラクタリスティック
         * @param preparedWrite when true, this write operation should be queued for later execution
         * @param responseNeeded when true, the callee expects a response to be sent
         * @param offset ライトオフセット位置
         * @param value 書込まれた値
         */
        @Override
        public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                       BluetoothGattCharacteristic characteristic,
                                                       boolean preparedWrite, boolean responseNeeded,
                                                       int offset, byte[] value) {
            // Writes to the time characteristic are only logged; no sendResponse call is made even
            // when responseNeeded is true, and the value is not stored.
            super.onCharacteristicWriteRequest(device, requestId, characteristic,
                    preparedWrite, responseNeeded, offset, value);

            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE, device.getAddress(),",",
                    characteristic.getUuid(),",", Arrays.toString(value));
        }

        /**
         * 接続/切断イベントによりコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param status GATTステータス
         * @param newState NOT CONNECTED=0など
         */
        @Override
        public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // Connection changes have no effect on the primary server's state; nothing is tracked
            // per device here.
            super.onConnectionStateChange(device, status, newState);
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        }

        /**
         * GATTディスクリプタの読取りリクエストを受け取った時にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param requestId リクエスト識別子
         * @param offset  読取り開始位置
         * @param descriptor リード対象のディスクリプターインスタンス
         */
        @Override
        public final void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                                  BluetoothGattDescriptor descriptor) {
            // Descriptor reads on the primary server are logged only and get no response from this
            // handler.
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", requestId, ",", offset, ",", descriptor.getUuid());

        }

        /**
         * GATTディスクリプタのWrite Requestを受け取った時にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param requestId リクエスト識別子
         * @param descriptor ライト対象のディスクリプターインスタンス
         * @param preparedWrite when true, this write operation should be queued for later execution.
         * @param responseNeeded when true, the callee expects a response to be sent
         * @param offset 書込み開始オフセット位置
         * @param value 書き込まれた値
         */
        @Override
        public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                                   BluetoothGattDescriptor descriptor,
                                                   boolean preparedWrite, boolean responseNeeded,
                                                   int offset, byte[] value) {
            // Descriptor writes on the primary server are logged only; no subscription is recorded
            // and no response is sent.
            super.onDescriptorWriteRequest(device, requestId, descriptor,
                    preparedWrite, responseNeeded, offset, value);
            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", descriptor.getUuid());
        }

        /**
         * Execute the current reliable write transaction
         * Respond with a GATT status code
         * to the remote device to indicate whether this operation was successful.
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param requestId リクエスト識別子
         * @param execute  True to write the pending ops
         */
        @Override
        public final void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            // Execute-write requests are logged only; no pending writes exist to apply because the
            // write handlers keep nothing.
            super.onExecuteWrite(device, requestId, execute);
            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", requestId, ",", Boolean.TRUE);
        }

        /**
         * MTUが変更された際にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param mtu 新しいMTU値
         */
        @Override
        public final void onMtuChanged(BluetoothDevice device, int mtu) {
            // The new MTU is logged only; responses keep the fixed 10-byte size.
            super.onMtuChanged(device, mtu);
            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", mtu);
        }

        /**
         * notification／indicationが送信された際にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param status 送信ステータス
         */
        @Override
        public final void onNotificationSent(BluetoothDevice device, int status) {
            // Only the send status is logged; nothing is queued or retried after a notification.
            super.onNotificationSent(device, status);
            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", status);
        }


        /**
         * プライマリサービス追加時にコールされる
         * @param status 処理ステータス
         * @param service インスタンスへの参照
         */
        @Override
        public final void onServiceAdded(int status, BluetoothGattService service) {
            // primaryServicesAdded is incremented whatever the status value, so it counts
            // completed add attempts reported by the stack, successful or not; the status itself
            // only goes to the log.
            super.onServiceAdded(status, service);
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;

            BleGattServer.this.primaryServicesAdded++;
            int serviceCount = BleGattServer.this.primaryStarts;

            BleLog.message("bluetoothGattServerCallbackCTS", DebugLog.LogKind.MESSAGE, service.getUuid(), ",", status);
        }
    };


    /**
     * セカンダリサービスコールバッククラス
     */
    private final BluetoothGattServerCallback secondaryCallback = new BluetoothGattServerCallback() {
        /**
         * 接続/切断イベントによりコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param status 接続ステータス
         * @param newState 新しい接続ステータス
         */
        @Override
        public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // A disconnect drops the device from subscribedDevices, so a device that reconnects
            // starts unsubscribed and its descriptor reads report notifications disabled until it
            // writes the enable value again.
            super.onConnectionStateChange(device, status, newState);
            BleLog.message("bluetoothGattServerCallbackCANS", DebugLog.LogKind.MESSAGE,
                    device, ",", status, ",", newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // subscribedDevices is locked on the set object itself, separate from
                // notifyServerLock, so subscription bookkeeping never waits on a response being
                // sent.
                synchronized (subscribedDevices) {
                    subscribedDevices.remove(device);
                }
            }
        }

        /**
         * GATTディスクリプタの読込みリクエストを受け取った時にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param requestId リクエスト識別子
         * @param offset  読取り開始位置
         * @param descriptor リード対象のディスクリプターインスタンス
         */
        @Override
        public final void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                                  BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            BleLog.message("bluetoothGattServerCallbackCANS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", requestId, ",", offset, ",", descriptor.getUuid());
            byte[] value;
            // The answer is chosen per device from set membership: a subscribed device reads
            // ENABLE_NOTIFICATION_VALUE and every other device reads DISABLE_NOTIFICATION_VALUE,
            // regardless of what was last written to the shared descriptor.
            synchronized (subscribedDevices) {
                value = subscribedDevices.contains(device)
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            }
            // A response is sent for every descriptor read; the lock on subscribedDevices is
            // already released at this point.
            sendSuccess(device, requestId, offset, value);
        }

        /** Answers the request with GATT_SUCCESS and value; a failed send is logged. */
        private void sendSuccess(BluetoothDevice device, int requestId, int offset, byte[] value) {
            // Shared by the read and write handlers; taking notifyServerLock keeps the send from
            // overlapping with startServers assigning notifyServer, and a false result is only
            // logged.
            synchronized (notifyServerLock) {
                if (!notifyServer.sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, value)) {
                    BleLog.error("bluetoothGattServerCallbackCANS", DebugLog.LogKind.MESSAGE, "sendResponse failed");
                }
            }
        }

        /**
         * GATTディスクリプタのWrite Requestを受け取った時にコールされる
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param requestId リクエスト識別子
         * @param descriptor ライト対象のディスクリプターインスタンス
         * @param preparedWrite when true, this write operation should be queued for later execution
         * @param responseNeeded when true, the callee expects a response to be sent
         * @param offset  書込み開始オフセット位置
         * @param value 書き込まれた値
         */
        @Override
        public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                                   BluetoothGattDescriptor descriptor,
                                                   boolean preparedWrite, boolean responseNeeded,
                                                   int offset, byte[] value) {
            super.onDescriptorWriteRequest(device, requestId, descriptor,
                    preparedWrite, responseNeeded, offset, value);

            BleLog.message("bluetoothGattServerCallbackCANS", DebugLog.LogKind.MESSAGE,
                    device.getAddress(), ",", descriptor.getUuid());

            // Arrays.equals compares contents, not references, so a client's own byte array
            // matches the constant. A value matching neither constant, such as the
            // indication-enable value or an array of another length, leaves the subscription state
            // unchanged.
            if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                synchronized (subscribedDevices) {
                    subscribedDevices.add(device);
                }
            } else if (Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                synchronized (subscribedDevices) {
                    subscribedDevices.remove(device);
                }
            }

            // The written value is stored on the descriptor object whatever it is, but reads in
            // this callback answer from subscribedDevices instead.
            descriptor.setValue(value);
            // A response is sent only when the client asked for one; a write without response gets
            // none, yet its subscription change above still applies.
            if (responseNeeded) {
                sendSuccess(device, requestId, offset, value);
            }
        }

        /**
         * notification／indicationが送信された際にコールされる
         *
         * @param device GATTサーバー接続先デバイスインスタンス
         * @param status GATTステータス
         */
        @Override
        public final void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            BleLog.message("bluetoothGattServerCallbackCANS", DebugLog.LogKind.MESSAGE, device.getAddress(), ",", status);
        }

        /**
         * セカンダリサービスの追加時にコールされる
         * @param status 処理ステータス
         * @param service インスタンスへの参照
         */
        @Override
        public final void onServiceAdded(int status, BluetoothGattService service) {
            // secondaryServicesAdded is incremented whatever the status, so it can be compared
            // with secondaryStarts to see how many opens the stack reported back.
            super.onServiceAdded(status, service);
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;

            BleGattServer.this.secondaryServicesAdded++;
            int serviceCount = BleGattServer.this.secondaryStarts;

            BleLog.message("bluetoothGattServerCallbackCANS", DebugLog.LogKind.MESSAGE, service.getUuid(), ",", status);
        }
    };
}
