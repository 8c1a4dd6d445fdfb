/*
 * Fans each scanned advertisement out to every registered scan whose name pattern or address list
 * accepts it, delivering results on a background handler thread. A static map keys each dispatcher
 * by its ScanObject callback: start registers one, replacing any earlier registration and its
 * timeout, while stop and removeScan unregister it and post a final onResult carrying a null
 * connection and a code. The static entry points synchronize on the class, so registration changes
 * and dispatch never interleave; the posted callbacks run later, outside that lock. deviceCounts
 * tallies advertisements per address until logStats prints and resets it.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import ble.ieee.ByteUtils;
import ble.ieee.DebugLog;
import ble.scan.ScanObject;
import app.flags.FeatureFlagFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * BLEスキャン制御用クラス
 */
public class BleScanDispatcher {

    ScanObject scanCallback;
    private Pattern namePattern;
    private String[] addresses;

    private static Map<ScanObject, BleScanDispatcher> scanObjects = new HashMap<ScanObject, BleScanDispatcher>();
    private static Bundle deviceCounts = new Bundle();
    private static Handler timeoutHandler = null;
    private static Handler postHandler = null;

    private Runnable timeoutTask;

    interface ScanTimeoutListener {
        void onTimeout(ScanObject scanObjects, BleScanDispatcher self);
    }

    /**
     * A null or empty name array gives a null pattern, meaning no name filter. Otherwise the names
     * are joined into one alternation, each name used as regex syntax as given. Example: {"ABC",
     * "XY"} builds "ABC|XY".
     */
    private BleScanDispatcher(ScanObject scanCallback, String[] addresses, String[] scanNames) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        this.scanCallback = scanCallback;
        this.addresses = addresses;
        Pattern compiledPattern;
        if (scanNames == null || scanNames.length == 0) {
            compiledPattern =  null;
        } else {
            StringBuffer pattern = new StringBuffer();
            for (String scanName: scanNames) {
                pattern.append(scanName).append("|");
            }
            // Dropping the final character removes the trailing "|" that the loop appends after
            // the last name.
            compiledPattern = Pattern.compile(pattern.substring(0, pattern.length() - 1));
        }

        this.namePattern = compiledPattern;
        DebugLog.LogKind endKind = DebugLog.LogKind.TRACE;
    }

    /**
     * BLE接続クラスへの呼出し
     * @param device BluetoothDevice
     * @param rssi RSSI
     * @param advertiseData アドバタイズデータ
     * @param parseDatas 解析済データ
     * @param context context
     */
    protected synchronized static void dispatch(final BluetoothDevice device, final int rssi, final byte[] advertiseData,
                                                final Bundle parseDatas, final Context context) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        device.getName();
        device.getAddress();
        ByteUtils.bytesToHex(advertiseData);

        final String address = device.getAddress();
        // getInt defaults to 0, so the first advertisement from an address stores 1 and each later
        // one adds 1 until logStats clears the bundle.
        int count = deviceCounts.getInt(address, 0) + 1;
        deviceCounts.putInt(address, count);

        // The name parsed from the advertisement takes priority; the device's own getName is used
        // only when the advertisement carried no Complete Local Name.
        String localName = parseDatas.getString("localName", null);
        if (localName == null)
            localName = device.getName();

        for (Map.Entry<ScanObject, BleScanDispatcher> entry : scanObjects.entrySet()) {
            final BleScanDispatcher scanObject = entry.getValue();
            if (scanObject != null) {
                DebugLog.LogKind entryKind = DebugLog.LogKind.TRACE;

                // 名前パターンに一致しない場合はアドレス一覧で判定する
                boolean isMatchName = true;
                // A registration with neither a pattern nor addresses accepts every advertisement.
                // Otherwise the pattern is tried first and the address list second, and the
                // advertisement is skipped only when both fail. Example: pattern "ABC" and no
                // addresses accepts local name "XABCY" because find matches anywhere, and skips an
                // empty or null name.
                if (scanObject.namePattern != null || scanObject.addresses != null) {
                    if (scanObject.namePattern != null) {
                        if (localName != null && localName.length() != 0) {
                            if (!scanObject.namePattern.matcher(localName).find()) {
                                isMatchName = false;
                            }
                        } else {
                            isMatchName = false;
                        }
                    } else {
                        isMatchName = false;
                    }

                    if (!isMatchName) {
                        if (scanObject.addresses != null && address != null) {
                            for (String itAddress : scanObject.addresses) {
                                // Addresses must equal the device address exactly, including
                                // letter case.
                                if (itAddress != null && itAddress.equals(address)) {
                                    isMatchName = true;
                                    DebugLog.LogKind matchKind = DebugLog.LogKind.TRACE;
                                    break;
                                }
                            }
                        }

                        if (! isMatchName) {
                            DebugLog.LogKind skipKind = DebugLog.LogKind.TRACE;
                            continue;
                        }
                    }
                }

                // The connection object is obtained here on the calling thread, while the class
                // lock is held, and each matching registration receives its own post.
                final BleDeviceConnection connection = BleDeviceConnection.getInstance(device, localName, rssi, context);
                final String finalLocalName = localName;
                // onResult runs later on the post handler thread; the bundle stores the device
                // address under both "uuid" and "bdAddress", and the flag is created from code 0.
                getPostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("localName", finalLocalName);
                        bundle.putString("uuid", device.getAddress());
                        bundle.putString("bdAddress", device.getAddress());
                        bundle.putByteArray("datas", advertiseData);
                        bundle.putBundle("parseDatas", parseDatas);
                        entry.getKey().onResult(
                                connection,
                                rssi,
                                bundle,
                                FeatureFlagFactory.create(0));
                    }
                });
            }
        }
        DebugLog.LogKind endKind = DebugLog.LogKind.TRACE;
    }

    /**
     * With a callback, only that registration is removed; with null, every registration is stopped
     * and the map cleared. Each removed registration has its pending timeout cancelled and is sent
     * onResult with a null connection, RSSI 0, a null bundle and a flag built from code; an
     * unknown callback gets a warning and no onResult.
     */
    protected synchronized static void stop(final ScanObject scanCallback, final int code) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;

        BleScanDispatcher bleScanObject;
        if (scanCallback != null) {
            bleScanObject = scanObjects.remove(scanCallback);
            if (bleScanObject != null) {
                bleScanObject.cancelTimeout();
                getPostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        scanCallback.onResult(null, 0, null, FeatureFlagFactory.create(code));
                    }
                });
            } else {
                BleLog.warning("BLEScanObject", DebugLog.LogKind.MESSAGE, "bleScanObject is null");
            }
        } else {
            for (Map.Entry<ScanObject, BleScanDispatcher> entry : scanObjects.entrySet()) {
                bleScanObject = entry.getValue();
                if (bleScanObject != null) {
                    bleScanObject.cancelTimeout();
                    getPostHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onResult(null, 0, null, FeatureFlagFactory.create(code));
                        }
                    });
                }
            }
            scanObjects.clear();
        }
        DebugLog.LogKind endKind = DebugLog.LogKind.TRACE;
    }

    /**
     * The registration is removed only when the given dispatcher is the very instance still
     * stored, compared by identity, so a call for a scan that start has since replaced leaves the
     * newer registration in place.
     */
    protected synchronized static  void removeScan(ScanObject scanCallback, BleScanDispatcher bleScanObject) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        BleScanDispatcher registered = scanObjects.get(scanCallback);
        if (registered == bleScanObject) {
            scanObjects.remove(scanCallback);
            getPostHandler().post(new ScanStoppedTask(scanCallback));
        }
    }

    protected synchronized static void start(final ScanObject scanCallback,
                                             String[] addresses, String[] niceNames,
                                             int timeout, ScanTimeoutListener scanTimeoutListener) {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;

        // A replaced registration has its timeout cancelled but receives no stop notification
        // through onResult.
        BleScanDispatcher existingBleScanObject = scanObjects.remove(scanCallback);
        if(existingBleScanObject != null) {
            existingBleScanObject.cancelTimeout();
        }

        BleScanDispatcher createBleScanObject = new BleScanDispatcher(scanCallback, addresses, niceNames);
        // postDelayed takes milliseconds, so timeout is a delay in milliseconds; zero or a
        // negative value registers the scan without any timeout.
        if (timeout > 0) {
            createBleScanObject.timeoutTask = new ScanTimeoutTask(createBleScanObject, scanTimeoutListener);
            getTimeoutHandler().postDelayed(createBleScanObject.timeoutTask, timeout);
        }
        scanObjects.put(scanCallback, createBleScanObject);
    }

    /**
     * Synchronizing on BleScanDispatcher.class takes the same lock as the synchronized static
     * methods, so the size read is consistent with start and stop.
     */
    protected static boolean hasScans() {
        synchronized (BleScanDispatcher.class) {
            DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
            return scanObjects.size() != 0;
        }
    }

    /**
     * Example: counts 3 and 1 for two addresses produce "A/3, B/1, <<Adv:4/Device:2>>" with A and
     * B being those addresses; the counts are then cleared, so each log covers only the
     * advertisements seen since the previous call.
     */
    protected synchronized static void logStats() {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        Collection<String> addresses = deviceCounts.keySet();
        StringBuffer stringBuffer = new StringBuffer();
        int adStats = 0;
        for (String address : addresses) {
            int count = deviceCounts.getInt(address, 0);
            adStats += count;
            stringBuffer.append(address).append("/").append(count).append(", ");
        }
        stringBuffer.append("<<Adv:").append(adStats).append("/Device:").append(addresses.size()).append(">>");

        deviceCounts.clear();
        BleLog.message("BLEScanObject", DebugLog.LogKind.MESSAGE, stringBuffer.toString());
    }

    /**
     * The handler thread is created on first use and kept for later calls; this class never quits
     * it.
     */
    private synchronized static Handler getTimeoutHandler() {
        if (timeoutHandler == null) {
            // タイムアウト処理用のHandlerThreadは初回のみ生成する
            HandlerThread handlerThread = new HandlerThread("SCAN_TIMEOUT_HANDLER");
            handlerThread.start();
            timeoutHandler = new Handler(handlerThread.getLooper());
        }
        return timeoutHandler;
    }

    /**
     * A separate thread from the timeout handler's thread, created on first use, runs every
     * onResult and ScanStoppedTask posted by this class.
     */
    private synchronized static Handler getPostHandler() {
        if (postHandler == null) {
            // 結果通知用のHandlerThreadは初回のみ生成する
            HandlerThread handlerThread = new HandlerThread("SCAN_TIMEOUT_HANDLER");
            handlerThread.start();
            postHandler = new Handler(handlerThread.getLooper());
        }
        return postHandler;
    }

    /**
     * removeCallbacks removes only a task still waiting in the queue; a timeout task that has
     * already started is not stopped.
     */
    private void cancelTimeout() {
        DebugLog.LogKind kind = DebugLog.LogKind.TRACE;
        if (this.timeoutTask != null) {
            getTimeoutHandler().removeCallbacks(this.timeoutTask);
        }
    }
}
