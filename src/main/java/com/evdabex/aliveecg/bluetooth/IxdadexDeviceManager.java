/*
 * Manages a Bluetooth blood-pressure SDK connection taken from ConnectionService. It keeps the
 * paired-device list in shared preferences and turns a device's stored readings into
 * BpDatabaseItem records. The constructor registers a local broadcast receiver, and the first
 * status code that receiver gets completes or fails initSubject. Transfers wait on initSubject
 * before they start. A transfer is one RxJava chain: ask the SDK for the selected user's data,
 * push the raw reading list into a PublishSubject, convert it and write each item on the IO
 * scheduler, then end the SDK session once every item exists. The fields transferDevice and
 * sharedTransferFlowable let callers that arrive during a running transfer get its shared stream
 * instead of starting another.
 */
package com.evdabex.aliveecg.bluetooth;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;
import app.ixdadex.settings.DeviceGroupConfig;
import app.repository.BpRepository;
import app.connectivity.ConnectionService;
import app.connectivity.DeviceConnection;
import app.util.Pair2;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.Permissions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger2;

import callback.ConfigCallback;
import callback.ConnectionCallback;
import callback.DataCallback;
import callback.FinishCallback;
import callback.ResultCallback;
import callback.ScanCallback2;
import callback.StatusCallback;
import callback.TransferCallback;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;
import com.evdabex.sync.AccountHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;
import io.reactivex.subjects.PublishSubject;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton built once by initFromApplication; getInstance throws until then. Paired devices
 * persist as one JSON list in the "ixdadex-devices" preferences under "connected_devices".
 */
public class IxdadexDeviceManager {

    /**
     * This flag is the first condition of isRegionEligible. When it is false, no region counts as
     * eligible, so device 337 is filtered out of paired lists and scan results.
     */
    private static final boolean debugLogging = LoggingConfig.mockPaymentsEnabled;
    private static IxdadexDeviceManager instance;
    private final Scheduler mainScheduler;
    private final Context context;
    /**
     * Emits no values. It completes when the SDK reports status 7000 and fails on any other
     * status. Because AsyncSubject keeps its terminal event, anyone who waits later gets that
     * outcome at once.
     */
    private final AsyncSubject<Void> initSubject = AsyncSubject.create();
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        private static final String IXDADEX_CONFIG_STATUS_KEY = "IXDADEXConfigurationStatusKey";

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("IxdadexSDK Status update: %s", intent);

            // A broadcast without this extra reads as 0, which falls into the failure branch
            // below.
            int statusCode = intent.getIntExtra(IXDADEX_CONFIG_STATUS_KEY, 0);

            // A repeated 7000 after success is only logged. Any other status after success is also
            // reported to Crashlytics.
            if (initSubject.hasComplete()) {
                Logger2.warn("IxdadexSDK called init listener after complete with status %d!", statusCode);

                if (statusCode != 7000) {
                    FirebaseCrashlytics.getInstance()
                                       .recordException(
                                               new IxdadexSdkException("Unexpected event (after success) from Ixdadex SDK with status " + statusCode));
                }
            }

            if (initSubject.hasThrowable()) {
                Logger2.warn("IxdadexSDK called init listener after error! with status %d!", statusCode);

                FirebaseCrashlytics.getInstance()
                                   .recordException(
                                           new IxdadexSdkException("Unexpected event (after error) from Ixdadex SDK with status " + statusCode));
            }

            // Status 7000 means the config file was extracted. The supported-device list is dumped
            // to the debug log before initSubject completes and releases waiting transfers.
            switch (statusCode) {
                case 7000:
                    Logger2.debug("Config File Extract Success");
                    Logger2.debug("Dumping supported devices:");
                    List<HashMap<String, String>> supportedDevices = getSupportedDevices();

                    for (HashMap<String, String> supportedDevice : supportedDevices) {
                        Logger2.debug("Supported Device: %s", supportedDevice);
                    }

                    initSubject.onComplete();
                    break;
                default:
                    Logger2.debug("SDK Init Failure");

                    // Every status other than 7000 is reported and stored as the init error, so
                    // every later awaitInitComplete subscriber fails with it.
                    IxdadexSdkException ex = new IxdadexSdkException("Couldn't load Ixdadex library. Error " + statusCode);
                    FirebaseCrashlytics.getInstance()
                                       .recordException(ex);
                    initSubject.onError(ex);
            }
        }
    };
    /**
     * Non-null while a transfer runs. It is set on the main scheduler when the transfer starts and
     * cleared on termination or error. isTransferring and transferWhenReady read it.
     */
    private IxdadexDeviceEntry transferDevice;
    /**
     * The shared stream of the current transfer. transferWhenReady hands it to later callers while
     * transferDevice is set.
     */
    private Flowable<BpDatabaseItem> sharedTransferFlowable;

    /**
     * The receiver is registered during construction, so initSubject is driven only by status
     * broadcasts sent after initFromApplication creates the instance. applyUserRegion then passes
     * the stored country to the SDK.
     */
    private IxdadexDeviceManager(Context context) {
        this.context = context;
        this.mainScheduler = AndroidSchedulers.mainThread();

        LocalBroadcastManager.getInstance(context)
                            .registerReceiver(statusReceiver,
                                    new IntentFilter("OMRONBLEConfigDeviceAvailabilityNotification"));

        applyUserRegion(context);
    }

    /**
     * Connects the SDK, then requests the stored data of the entry's selected user. The SDK device
     * object is rebuilt from the entry's local name and UUID. The wrapper listener posts the
     * result to the main looper before calling the caller's callback.
     */
    private void transferFromDevice2( IxdadexDeviceEntry device, final TransferCallback callback) {
        Logger2.debug("transferFromDevice(): %s", device);
        getIxdadexSdk()
                        .connect();

        TransferCallback listener = new TransferCallback() {
            @Override
            public void onTransferred(final BluetoothDevice2 device, final OperationResult result) {
                // hops onto the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTransferred(device, result);
                    }
                });
            }
        };
        BluetoothDevice2 ixdadexDevice = new BluetoothDevice2(device.getLocalName(), device.getUuid());
        getIxdadexSdk().requestData(ixdadexDevice, device.getSelectedUser(), true, listener);
    }

    /**
     * Ends the SDK session through handleEvent. The finish result is posted to the main thread as
     * well.
     */
    private void endTransferFromDevice(FinishCallback callback) {
        Logger2.debug("endTransferFromDevice: called");

        final FinishCallback finalCallback = callback;

        TransferCallback listener = (device, errorInfo) -> postFinishListener(finalCallback, device, errorInfo);

        getIxdadexSdk().handleEvent(listener);
    }

    /**
     * Runs endTransferSession2 on the main scheduler, then waits on makeSubject, which completes
     * for result code 0 and errors otherwise. The SDK result is posted to the main looper, so it
     * runs after andThen has subscribed to makeSubject on that same thread. That is why a
     * non-replaying PublishSubject still delivers the end signal. BUFFER only serves the
     * conversion, since the subject never emits items.
     */
    private Completable createEndTransferCompletable() {
        Logger2.debug("endTransferSession() Creating Completable");
        final PublishSubject<Object> makeSubject = PublishSubject.create();

        return Completable.fromAction(() -> endTransferSession2(makeSubject))
                          .subscribeOn(mainScheduler)
                          .andThen(makeSubject.toFlowable(BackpressureStrategy.BUFFER)
                                              .ignoreElements());
    }

    /**
     * Needs the singleton. It returns null when no supported config has the parsed group and ID
     * pair. parseGroupIds throws IllegalArgumentException for a name outside its pattern.
     */
    public static HashMap<String, String> findDeviceConfigByLocalName(String localName) {
        Pair2<Integer, Integer> ids = parseGroupIds(localName);
        return IxdadexDeviceManager.getInstance()
                                 .findDeviceConfigByIds(ids.first, ids.second);
    }

    /**
     * Returns "-" when no config matches or the config lacks a modelSeries key.
     */
    public static String getModelSeries(String localName) {
        HashMap<String, String> config = findDeviceConfigByLocalName(localName);
        if (config != null && config.containsKey("modelSeries")) {
            return config.get("modelSeries");
        }

        return "-";
    }

    public static synchronized IxdadexDeviceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("This object must be initialized from the Application context.");
        }
        return instance;
    }

    /**
     * Completes, or errors, on the main thread once the SDK status broadcast has settled
     * initSubject.
     */
    public Completable awaitInitComplete() {
        return initSubject.ignoreElements()
                          .observeOn(mainScheduler);
    }

    /**
     * Returns the first visible paired entry whose device ID is 337. It returns null when the
     * region is not eligible or when no entry matches.
     */
    public IxdadexDeviceEntry findSupportedBpEntry() {
        if (!isRegionEligible()) {
            return null;
        }

        List<IxdadexDeviceEntry> devices = getVisiblePairedDevices();
        for (IxdadexDeviceEntry device : devices) {
            int deviceIdNumber = parseGroupIds(device.getLocalName()).second;
            if (deviceIdNumber == 337) {
                return device;
            }
        }
        return null;
    }

    /**
     * A linear search in which the first match wins. Both ID values in a config are read as
     * decimal strings, so a missing or non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public HashMap<String, String> findDeviceConfigByIds(int deviceGroupId, int deviceIdNumber) {
        List<HashMap<String, String>> supportedDevices = getSupportedDevices();
        for (HashMap<String, String> device : supportedDevices) {
            int configDevGroupID = Integer.parseInt(device.get("deviceGroupIDKey"));
            int configDevIdNumber = Integer.parseInt(device.get("deviceGroupIncludedGroupIDKey"));
            if (configDevGroupID == deviceGroupId && configDevIdNumber == deviceIdNumber) {
                return device;
            }
        }
        Logger2.warn("Found no supported device with IDs [%d , %d]: ", deviceGroupId, deviceIdNumber);
        return null;
    }

    public HashMap<String, String> findDeviceConfigForIdPair(Pair2<Integer, Integer> ids) {
        return findDeviceConfigByIds(ids.first, ids.second);
    }

    public HashMap<String, String> findDeviceConfigForName(String localName) {
        return findDeviceConfigForIdPair(parseGroupIds(localName));
    }

    /**
     * Includes entries marked deleted, but still drops names that isSupportedEntry rejects.
     */
    public List<IxdadexDeviceEntry> getAllPairedDevices() {
        return getPairedDevices2(false);
    }

    /**
     * Unchecked cast of the "DeviceConfig" entry in the SDK's collected data. Each map holds
     * string properties such as the ID keys, "modelSeries", "noOfUsers" and "thumbnail".
     */
    public List<HashMap<String, String>> getSupportedDevices() {
        return (List<HashMap<String, String>>) getIxdadexSdk().collectData(context)
                                                            .get("DeviceConfig");
    }

    /**
     * Drops entries marked deleted as well as unsupported names. hasPairedDevices,
     * getFirstPairedDevice and isBluetoothReady all build on this list.
     */
    public List<IxdadexDeviceEntry> getVisiblePairedDevices() {
        return getPairedDevices2(true);
    }

    public IxdadexDeviceEntry getFirstPairedDevice() {
        List<IxdadexDeviceEntry> devices = getVisiblePairedDevices();
        if (devices.isEmpty()) {
            return null;
        } else {
            return devices.get(0);
        }
    }

    public boolean hasPairedDevices() {
        return !getVisiblePairedDevices().isEmpty();
    }

    /**
     * True only when debugLogging is set and the stored country is not "gb" in any letter case. A
     * null country counts as eligible, because equalsIgnoreCase(null) is false.
     */
    public boolean isRegionEligible() {
        return debugLogging && !"gb".equalsIgnoreCase(new UserProfile().load2().country);
    }

    public boolean isTransferring() {
        return transferDevice != null;
    }

    /** A paired device can sync on its own while no transfer is running. */
    public boolean isAutoSyncAvailable() {
        return hasPairedDevices() && !isTransferring();
    }

    /**
     * Entries are kept, not removed. Every stored entry with the same selected user and a local
     * name equal ignoring case is marked deleted and dirty, then the whole list is rewritten.
     * commit writes synchronously. With no stored list, an empty list is saved.
     */
    public void removePairedDevice(IxdadexDeviceEntry entry) {

        Logger2.debug("Removing paired device: %s", entry);
        String serially = getDevicePrefs().getString("connected_devices", null);
        PairedDevicesJson pairedDevices;
        if (serially == null) {
            pairedDevices = new PairedDevicesJson();
            pairedDevices.devices = new ArrayList<>();
        } else {
            pairedDevices = getGson().fromJson(serially, PairedDevicesJson.class);
        }

        for (int i = 0; i < pairedDevices.devices.size(); i++) {
            IxdadexDeviceEntry deviceEntry = pairedDevices.devices.get(i);
            // If selectedUser and localName are equal, then this is the deleted userNumber.
            if (deviceEntry.getSelectedUser() == entry.getSelectedUser() && deviceEntry.getLocalName()
                                                                                       .equalsIgnoreCase(entry.getLocalName())) {
                Logger2.debug("Deleting device %s matching %s", deviceEntry, entry);
                deviceEntry.setDeleted(true);
                deviceEntry.setDirty(true);
            }
        }

        serially = getGson().toJson(pairedDevices);

        Logger2.debug("Saving new device list:\n%s", serially);
        getDevicePrefs().edit()
                        .putString("connected_devices", serially)
                        .commit();

    }

    private SharedPreferences getDevicePrefs() {
        return context.getSharedPreferences("ixdadex-devices", Context.MODE_PRIVATE);
    }

    /**
     * Runs only for a signed-in account; a logged-out user leaves the SDK unconfigured. The SDK's
     * DeviceGroupConfig is fetched, the static timeout and selected device are set, and the config
     * is passed back through setCallback.
     */
    public void configure2() {
        Logger2.debug("configure(): Configuring Ixdadex Library, version %s", getIxdadexSdk().getAddress());

        if (AccountHelper.hasAccount(context)) {
            String email = new UserProfile().load2().email;
            Logger2.debug("configure() called with logged-IN user %s", email);

            DeviceGroupConfig config = getIxdadexSdk().getDeviceInfo();
            // These are static fields of DeviceGroupConfig. They are set on the class, not on the
            // fetched config object: a 15-second timeout and the user's email.
            DeviceGroupConfig.timeoutSeconds = 15;
            DeviceGroupConfig.selectedDevice = email;
            getIxdadexSdk().setCallback(config);
        } else {
            Logger2.warn("configure() called with logged-out user!!  Skipping configuration");
        }
    }

    /**
     * Matches on the same selected user and an exactly equal local name, which includes entries
     * marked deleted. Only the last matching index is removed, then the new entry is appended at
     * the end of the list.
     */
    public void savePairedDevice(IxdadexDeviceEntry entry) {

        String serially = getDevicePrefs().getString("connected_devices", null);
        PairedDevicesJson pairedDevices;
        if (serially == null) {
            pairedDevices = new PairedDevicesJson();
            pairedDevices.devices = new ArrayList<>();
        } else {
            pairedDevices = getGson().fromJson(serially, PairedDevicesJson.class);
        }

        int index = -1;
        for (int i = 0; i < pairedDevices.devices.size(); i++) {
            IxdadexDeviceEntry deviceEntry = pairedDevices.devices.get(i);
            if (deviceEntry.getSelectedUser() == entry.getSelectedUser() && deviceEntry.getLocalName()
                                                                                       .equals(entry.getLocalName())) {
                index = i;
            }
        }
        if (index >= 0) {
            pairedDevices.devices.remove(index);
        }
        pairedDevices.devices.add(entry);
        serially = getGson().toJson(pairedDevices);

        getDevicePrefs().edit()
                        .putString("connected_devices", serially)
                        .commit();
    }

    /**
     * Starts a measurement on the given device and delivers the SDK's result to the callback's
     * onData on the main thread.
     */
    public void readDeviceData(BluetoothDevice2 device, final DataCallback callback) {

        ConnectionCallback listener = new ConnectionCallback() {
            @Override
            public void onConnected(final BluetoothDevice2 device, final OperationResult result) {
                // hops onto the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onData(device, result);
                    }
                });
            }
        };

        getIxdadexSdk().startMeasurement(device, listener);
    }

    /**
     * Initiate a BP device scan
     */
    public void fetchRecordList(ScanCallback2 callback) {

        // The SDK is connected before the state listener is set. Found devices pass through
        // isSupportedRecord on the main thread, and a null device list is passed on as null.
        getIxdadexSdk().connect();

        final ScanCallback2 finalCallback = callback;

        ScanCallback2 listener = new ScanCallback2() {
            @Override
            public void onDevicesFound(final ArrayList<BluetoothDevice2> devices, final OperationResult errorInfo) {
                // hops onto the main thread

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Ineligible profiles are ok in the paired list, but are removed here.
                        ArrayList<BluetoothDevice2> filtered = devices != null ? AppUtils.filterTo(devices,
                                ArrayList::new, IxdadexDeviceManager::isSupportedRecord)
                                : null;

                        finalCallback.onDevicesFound(filtered, errorInfo);
                    }
                });
            }
        };
        getIxdadexSdk().setStateListener(listener);
    }

    /**
     * Applies settings to the device through the SDK. The result and request type reach the
     * callback on the main thread.
     */
    public void sendRecordRequest(BluetoothDevice2 device, ResultCallback callback) {
        final ResultCallback finalCallback = callback;
        ConfigCallback listener = (result, requestType) -> postNotifyListener(finalCallback, result, requestType);

        getIxdadexSdk().applySettings(device, listener);
    }

    /**
     * Installs the SDK handler so status results reach the callback on the main thread.
     */
    public void registerSdkCallback(StatusCallback callback) {
        final StatusCallback finalCallback = callback;
        StatusCallback listener = new StatusCallback() {
            @Override
            public void onStatus(final OperationResult errorInfo) {
                // hops onto the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        finalCallback.onStatus(errorInfo);
                    }
                });
            }
        };
        getIxdadexSdk().setHandler(listener);
    }

    /**
     * Fetches the connection from ConnectionService on every call instead of holding a reference.
     */
    private DeviceConnection getIxdadexSdk() {
        return ConnectionService.getConnection(context);
    }

    /**
     * Parses the stored JSON on every call. exclusive drops entries marked deleted, and both modes
     * drop unsupported names. A missing preference, or a stored object without a devices list,
     * gives an empty list.
     */
    private List<IxdadexDeviceEntry> getPairedDevices2(boolean exclusive) {
        String devicesJson = getDevicePrefs().getString("connected_devices", null);
        Logger2.debug("getPairedDevices(): Device List JSON is %s", devicesJson);
        if (devicesJson != null) {
            PairedDevicesJson pairedDevices = getGson().fromJson(devicesJson, PairedDevicesJson.class);
            List<IxdadexDeviceEntry> devices = pairedDevices.devices;
            if (devices != null) {
                if (exclusive) {
                    devices = AppUtils.filterTo(devices, ArrayList::new, IxdadexDeviceManager::isNotDeleted);
                }
                // Ineligible profiles are ok in the paired list, but are removed here.
                devices = AppUtils.filterTo(devices, ArrayList::new, IxdadexDeviceManager::isSupportedEntry);
            } else {
                Logger2.warn("Got a paired device list with null entries.  Treating as empty");
                devices = new ArrayList<>();
            }
            return devices;
        } else {
            return new ArrayList<>();
        }
    }

    private static Gson getGson() {
        return AliveECGApp.getGson();
    }

    private static void notifyListener(ResultCallback callback, BluetoothDevice2 device, OperationResult code) {
        callback.onResult(device, code);
    }

    /**
     * Posting to the main looper runs the callback on the main thread, whichever thread the SDK
     * reports from.
     */
    private static void postNotifyListener(ResultCallback callback, BluetoothDevice2 device, OperationResult code) {
        // hops onto the main thread
        new Handler(Looper.getMainLooper()).post(() -> notifyListener(callback, device, code));
    }

    private static void notifyFinishListener(FinishCallback callback, BluetoothDevice2 device, OperationResult result) {
        callback.onFinish(device, result);
    }

    private static void postFinishListener(FinishCallback callback, BluetoothDevice2 device, OperationResult result) {
        // hops onto the main thread
        new Handler(Looper.getMainLooper()).post(() -> notifyFinishListener(callback, device, result));
    }

    private static boolean isSupportedRecord(BluetoothDevice2 record) {
        return isSupportedLocalName(record.getLocalName());
    }

    private static boolean isSupportedEntry(IxdadexDeviceEntry entry) {
        return isSupportedLocalName(entry.getLocalName());
    }

    /**
     * In an eligible region every name passes. Elsewhere, only device ID 337 is rejected, and the
     * name must fit parseGroupIds or it throws. For example, a second hex group of "0151" gives
     * 337, so that name is rejected.
     */
    private static boolean isSupportedLocalName(String localName) {
        IxdadexDeviceManager instance = IxdadexDeviceManager.getInstance();
        if (instance.isRegionEligible()) {
            return true;
        } else {
            Pair2<Integer, Integer> ids = parseGroupIds(localName);
            int deviceIdNumber = ids.second;
            return deviceIdNumber != 337;
        }
    }

    /**
     * Needs an enabled default adapter and at least one visible paired device. On Android 12 (API
     * S) and later it also needs Bluetooth permissions. Below that it needs location services on,
     * plus either coarse or fine location permission.
     */
    private boolean isBluetoothReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean ready = false;

        if (adapter != null && adapter.isEnabled()) {
            if (!this.hasPairedDevices()) {
                // If there are no devices paired, then we are done.
                return ready;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean hasPermissions = Permissions.hasBluetoothPermissions(context);
                ready = hasPermissions;
            } else {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                ready = AppUtils.isLocationEnabled(locationManager) &&
                        (Permissions.hasCoarseLocationPermission(context) ||
                                Permissions.hasFineLocationPermission(context));
            }
        }

        return ready;
    }

    /**
     * Runs from doOnTerminate, so a transfer that completes or errors leaves isTransferring false.
     */
    private void clearTransferDevice() throws Exception {
        Logger2.debug("createTransferFlowable(): clearing transferDevice during terminate on Thread %s",
                Thread.currentThread()
                      .toString());
        transferDevice = null;
    }

    /**
     * Sets transferDevice first, then starts the SDK transfer, whose result is pushed into
     * transferSubject.
     */
    private void setTransferDeviceAndStart(IxdadexDeviceEntry deviceEntry, PublishSubject<List<HashMap<String, Object>>> transferSubject,
                                           IxdadexDeviceEntry entry) throws Exception {
        transferDevice = deviceEntry;
        startTransferToSubject(deviceEntry, transferSubject);
    }

    /**
     * Subscribing on the IO scheduler makes the item conversion, and the database writes that
     * follow in startTransferFlowable, run off the main thread.
     */
    private Publisher<BpDatabaseItem> transferListOnIo(IxdadexDeviceEntry deviceEntry, List<HashMap<String, Object>> items) throws Exception {
        return buildDatabaseItems(deviceEntry, items)
                .subscribeOn(Schedulers.io());
    }

    /**
     * cache lets the items be produced once and replayed. The first pass drains them, then the SDK
     * session is ended, with any end error dropped by onErrorComplete. Only after that are the
     * cached items emitted downstream. An error while producing items skips the session end and
     * reaches the subscriber.
     */
    private Publisher<BpDatabaseItem> cacheThenEndSession(Flowable<BpDatabaseItem> flowable) {
        final Flowable<BpDatabaseItem> source = flowable.cache();
        // Produce all the items first, then clean up the session
        return source.ignoreElements()
                     .andThen(createEndTransferCompletable()
                                      .onErrorComplete())
                     .andThen(source);
    }

    private static void completeSubjectWithResult(PublishSubject<Object> subject, BluetoothDevice2 device, OperationResult result) {
        Logger2.debug("Ended transfer from %s with error code %s / %s : %s",
                device != null ? device.getLocalName() : "null",
                String.valueOf(result.getCode()),
                result.getDetail(),
                result.getMessage());

        // Result code 0 completes the subject. Any other code fails it with the code, message and
        // detail in the exception text.
        if (result.getCode() != 0) {
            subject.onError(IxdadexSdkException.fromErrorInfo(result));
        } else {
            subject.onComplete();
        }
    }

    private void endTransferSession2(PublishSubject<Object> makeSubject) throws Exception {
        Logger2.debug("endTransferSession: Ending Transfer");
        endTransferFromDevice((device, result) -> completeSubjectWithResult(makeSubject, device, result));

    }

    private static Boolean isNotDeleted(IxdadexDeviceEntry entry) {
        return !entry.isDeleted();
    }

    /**
     * Stamps each item with the entry's model name, local name, selected user and the serial
     * segment of the local name, and sets it dirty.
     */
    private static BpDatabaseItem fillDatabaseItem(IxdadexDeviceEntry deviceEntry, BpDatabaseItem databaseItem) throws Exception {
        databaseItem.setDeviceModel(deviceEntry.getModelName());
        databaseItem.setLocalName(deviceEntry.getLocalName());
        databaseItem.setUserNumber(deviceEntry.getSelectedUser());
        databaseItem.setSerialId(parseSerialId(deviceEntry.getLocalName()));
        databaseItem.setDirty(true);
        return databaseItem;
    }

    /**
     * Logs the result and the elapsed time since startTime, then settles the subject exactly once.
     */
    private static void onTransferComplete(long startTime, IxdadexDeviceEntry deviceEntry, PublishSubject<List<HashMap<String, Object>>> subject,
                                           BluetoothDevice2 device, OperationResult result) {

        Logger2.debug("startTransferToSubject: Transfer Completed: Result Code: " + result.getCode() + "\nDetail Code " + result.getDetail());

        Logger2.debug("startTransferToSubject: Transfer Completed in %d millis", System.currentTimeMillis() - startTime);

        // On code 0 the subject receives one list followed by completion. A missing or empty
        // reading list is sent as an empty list, so the chain still completes normally and
        // produces no items. Any other code errors the subject.
        if (result.getCode() == 0) {

            HashMap<String, Object> dataList = null;

            // A failure while reading the user's data is only logged and then treated like no
            // data.
            try {
                dataList = (HashMap<String, Object>) device.getData(deviceEntry.getSelectedUser());
            } catch (Throwable throwable) {
                Logger2.logException(throwable);
            }

            ArrayList<HashMap<String, Object>> list = dataList != null
                    ? (ArrayList<HashMap<String, Object>>) dataList.get("IXDADEXVitalDataBloodPressureKey")
                    : null;
            Logger2.debug("Received %d items", list != null ? list.size() : -1);

            if (list != null && !list.isEmpty()) {
                AnalyticsTracker.sendEvent("BP auto-sync complete with new measurements", AppUtils.mapOf("count", list.size()));
                subject.onNext(list);
                subject.onComplete();
            } else {
                AnalyticsTracker.trackEvent("BP auto-sync complete with NO new measurements");
                subject.onNext(Collections.emptyList());
                subject.onComplete();
            }
        } else {
            Logger2.error("startTransferToSubject: Transfer error");
            subject.onError(IxdadexSdkException.fromErrorInfo(result));
        }
    }

    private void onTransferError(Throwable throwable) throws Exception {
        transferDevice = null;
        Logger2.logException(throwable, "Exception caught in transfer");
    }

    /**
     * Runs at subscription time through startDeferredTransfer. With no transfer running and
     * Bluetooth ready, it builds and shares a new transfer. With a transfer running, it returns
     * the existing shared stream. Otherwise it returns an empty flowable. share() does not replay,
     * so a caller joining a running transfer gets only the items emitted after it subscribes.
     */
    private Publisher transferWhenReady(IxdadexDeviceEntry deviceEntry) throws Exception {
        Logger2.debug("transferOrWait(): Checking for syncable conditions on thread %s", Thread.currentThread());
        Logger2.debug("transferOrWait(): In deferred lambda, transferDevice is %s", transferDevice);
        Logger2.debug("transferOrWait(): In deferred lambda, sharedTransferFlowable is %s", sharedTransferFlowable);

        if (transferDevice == null) {
            if (isBluetoothReady()) {
                Logger2.debug("Conditions were right.  Attempting transfer");
                // Start a new transfer and share it between subscribers
                sharedTransferFlowable = startTransferFlowable(deviceEntry)
                        .share();

                // Subscribe once so the transfer runs even if nobody consumes the result
                sharedTransferFlowable.ignoreElements()
                                      .doOnError(ErrorReporter.INSTANCE::recordException)
                                      .doOnError(this::onTransferError)
                                      .onErrorComplete()
                                      .subscribe();

                return sharedTransferFlowable;
            } else {
                Logger2.debug("Conditions weren't right.  Not trying to sync");
                return Flowable.empty();
            }
        } else {
            return sharedTransferFlowable;
        }
    }

    /**
     * Matches a prefix ending at an underscore, then two four-digit hex groups, then at least one
     * more character, in any letter case. For example, "BP_00000151XYZ" gives group ID 0x0000 = 0
     * and device ID 0x0151 = 337. A name with no match throws IllegalArgumentException.
     */
    public static Pair2<Integer, Integer> parseGroupIds(String localName) {
        Pattern npTranscript = Pattern.compile("\\A(.+?)_([0-9a-f]{4}?)([0-9a-f]{4}?)(.+?)",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = npTranscript.matcher(localName);
        if (matcher.find()) {
            String deviceGroupId = matcher.group(2);
            String deviceIdNumber = matcher.group(3);

            int i1 = Integer.parseInt(deviceGroupId, 16);
            int i2 = Integer.parseInt(deviceIdNumber, 16);
            return new Pair2<>(i1, i2);
        }
        throw new IllegalArgumentException("Could not parse groupIds from " + localName);
    }

    /**
     * Returns the text between the first and second underscore. For example, "BP_00000151XYZ"
     * gives "00000151XYZ". A name without an underscore throws ArrayIndexOutOfBoundsException at
     * the log call.
     */
    public static String parseSerialId(String localName) {
        String[] split = localName.split("_");
        int i = 1;
        Logger2.debug("parseSerialId: localName %s, serialID %s", localName, split[i]);
        return split[i];
    }

    /**
     * collect gathers the whole batch before anything is emitted, so averageTruReads sees items
     * that collectIxdadexItem has already combined.
     */
    private Flowable<BpDatabaseItem> buildDatabaseItems(IxdadexDeviceEntry deviceEntry, List<HashMap<String, Object>> items) {

        // An empty items list gives no database items, because collect then emits an empty
        // LinkedList.
        return Flowable.fromIterable(items)
                       .collect(LinkedList<BpDatabaseItem>::new, BpRepository.BpSyncHelper::collectIxdadexItem)
                       .flatMapPublisher(Flowable::fromIterable)
                       .doOnNext(BpRepository.BpSyncHelper::averageTruReads)
                       .map(databaseItem -> fillDatabaseItem(deviceEntry, databaseItem));
    }

    /**
     * Get the number of users allowed on a BP profile
     *
     * @return number of allowed profiles, or one if unknown
     */
    public static int parseUserCount(HashMap<String, String> deviceConfig) {
        // A null map, a missing key or a non-numeric value all fall back to 1. For example,
        // "noOfUsers" = "2" returns 2.
        int users = 1;
        try {
            users = Integer.parseInt(deviceConfig.get("noOfUsers"));
        } catch (NumberFormatException | NullPointerException e) {
            // Not a big deal, we'll assume it's a single user.
            Logger2.logWarning(e, "Couldn't parse user count.  Probably ok, falling back to 1");
        }
        return users;
    }

    /**
     * Copies the entry stored under the older "connected_device" key into the list format under
     * "connected_devices", overwriting any list already stored there. The older key is left in
     * place, so another call rewrites the list with that single entry.
     */
    public static void migrateSingleDevice(Context context) {
        Logger2.debug("applyMultiDeviceUpdated");

        SharedPreferences devicePrefs = context.getSharedPreferences("ixdadex-devices", Context.MODE_PRIVATE);

        String serially = devicePrefs.getString("connected_device", null);

        if (serially != null) {
            Logger2.debug("Migrating device: %s", serially);
            PairedDevicesJson pairedDevices = new PairedDevicesJson();
            pairedDevices.devices = new ArrayList<>(1);
            IxdadexDeviceEntry device = getGson().fromJson(serially, IxdadexDeviceEntry.class);
            pairedDevices.devices.add(device);

            serially = getGson().toJson(pairedDevices);

            devicePrefs.edit()
                       .putString("connected_devices", serially)
                       .commit();
        }

    }

    /**
     * The first call creates and configures the instance, and later calls only log a warning. The
     * class lock keeps two threads from each building an instance.
     */
    public static synchronized void initFromApplication(Application application) {
        if (instance == null) {
            instance = new IxdadexDeviceManager(application);
            instance.configure2();
        } else {
            Logger2.warn("initFromApplication: ");
        }
    }

    /**
     * Sends the stored country to the SDK through sendCommand. A null country sends nothing.
     */
    public static synchronized void applyUserRegion(Context context) {
        String userRegion2 = new UserProfile().load2().country;
        if (userRegion2 != null) {
            String userRegion = AppUtils.nonEmptyOrNull(userRegion2);
            if (userRegion != null && userRegion != "") {
                ConnectionService
                        .getConnection(context)
                        .sendCommand(userRegion, null);
            }
        }
    }

    /**
     * Waits for SDK init, then on the main scheduler marks and starts the transfer. The chain
     * subscribes to makeSubject only after that start step completes, and the SDK result is posted
     * to the main looper. So the single reading list cannot be emitted before the chain is
     * listening. Each list is then converted on IO and each item written through BpRepository. The
     * session ends after the last item, and transferDevice is cleared when the chain terminates.
     */
    private Flowable<BpDatabaseItem> startTransferFlowable(IxdadexDeviceEntry deviceEntry) {
        final PublishSubject<List<HashMap<String, Object>>> makeSubject = PublishSubject.create();
        return awaitInitComplete()
                .andThen(Flowable.just(deviceEntry))
                .doOnNext(entry -> setTransferDeviceAndStart(deviceEntry, makeSubject, entry))
                .subscribeOn(mainScheduler)
                .ignoreElements()
                .andThen(makeSubject.toFlowable(BackpressureStrategy.BUFFER))
                .concatMap(transferList -> transferListOnIo(deviceEntry, transferList))
                .doOnNext(BpRepository.getInstance(context)::writeDb)
                .compose(this::cacheThenEndSession)
                .doOnTerminate(this::clearTransferDevice)
                .subscribeOn(mainScheduler);
    }

    /**
     * Clears the whole preferences file, including the older single-device key. It goes through
     * getInstance, so it throws before initFromApplication.
     */
    public static void clearDevicePrefs(Context context) {
        getInstance().getDevicePrefs()
                     .edit()
                     .clear()
                     .commit();
    }

    private void startTransferToSubject(IxdadexDeviceEntry deviceEntry, final PublishSubject<List<HashMap<String, Object>>> subject) {
        Logger2.debug("Starting Transfer from device: %s", deviceEntry.getModelName());

        // Captured here so onTransferComplete can log how long the SDK took.
        final long start2 = System.currentTimeMillis();

        transferFromDevice2(deviceEntry, (device, result) -> onTransferComplete(start2, deviceEntry, subject, device, result));
    }

    // Falls back to the default thumbnail when no drawable has that name
    private static int getThumbnailResId(String key, Context context) {
        Resources composure = context.getResources();
        if (key != null) {
            int identifier = composure.getIdentifier(key, "drawable", context.getPackageName());
            return identifier == 0 ? DrawableResources.deviceThumbnailDefault : identifier;
        }
        return DrawableResources.deviceThumbnailDefault;
    }

    /**
     * A map without a "thumbnail" value gets the default thumbnail.
     */
    public static int getThumbnailForMap(HashMap<String, String> props, Context context) {
        String thumbnail = props.get("thumbnail");
        return getThumbnailResId(thumbnail, context);
    }

    /**
     * Uses the first visible paired entry. With none, it returns an empty flowable without
     * deferring.
     */
    public Flowable<BpDatabaseItem> syncFirstPairedDevice() {
        return hasPairedDevices() ? startDeferredTransfer(getFirstPairedDevice()) : Flowable.empty();
    }

    public Flowable<BpDatabaseItem> startDeferredTransfer(IxdadexDeviceEntry deviceEntry) {
        Logger2.debug("transferOrWait(): Deferring until subscription");
        // Nothing is decided until subscription, so each subscriber re-checks transferDevice and
        // Bluetooth readiness at that moment.
        return Flowable.defer(() -> transferWhenReady(deviceEntry));
    }

    /**
     * Json container required for GSON to make a list
     */
    private static class PairedDevicesJson {
        /**
         * Gson reads and writes the list under this JSON key whatever the field is called, and
         * saved data depends on that key.
         */
        @SerializedName("ixdadex_paired_devices")
        ArrayList<IxdadexDeviceEntry> devices;
    }
}
