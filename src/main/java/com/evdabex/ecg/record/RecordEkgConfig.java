/*
 * Process-wide recording configuration held as a single static instance. initialize must run
 * before getInstance, which otherwise throws IllegalStateException, and a later initialize
 * replaces the instance. The constructor stores the account, device, registry and sync settings,
 * and it builds the record component from the AI component and an application-context module.
 * getEcgSettings and getComponent both read from that component. The two static methods
 * synchronize on the class, so all callers see the same instance.
 */
package com.evdabex.ecg.record;

import android.content.Context;

import com.evdabex.ai.AbstractClassifierRunner;
import com.evdabex.ai.AiComponent;

import di.ContextModule;

import device.DeviceType;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class RecordEkgConfig {
    private final Context appContext;
    private final String accountName;
    private final List<DeviceType> devices;
    private final DateTime startTime;
    private final EcgRecordComponent component;
    private final String serialNumber;
    private final DeviceRegistry deviceRegistry;
    private final RecordSyncApi syncApi;

    private static RecordEkgConfig instance;

    protected RecordEkgConfig(Context appContext, String accountName, String serialNumber,
                              List<DeviceType> devices, DateTime lastEcgTime, AiComponent aiFeatures,
                              DeviceRegistry deviceRegistry, RecordSyncApi syncApi) {
        // Keeps the application context rather than the context passed in, so the static instance
        // does not hold on to an activity.
        this.appContext = appContext.getApplicationContext();
        this.serialNumber = serialNumber;
        component =
                RecordComponentFactory.builder()
                        .setAiComponent(aiFeatures)
                        .setAppModule(new ContextModule(appContext.getApplicationContext()))
                        .build();
        // A read-only view of the caller's list, so later changes to that list still show through;
        // a null list throws NullPointerException.
        this.devices = Collections.unmodifiableList(devices);
        this.accountName = accountName;
        startTime = lastEcgTime;
        this.deviceRegistry = deviceRegistry;
        this.syncApi = syncApi;
    }

    public static synchronized RecordEkgConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize RecordEkgConfig before getting its instance");
        }

        return instance;
    }

    public static synchronized void initialize(Context context, String accountName,
                                       String serialNumber, List<DeviceType> devices,
                                       DateTime lastEcgTime, AiComponent aiFeatures,
                                       DeviceRegistry deviceRegistry, RecordSyncApi syncApi) {
        instance = new RecordEkgConfig(context, accountName, serialNumber, devices, lastEcgTime, aiFeatures, deviceRegistry, syncApi);
    }

    Context getAppContext() {
        return appContext;
    }

    String getAccountName() {
        return accountName;
    }

    List<DeviceType> getDevices() {
        return devices;
    }

    String getDeviceNames() {
        final StringBuilder outputBuilder = new StringBuilder();

        // Each name is followed by a comma, and trim removes only whitespace. Two devices named A
        // and B give "A,B,", and no devices give an empty string.
        for (DeviceType device : devices) {
            outputBuilder.append(device.getName());
            outputBuilder.append(",");
        }

        return outputBuilder.toString().trim();
    }

    DateTime getStartTime() {
        return startTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the classifier runner supplied by the record component's AI factory.
     */
    public AbstractClassifierRunner getEcgSettings() {
        return component.getAiFactory();
    }

    public DeviceRegistry getDeviceRegistry() { return deviceRegistry; }

    public EcgRecordComponent getComponent() {
        return component;
    }

    public RecordSyncApi getSyncApi() {
        return syncApi;
    }
}
