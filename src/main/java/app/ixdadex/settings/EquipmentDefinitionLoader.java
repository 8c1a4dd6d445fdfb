/*
 * Reads the app's XML configuration files through DefinitionParser and turns them into Android
 * Bundles and BleSettings used to connect to equipment. Paths come from ConfigPaths built on the
 * stored Context, and equipment file paths are joined onto DeviceConnector.configFilePath.
 * buildBundleMap, buildBundleForModel and buildBundleForId copy an equipment ID's Android custom
 * config into a Bundle, adding per-section definition data parsed by addDefinitionBundle.
 * applyBleFlags and buildBundleForModel overlay per-equipment BLE flags taken from a BleSettings
 * such as the one buildDeviceSettings produces. parseRecords stamps measurement records and keeps
 * each batch in an instance list.
 */
package app.ixdadex.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

import util.DataTypeUtil;
import parser.DefinitionParser;
import app.data2.BleConfigModel;
import app.data2.DefinitionItem;
import app.data2.DeviceListConfigDataModel;
import app.data2.EquipmentCustomConfigData;
import app.data2.EquipmentInfoData;
import app.data2.FirmwareUpdateModel;
import app.data2.IndexNameListModel;
import app.data2.RegionalConfigDataModel;
import app.data2.TerminalCustomConfigModel;
import app.data2.UnitNameListModel;
import app.data2.UpdateInfoDataModel;
import app.settings2.BleSettings;
import app.debuglog.DebugLog;
import app.connectivity.DeviceConnector;
import app.device.DeviceDefinition;
import health.measure.MeasureBundleParser;
import health.measure.MeasurementBundle;

public class EquipmentDefinitionLoader
{
    private static final String logTag = DebugLog.buildTag(DefinitionParser.class);
    /**
     * Used only to build ConfigPaths for locating the configuration files.
     */
    Context context;
    /**
     * Each parseRecords call appends its batch here; this class never clears the list, so it grows
     * for the life of the loader.
     */
    ArrayList<ArrayList<MeasurementBundle>> collectedRecords = new ArrayList<ArrayList<MeasurementBundle>>();

    public EquipmentDefinitionLoader(Context appContext)
    {
        context = appContext;
    }

    /**
     * The three static accessors return ActivityDevice's map instances directly, so callers share
     * and can modify the same maps.
     */
    public static HashMap<String, Object> getDefinitionMap()
    {
        return ActivityDevice.definitionMap;
    }

    public static HashMap<String, Object> getGroupMap()
    {
        return ActivityDevice.groupMap;
    }

    public static HashMap<String, Object> getSettingMap()
    {
        return ActivityDevice.settingMap;
    }

    /**
     * Copies up to five BLE boolean flags for one equipment ID into dynamicConfig and returns that
     * same Bundle. Each flag is read from a nested Bundle: the outer key is the equipment's
     * classified ID and the inner key its internal classified ID, both as decimal strings. A flag
     * is written only when every level is present, so missing entries leave any existing value in
     * dynamicConfig unchanged.
     */
    public Bundle applyBleFlags(int eqId, Bundle dynamicConfig, BleSettings settings, DeviceListConfigDataModel devListSettings) throws XmlPullParserException
    {
        DeviceListConfigDataModel devListSettingsData = null;

        if(devListSettings != null)
        {
            devListSettingsData = devListSettings;
        }
        else
        {
            // With no parsed list passed in, the device-list file is read again on every call, and
            // its XmlPullParserException propagates to the caller.
            String libPath = new ConfigPaths(context).getDeviceListFilePath();
            DefinitionParser df = new DefinitionParser();
            devListSettingsData = df.parseDeviceList(libPath);
        }

        ArrayList<EquipmentInfoData> devInfos = devListSettingsData.getEquipmentInfoList();

        String curEquipmentGroupId = null;
        String curEquipmentId = null;

        EquipmentInfoData selEq = null;

        // The loop does not stop at a match, so if several entries share eqId the last one becomes
        // selEq.
        for(EquipmentInfoData curEq : devInfos)
        {
            int eqInfoId = curEq.getEquipmentId();

            if(eqInfoId == eqId)
            {
                selEq = curEq;

                ArrayList<EquipmentCustomConfigData> dynConfigs = devListSettingsData.getEquipmentCustomConfigList();

                for(EquipmentCustomConfigData dynData : dynConfigs)
                {
                    if(dynData.getEquipmentId() == eqInfoId)
                    {
                        String osname = dynData.getOsType();

                        // the OS check has no effect here
                        osname.equalsIgnoreCase("Android");
                    }

                }
            }
        }

        // With null settings, or no equipment matching eqId, dynamicConfig is returned untouched
        // because both IDs stay null.
        if (settings != null)
        {
            if (selEq != null)
            {
                // For classified IDs 3 and 12 the keys become "3" and "12"; a lookup succeeds only
                // if the detail Bundles use the same decimal-string keys.
                curEquipmentGroupId = String.valueOf(selEq.getClassfiedId());
                curEquipmentId = String.valueOf(selEq.getInternalClassfiedId());
            }

            if (curEquipmentGroupId != null && !curEquipmentGroupId.isEmpty() && curEquipmentId != null && !curEquipmentId.isEmpty())
            {
                //auto pair flag
                Bundle autoPairFlags = settings.getAutoPairingDetails();
                if (autoPairFlags != null)
                {
                    Bundle autoPairFlagGrp = autoPairFlags.getBundle(curEquipmentGroupId);
                    if (autoPairFlagGrp != null)
                    {
                        Object autoPairFlagObj = autoPairFlagGrp.get(curEquipmentId);
                        if (autoPairFlagObj != null)
                        {
                            // The cast expects a Boolean; a stored value of any other type throws
                            // ClassCastException out of this method.
                            dynamicConfig.putBoolean("bleAutoPairFlag", (Boolean) autoPairFlagObj);
                        }
                    }
                }

                //auto set pin flag
                Bundle autoPinFlags = settings.getAutoPinCodeInputDetails();
                if (autoPinFlags != null)
                {
                    Bundle autoPinFlagGrp = autoPinFlags.getBundle(curEquipmentGroupId);
                    if (autoPinFlagGrp != null)
                    {
                        Object autoPinFlagObj = autoPinFlagGrp.get(curEquipmentId);
                        if (autoPinFlagObj != null)
                        {
                            dynamicConfig.putBoolean("bleAutoSetPinFlag", (Boolean) autoPinFlagObj);
                        }
                    }
                }

                //create bond flag
                Bundle callCreateBondFlags = settings.getBleCallCreateBondDetails();
                if (callCreateBondFlags != null)
                {
                    Bundle callCreateBondFlagGrp = callCreateBondFlags.getBundle(curEquipmentGroupId);
                    if (callCreateBondFlagGrp != null)
                    {
                        Object callCreateBondFlagObj = callCreateBondFlagGrp.get(curEquipmentId);
                        if (callCreateBondFlagObj != null)
                        {
                            dynamicConfig.putBoolean("bleCallCreateBondFlag", (Boolean) callCreateBondFlagObj);
                        }
                    }
                }

                //remove bond flag
                Bundle callRemoveBondFlags = settings.getBleCallRemoveBondDetails();
                if (callRemoveBondFlags != null)
                {
                    Bundle callRemoveBondFlagGrp = callRemoveBondFlags.getBundle(curEquipmentGroupId);
                    if (callRemoveBondFlagGrp != null)
                    {
                        Object callRemoveBondFlagObj = callRemoveBondFlagGrp.get(curEquipmentId);
                        if (callRemoveBondFlagObj != null)
                        {
                            dynamicConfig.putBoolean("bleCallRemoveBondFlag", (Boolean) callRemoveBondFlagObj);
                        }
                    }
                }

                //refresh bond cache flag
                Bundle callRefreshFlags = settings.getBleCallRefreshDetails();
                if (callRefreshFlags != null)
                {
                    Bundle callRefreshFlagGrp = callRefreshFlags.getBundle(curEquipmentGroupId);
                    if (callRefreshFlagGrp != null)
                    {
                        Object callRefreshFlagObj = callRefreshFlagGrp.get(curEquipmentId);
                        if (callRefreshFlagObj != null)
                        {
                            dynamicConfig.putBoolean("bleCallRefreshFlag", (Boolean) callRefreshFlagObj);
                        }
                    }
                }

            }
        }

        return dynamicConfig;
    }

    /**
     * Builds a BleSettings from one terminal custom-config entry. The chosen entry is the one
     * whose OS version equals hardwareVersion, ignoring case, or the first entry when none
     * matches. Returns null when either version string is null or empty or when terminalSettings
     * is null. Every numeric and flag value is copied across unchanged. Each detail string is
     * converted by DataTypeUtil.parseList before it is stored.
     */
    public BleSettings buildDeviceSettings(String appVersion, String hardwareVersion, TerminalCustomConfigModel terminalSettings)
    {
        BleSettings settings = null;

        if( (hardwareVersion != null && !hardwareVersion.isEmpty()) && (appVersion != null && !appVersion.isEmpty()) && (terminalSettings != null) )
        {
            ArrayList<BleConfigModel> bleConfigs = terminalSettings.getTerminalCustomConfigDataList();

            BleConfigModel selBleConfig = null;
            // Without a break the last match wins; with entries for "9", "10" and "10" and
            // hardwareVersion "10", the third entry is selected.
            for(BleConfigModel bleConfig : bleConfigs)
            {
                if(bleConfig.getOsVersion().equalsIgnoreCase(hardwareVersion))
                {
                    selBleConfig = bleConfig;
                }
            }

            if(selBleConfig == null)
            {
                // The fallback needs at least one entry; an empty list makes get(0) throw
                // IndexOutOfBoundsException.
                selBleConfig = bleConfigs.get(0);
            }

            settings = new BleSettings();

            settings.setDeviceModel(appVersion);
            settings.setOsVersion(hardwareVersion);

            int bleUnstableConnectionTimeout = selBleConfig.getBleUnstableConnectionTimeout();
            int bleUnstableRetryCount = selBleConfig.getBleUnstableConnectionRetryCount();
            int bleConcurrentMax = selBleConfig.getBleParallelConnectionLimit();
            int blePrepareIntervalMS = selBleConfig.getOhqBlockComWriteTimeInterval();
            int bleCommandResponseWaitTime = selBleConfig.getBleOsMessageFromBluetooth();
            int bleEquipmentRemainTime = selBleConfig.getBleConnectionOptimizationTimeout();
            int bleConnectDelayTime = selBleConfig.getBleGuardTimeout();

            int bleCreateBondFlag = selBleConfig.getBleCallCreateBondFlag();
            String bleCreateBondList = selBleConfig.getBleCallCreateBondDetails();
            int bleCreateBondLimit = selBleConfig.getBleCallCreateBondLimit();
            int bleAutoRemoveBondFlag = selBleConfig.getBleCallRemoveBondFlag();
            String bleAutoRemoveBondList = selBleConfig.getBleCallRemoveBondDetails();
            int bleAutoRefreshCacheFlag = selBleConfig.getBleCallRefreshFlag();
            String bleAutoRefreshCacheList = selBleConfig.getBleCallRefreshDetails();

            int bleConnectRetryCount = selBleConfig.getBleConnectionLimit();

            int bleAutoPairFlag = selBleConfig.getBleAutoPairingFlag();
            String bleAutoPairList = selBleConfig.getBleAutoPairingDetails();

            int bleAutoSetPinFlag = selBleConfig.getBleAutoPinCodeInputFlag();
            String bleAutoSetPinList = selBleConfig.getBleAutoPinCodeInputDetails();

            //build and apply new BLE settings with imported settings
            settings.setBleUnstableConnectionTimeout(bleUnstableConnectionTimeout);
            settings.setBleUnstableConnectionRetryCount(bleUnstableRetryCount);
            settings.setBleParallelConnectionLimit(bleConcurrentMax);
            settings.setOhqBlockComWriteTimeInterval(blePrepareIntervalMS);
            settings.setBleOsMessageFromBluetooth(bleCommandResponseWaitTime);
            settings.setBleConnectionOptimizationTimeOut(bleEquipmentRemainTime);
            settings.setBleGuardTimeOut(bleConnectDelayTime);

            settings.setBleCallCreateBondFlag(bleCreateBondFlag);
            // The detail strings are stored in parsed form; the get...Details getters that
            // applyBleFlags and buildBundleForModel call return them as Bundles keyed by group and
            // then by ID.
            settings.setBleCallCreateBondDetails(DataTypeUtil.parseList(bleCreateBondList));
            settings.setBleCallCreateBondLimit(bleCreateBondLimit);
            settings.setBleCallRemoveBondFlag(bleAutoRemoveBondFlag);
            settings.setBleCallRemoveBondDetails(DataTypeUtil.parseList(bleAutoRemoveBondList));
            settings.setBleCallRefreshFlag(bleAutoRefreshCacheFlag);
            settings.setBleCallRefreshDetails(DataTypeUtil.parseList(bleAutoRefreshCacheList));

            settings.setBleConnectLimit(bleConnectRetryCount);

            settings.setAutoPairingFlag(bleAutoPairFlag);
            settings.setAutoPairingDetails(DataTypeUtil.parseList(bleAutoPairList));

            settings.setAutoPinCodeInputFlag(bleAutoSetPinFlag);
            settings.setAutoPinCodeInputDetails(DataTypeUtil.parseList(bleAutoSetPinList));

        }

        return settings;
    }

    /**
     * Finds and parses the terminal config file for the running handset. Build.MODEL, with commas
     * replaced by underscores, is compared with each comma-separated model of the update-info
     * entries. The last path segment of the first matching entry's file URL becomes a fragment
     * searched for in the definition directory's file names. Returns null when no group list can
     * be loaded, no model matches, no file name contains the fragment, or parsing fails.
     */
    public TerminalCustomConfigModel loadMatchingDefinition(UpdateInfoDataModel file_info)
    {
        TerminalCustomConfigModel settings_info = null;
        String find_folder = "";

        // search for predefined group list if not given
        if (file_info == null)
        {
            file_info = loadGroupList();
            if (file_info == null)
            {
                return settings_info;
            }
        }

        // The labelled break leaves both loops at the first entry whose model list contains the
        // handset model, so earlier entries take priority over later ones.
        ArrayList<FirmwareUpdateModel> fw = file_info.getUpdateInfoDataList();
        search:
        for (FirmwareUpdateModel u : fw)
        {
            String[] pref_models_raw = u.getDeviceModel().split(",");
            if (pref_models_raw.length > 0)
            {
                // Commas in the handset model become underscores, so a model "A,B" is looked for
                // as "A_B" and is not split against the comma-separated list.
                String lookup_ident = Build.MODEL;
                Pattern pat = Pattern.compile(",");
                Matcher m = pat.matcher(lookup_ident);
                lookup_ident = m.replaceAll("_");
                for (String search_ident : pref_models_raw)
                {
                    // The match is exact and case-sensitive, and list items are not trimmed, so
                    // "X, Y" offers " Y" with a leading space as its second model.
                    if (lookup_ident.equals(search_ident))
                    {
                        String folder_tmp = u.getFileUrl();
                        String[] folder_raw = folder_tmp.split("/");
                        // For a file URL "a/b/pkg01" the fragment becomes "pkg01"; split drops
                        // trailing empty strings, so "a/b/" gives "b".
                        find_folder = folder_raw[folder_raw.length - 1];
                        break search; //go out of nested loop
                    }
                }
            }
        }

        // fn stays null unless a directory entry matches, and the method then returns null.
        String fn = null;
        String target_folder = new ConfigPaths(context).getDefinitionDirectory();
        File dir = new File(target_folder);
        // listFiles returns null when the directory is missing or unreadable, and the loop then
        // throws NullPointerException.
        File[] folder_o_files = dir.listFiles();
        for (File f : folder_o_files)
        {
            // An empty fragment (no model matched) skips every file. Otherwise the last listed
            // file whose name contains the fragment wins, and listFiles guarantees no order.
            if ((find_folder.length() > 0) && f.getName().contains(find_folder))
            {
                fn = f.getPath();
            }
        }

        // parse and return data
        if (fn != null)
        {
            DefinitionParser df = new DefinitionParser();
            try
            {
                // Only XmlPullParserException is caught; settings_info then stays null.
                settings_info = df.parseTerminalConfig(fn);
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
        }

        return settings_info;
    }

    /**
     * Parses the update-info file. It returns null when the parser throws XmlPullParserException,
     * which is printed rather than rethrown.
     */
    public UpdateInfoDataModel loadGroupList()
    {
        UpdateInfoDataModel file_info = null;

        String path = new ConfigPaths(context).getUpdateInfoFilePath();

        DefinitionParser df = new DefinitionParser();
        try
        {
            file_info = df.parseUpdateInfo(path);
        }
        catch(XmlPullParserException e)
        {
            e.printStackTrace();
        }

        return file_info;
    }

    /**
     * Parses the device-info file; unlike loadGroupList, parse errors propagate to the caller.
     */
    public DeviceDefinition loadDeviceInfo() throws XmlPullParserException
    {
        // Read device info from raw file
        String deviceInfoPath = new ConfigPaths(context).getDeviceInfoFilePath();

        DefinitionParser dp = new DefinitionParser();
        DeviceDefinition dev_info = dp.parseDeviceInfo(deviceInfoPath);

        return dev_info;
    }

    /**
     * Builds one config Bundle per equipment entry, keyed by equipment ID. For each equipment,
     * every custom-config entry with the same ID and OS type "Android" (any case) writes its
     * values into that Bundle, and a later match overwrites an earlier one's keys. Equipment with
     * no such entry still gets an empty Bundle. When equipment IDs repeat, only the last
     * equipment's Bundle stays in the map.
     */
    public HashMap<Integer, Bundle> buildBundleMap(DeviceListConfigDataModel config)  throws XmlPullParserException
    {
        ConfigPaths cPaths = new ConfigPaths(context);
        String modPath = cPaths.getDefinitionFolderPath();
        String libPath = cPaths.getModelRootPath();

        HashMap<Integer, Bundle> devInfoCollection = new HashMap<Integer, Bundle>();

        ArrayList<EquipmentInfoData> devInfos = config.getEquipmentInfoList();

        //Loop through All Configs
        for(EquipmentInfoData curEq : devInfos)
        {
            Integer curEqId = curEq.getEquipmentId();
            String curEqPath = curEq.getType();

            Bundle configData = new Bundle();

            // The custom-config list is scanned once per equipment, so the work is equipment count
            // times config count.
            ArrayList<EquipmentCustomConfigData> dynConfigs = config.getEquipmentCustomConfigList();

            for(EquipmentCustomConfigData dynData : dynConfigs)
            {
                // A fresh definition Bundle for each entry means a later matching entry replaces
                // ogscEquipmentDefinitionInfo rather than merging into it.
                Bundle definition = new Bundle();

                if(dynData.getEquipmentId().intValue() == curEqId)
                {
                    String osname = dynData.getOsType();
                    if(osname.equalsIgnoreCase("Android"))
                    {
                        //put all the information from equipment configs
                        configData.putInt("bleSystemCommunicationRetryCount", dynData.getSystemCommunicationRetryCount());
                        configData.putInt("ogscWlCommandSendTimeOut", dynData.getWlCommandSendTimeout());
                        configData.putInt("ogscConnectionCancelDelayTime", dynData.getConnectionCancelDelayTime());
                        configData.putInt("bleCommunicationPreparationTimeOut", dynData.getCommunicationPreparationTimeout());
                        configData.putInt("ogscWlCommandSendRetryCount", dynData.getWlCommandSendRetryCount());
                        configData.putInt("bleFirstConnectionWaitTimeOut", dynData.getFirstConnectionTimeout());
                        configData.putInt("ogscTimeUpdateRule", dynData.getTimeUpdateRule());
                        // Any nonzero value, not only 1, is stored as true.
                        if (dynData.getDuplicateConnection() == 0) {
                            configData.putBoolean("bleDuplicateConnection", false);
                        } else {
                            configData.putBoolean("bleDuplicateConnection", true);
                        }
                        configData.putInt("bleConnectionTimeOut", dynData.getConnectionTimeout());
                        configData.putInt("bleSystemCommunicationTimeOut", dynData.getSystemCommunicationTimeout());

                        // The type needs at least one hyphen. "AB-12-C" splits into AB, 12 and C
                        // and gives the name "AB-12"; a type with no hyphen throws
                        // ArrayIndexOutOfBoundsException.
                        String[] equipment = curEqPath.split("-");
                        configData.putString("ogscEquipmentName", equipment[0]+"-"+equipment[1]);

                        //def folder
                        String dir_path =   DeviceConnector.configFilePath + modPath + "/" + curEqPath;
                        configData.putString("wlpDefinitionFolderPath", dir_path);

                        //protocol.conf check
                        String filePath = DeviceConnector.configFilePath + libPath + "/" + equipment[0]+ "/" + equipment[1]  +"/Protocol/protocol.conf";
                        File devInfoFile = new File(filePath);
                        if (devInfoFile.exists())
                        {
                            //populate the definition data
                            definition = addDefinitionBundle("Protocol", curEqPath, definition);
                            definition = addDefinitionBundle("Def_Model", curEqPath, definition);
                        }

                        //add the definition info
                        configData.putBundle("ogscEquipmentDefinitionInfo", definition);

                    }
                }

            }

            // Stored even when no Android entry matched, so every equipment ID in the list gets a
            // key in the result.
            devInfoCollection.put(curEqId, configData);

        }
        return devInfoCollection;
    }

    /**
     * Parses one definition file for equipment id and adds each of its sections to definitionInfo
     * as a nested Bundle of string key/value pairs, then returns that same Bundle. "Protocol"
     * reads protocol.conf. "Def_Model" reads the first listed file in the Def_Model folder, or the
     * second when the first is ".DS_Store". Only these two type values set a file path.
     */
    public Bundle addDefinitionBundle(String type, String id, Bundle definitionInfo)
    {
        String libPath = new ConfigPaths(context).getModelRootPath();
        String[] equipment = id.split("-");
        String filePath = "";
        String[] tempPath;
        String key = "";
        ArrayList<DefinitionItem> definitionItems = null;

        DefinitionParser df = new DefinitionParser();

        switch(type)
        {
            case "Protocol":
                filePath = DeviceConnector.configFilePath + libPath + "/" + equipment[0]+ "/" + equipment[1]  +"/Protocol/protocol.conf";
                break;
            case "Def_Model":
                String dir_path =   DeviceConnector.configFilePath + libPath + "/" + equipment[0] + "/" + equipment[1] + "/Def_Model/";
                File defFolder = new File(dir_path);
                File[] defFiles = defFolder.listFiles();
                // The folder must exist and hold at least one file, or two when the first is
                // .DS_Store. listFiles order is unspecified, so which file counts as first depends
                // on the file system.
                String filename = defFiles[0].getName();
                if(filename.equalsIgnoreCase(".DS_Store"))
                {
                    filename = defFiles[1].getName();
                }
                filePath = DeviceConnector.configFilePath + libPath + "/" + equipment[0] + "/" + equipment[1] + "/Def_Model/" + filename;
                break;

        }

        // key is built from the two folders above the file's own folder
        tempPath = filePath.split("/");
        // For ".../AB/12/Protocol/protocol.conf" the last four segments are AB, 12, Protocol and
        // protocol.conf, so the key is "AB-12"; a Def_Model file yields the same key.
        key = tempPath[tempPath.length-4] + "-" + tempPath[tempPath.length-3];

        try
        {
            // If parsing throws XmlPullParserException, this call adds no sections and
            // definitionInfo is returned as passed in.
            definitionItems = df.parseDefinitionFile(filePath, key, false).getDefinitionDataList();
            ArrayList<String> currentSection = new ArrayList<String>();
            Bundle section = new Bundle();
            for(DefinitionItem item : definitionItems)
            {
                // A section is flushed to definitionInfo when a new section name appears. A name
                // that reappears after another section counts as already seen, so its keys go into
                // the current Bundle: with sections A, B, A, the second A's keys land in B's
                // Bundle.
                if(!currentSection.contains(item.getSectionName()))
                {
                    if(currentSection.size() > 0)
                    {
                        //add the section into the configuration bundle
                        definitionInfo.putBundle(currentSection.get((currentSection.size()-1)), section);
                    }
                    //add to the current section
                    currentSection.add(item.getSectionName());
                    //generate a new bundle for the current section
                    section = new Bundle();
                    // Within one section a repeated key keeps its last value, since putString
                    // replaces.
                    section.putString(item.getDefinitionKey(), item.getDefinitionValue());
                }
                else
                {
                    section.putString(item.getDefinitionKey(), item.getDefinitionValue());
                }
            }

            // Flushes the final section, which the loop itself never writes.
            if(currentSection.size() > 0)
            {
                //add the section into the configuration bundle
                definitionInfo.putBundle(currentSection.get((currentSection.size()-1)), section);
            }
        }
        catch(XmlPullParserException e)
        {
            e.printStackTrace();
        }

        return definitionInfo;
    }

    /**
     * Builds the config Bundle for one model ID, combining the Android custom-config values, as in
     * buildBundleMap, with the BLE flag overlay, as in applyBleFlags. A null config falls back to
     * parsing the device-list file. Returns an empty Bundle when no equipment entry matches
     * modelId.
     */
    public Bundle buildBundleForModel(int modelId, BleSettings importSettings, DeviceListConfigDataModel config, int btmtype)  throws XmlPullParserException
    {
        Bundle configBundleList = new Bundle();
        ConfigPaths cPaths = new ConfigPaths(context);
        String modPath = cPaths.getDefinitionFolderPath();
        String libPath = cPaths.getModelRootPath();

        DeviceListConfigDataModel devListSettingsData = null;

        if(config != null)
        {
            devListSettingsData = config;
        }
        else
        {
            String pathToLib = cPaths.getDeviceListFilePath();
            DefinitionParser dds = new DefinitionParser();
            devListSettingsData = dds.parseDeviceList(pathToLib);
        }

        ArrayList<EquipmentInfoData> devInfos = devListSettingsData.getEquipmentInfoList();

        EquipmentInfoData selEq = null;

        // The loop does not stop at a match, so equipment entries sharing modelId all write into
        // the same Bundle, and the last one sets selEq.
        for(EquipmentInfoData curEq : devInfos)
        {
            int eqInfoId = curEq.getEquipmentId();
            String curEqPath = curEq.getType();
            if(eqInfoId == modelId)
            {
                selEq = curEq;
                ArrayList<EquipmentCustomConfigData> dynConfigs = devListSettingsData.getEquipmentCustomConfigList();

                for(EquipmentCustomConfigData dynData : dynConfigs)
                {
                    // With several Android entries, the last entry's definition Bundle is the one
                    // stored.
                    Bundle definition = new Bundle();

                    if(dynData.getEquipmentId() == eqInfoId)
                    {
                        String osname = dynData.getOsType();
                        if(osname.equalsIgnoreCase("Android"))
                        {
                            configBundleList.putInt("bleSystemCommunicationRetryCount", dynData.getSystemCommunicationRetryCount());
                            configBundleList.putInt("ogscWlCommandSendTimeOut", dynData.getWlCommandSendTimeout());
                            configBundleList.putInt("ogscConnectionCancelDelayTime", dynData.getConnectionCancelDelayTime());
                            configBundleList.putInt("bleCommunicationPreparationTimeOut", dynData.getCommunicationPreparationTimeout());
                            configBundleList.putInt("ogscWlCommandSendRetryCount", dynData.getWlCommandSendRetryCount());
                            configBundleList.putInt("bleFirstConnectionWaitTimeOut", dynData.getFirstConnectionTimeout());
                            configBundleList.putInt("ogscTimeUpdateRule", dynData.getTimeUpdateRule());
                            if (dynData.getDuplicateConnection() == 0) {
                                configBundleList.putBoolean("bleDuplicateConnection", false);
                            } else {
                                configBundleList.putBoolean("bleDuplicateConnection", true);
                            }
                            configBundleList.putInt("bleConnectionTimeOut", dynData.getConnectionTimeout());
                            configBundleList.putInt("bleSystemCommunicationTimeOut", dynData.getSystemCommunicationTimeout());

                            String[] equipment = curEqPath.split("-");
                            configBundleList.putString("ogscEquipmentName", equipment[0]+"-"+equipment[1]);

                            //def check
                            String tmpDefFolderPath =  DeviceConnector.configFilePath + modPath + "/" + curEqPath;
                            File defFolder = new File(tmpDefFolderPath);
                            if(defFolder.exists())
                            {
                                configBundleList.putString("wlpDefinitionFolderPath", tmpDefFolderPath);
                            }

                            // btmtype 0 prefers a folder with "_BP" appended; for any other value
                            // the second check repeats the first path. For type "AB-12-C" with
                            // btmtype 0, ".../AB-12-C_BP" overrides ".../AB-12-C" when both exist,
                            // and the key is absent when neither exists.
                            String btm_type_chk = "";
                            if(btmtype==0){
                                btm_type_chk = "_BP";
                            }

                            tmpDefFolderPath =  DeviceConnector.configFilePath + modPath + "/" + curEqPath+btm_type_chk;
                            defFolder = new File(tmpDefFolderPath);
                            if(defFolder.exists())
                            {
                                configBundleList.putString("wlpDefinitionFolderPath", tmpDefFolderPath);
                            }

                            // Definition data is loaded only when protocol.conf exists;
                            // addDefinitionBundle then also expects a Def_Model folder beside it
                            // with at least one file.
                            String filePath = DeviceConnector.configFilePath + libPath + "/" + equipment[0]+ "/" + equipment[1]  +"/Protocol/protocol.conf";
                            File devInfoFile = new File(filePath);

                            if (devInfoFile.exists())
                            {
                                //populate the definition data
                                definition = addDefinitionBundle("Protocol", curEqPath, definition);
                                definition = addDefinitionBundle("Def_Model", curEqPath, definition);
                            }

                            //add the definition info
                            configBundleList.putBundle("ogscEquipmentDefinitionInfo", definition);
                        }
                    }
                }

            }


        }

        // Flags are added only for a matched equipment, using the same decimal-string group and ID
        // keys as applyBleFlags.
        if(importSettings != null)
        {
            String curEquipmentGroupId = null;
            String curEquipmentId = null;

            if(selEq != null)
            {
                curEquipmentGroupId = String.valueOf(selEq.getClassfiedId());
                curEquipmentId = String.valueOf(selEq.getInternalClassfiedId());

            }

            if( (curEquipmentGroupId != null && !curEquipmentGroupId.isEmpty())  && (curEquipmentId != null && !curEquipmentId.isEmpty()) )
            {
                //auto pair flag
                Bundle autoPairFlags = importSettings.getAutoPairingDetails();
                if (autoPairFlags != null)
                {
                    Bundle autoPairFlagGrp = autoPairFlags.getBundle(curEquipmentGroupId);
                    if (autoPairFlagGrp != null)
                    {
                        Object autoPairFlagObj = autoPairFlagGrp.get(curEquipmentId);
                        if (autoPairFlagObj != null)
                        {
                            configBundleList.putBoolean("bleAutoPairFlag", (Boolean) autoPairFlagObj);

                        }
                    }
                }

                //auto set pin flag
                Bundle autoPinFlags = importSettings.getAutoPinCodeInputDetails();
                if (autoPinFlags != null)
                {
                    Bundle autoPinFlagGrp = autoPinFlags.getBundle(curEquipmentGroupId);
                    if (autoPinFlagGrp != null)
                    {
                        Object autoPinFlagObj = autoPinFlagGrp.get(curEquipmentId);
                        if (autoPinFlagObj != null)
                        {
                            configBundleList.putBoolean("bleAutoSetPinFlag", (Boolean) autoPinFlagObj);

                        }
                    }
                }

                //create bond flag
                Bundle callCreateBondFlags = importSettings.getBleCallCreateBondDetails();
                if (callCreateBondFlags != null)
                {
                    Bundle callCreateBondFlagGrp = callCreateBondFlags.getBundle(curEquipmentGroupId);
                    if (callCreateBondFlagGrp != null)
                    {
                        Object callCreateBondFlagObj = callCreateBondFlagGrp.get(curEquipmentId);
                        if (callCreateBondFlagObj != null)
                        {
                            configBundleList.putBoolean("bleCallCreateBondFlag", (Boolean) callCreateBondFlagObj);

                        }
                    }
                }

                //remove bond flag
                Bundle callRemoveBondFlags = importSettings.getBleCallRemoveBondDetails();
                if (callRemoveBondFlags != null)
                {
                    Bundle callRemoveBondFlagGrp = callRemoveBondFlags.getBundle(curEquipmentGroupId);
                    if (callRemoveBondFlagGrp != null)
                    {
                        Object callRemoveBondFlagObj = callRemoveBondFlagGrp.get(curEquipmentId);
                        if (callRemoveBondFlagObj != null)
                        {
                            configBundleList.putBoolean("bleCallRemoveBondFlag", (Boolean) callRemoveBondFlagObj);

                        }
                    }
                }

                //refresh bond cache flag
                Bundle callRefreshFlags = importSettings.getBleCallRefreshDetails();
                if (callRefreshFlags != null)
                {
                    Bundle callRefreshFlagGrp = callRefreshFlags.getBundle(curEquipmentGroupId);
                    if (callRefreshFlagGrp != null)
                    {
                        Object callRefreshFlagObj = callRefreshFlagGrp.get(curEquipmentId);
                        if (callRefreshFlagObj != null)
                        {
                            configBundleList.putBoolean("bleCallRefreshFlag", (Boolean) callRefreshFlagObj);

                        }
                    }
                }

            }
        }

        return configBundleList;
    }


    /**
     * Parses the device-list file; nothing is cached, so each call reads the file again, and parse
     * errors propagate.
     */
    public DeviceListConfigDataModel loadDefinitions() throws XmlPullParserException
    {
        DeviceListConfigDataModel devListSettingsData = null;
        String pathToLib = new ConfigPaths(context).getDeviceListFilePath();

        DefinitionParser dds = new DefinitionParser();
        devListSettingsData = dds.parseDeviceList(pathToLib);

        return devListSettingsData;
    }

    /**
     * Parses the index-name file; parse errors propagate to the caller.
     */
    public IndexNameListModel loadProtocolInfo() throws XmlPullParserException
    {
        IndexNameListModel indexInfo = null;
        String pathToProtocolInfo = new ConfigPaths(context).getIndexNameFilePath();

        DefinitionParser dp = new DefinitionParser();
        indexInfo = dp.parseIndexNameList(pathToProtocolInfo);

        return indexInfo;
    }

    /**
     * Parses the regional config file; parse errors propagate to the caller.
     */
    public RegionalConfigDataModel loadCommandInfo() throws XmlPullParserException
    {
        RegionalConfigDataModel commandSettings = null;
        String pathToLib = new ConfigPaths(context).getRegionalConfigFilePath();

        DefinitionParser dp = new DefinitionParser();
        commandSettings = dp.parseRegionalConfig(pathToLib);

        return commandSettings;
    }

    /**
     * Parses the unit-name file; parse errors propagate to the caller.
     */
    public UnitNameListModel loadSettingsInfo() throws XmlPullParserException
    {
        UnitNameListModel unitSettings = null;
        String pathToLib = new ConfigPaths(context).getUnitNameFilePath();

        DefinitionParser dp = new DefinitionParser();
        unitSettings = dp.parseUnitNameList(pathToLib);

        return unitSettings;
    }

    /**
     * Works like buildBundleForModel but without the BLE flag overlay or the device-list fallback.
     * It returns the Bundle built from the first custom-config entry with this ID and OS type
     * "Android", or null when there is none.
     */
    public Bundle buildBundleForId(DeviceListConfigDataModel config, int id, int btmtype)
    {
        ConfigPaths cPaths = new ConfigPaths(context);
        String modPath = cPaths.getDefinitionFolderPath();
        String libPath = cPaths.getModelRootPath();
        Bundle configBundleList = null;

        // config is used directly, so a null config throws NullPointerException.
        ArrayList<EquipmentInfoData> devInfos = config.getEquipmentInfoList();

        for(EquipmentInfoData curEq : devInfos)
        {
            int eqInfoId = curEq.getEquipmentId();

            if(eqInfoId == id)
            {
                String curEqPath = curEq.getType();
                Bundle configData = new Bundle();

                ArrayList<EquipmentCustomConfigData> dynConfigs = config.getEquipmentCustomConfigList();

                for(EquipmentCustomConfigData dynData : dynConfigs)
                {
                    if(dynData.getEquipmentId() == id)
                    {

                        Bundle definition = new Bundle();

                        if(dynData.getEquipmentId() == eqInfoId)
                        {
                            String osname = dynData.getOsType();
                            if(osname.equalsIgnoreCase("Android"))
                            {
                                //put all the information from equipment configs
                                configData.putInt("bleSystemCommunicationRetryCount", dynData.getSystemCommunicationRetryCount());
                                configData.putInt("ogscWlCommandSendTimeOut", dynData.getWlCommandSendTimeout());
                                configData.putInt("ogscConnectionCancelDelayTime", dynData.getConnectionCancelDelayTime());
                                configData.putInt("bleCommunicationPreparationTimeOut", dynData.getCommunicationPreparationTimeout());
                                configData.putInt("ogscWlCommandSendRetryCount", dynData.getWlCommandSendRetryCount());
                                configData.putInt("bleFirstConnectionWaitTimeOut", dynData.getFirstConnectionTimeout());
                                configData.putInt("ogscTimeUpdateRule", dynData.getTimeUpdateRule());
                                if (dynData.getDuplicateConnection() == 0) {
                                    configData.putBoolean("bleDuplicateConnection", false);
                                } else {
                                    configData.putBoolean("bleDuplicateConnection", true);
                                }
                                configData.putInt("bleConnectionTimeOut", dynData.getConnectionTimeout());
                                configData.putInt("bleSystemCommunicationTimeOut", dynData.getSystemCommunicationTimeout());

                                String[] equipment = curEqPath.split("-");
                                // The same hyphen rule applies as in buildBundleMap: "AB-12-C"
                                // gives "AB-12".
                                configData.putString("ogscEquipmentName", equipment[0]+"-"+equipment[1]);

                                //def check
                                String tmpDefFolderPath =  DeviceConnector.configFilePath + modPath + "/" + curEqPath;
                                File defFolder = new File(tmpDefFolderPath);
                                if(defFolder.exists())
                                {
                                    configData.putString("wlpDefinitionFolderPath", tmpDefFolderPath);
                                }

                                String btm_type_chk = "";
                                if(btmtype==0){
                                    btm_type_chk = "_BP";
                                }
                                tmpDefFolderPath =  DeviceConnector.configFilePath + modPath + "/" + curEqPath+btm_type_chk;
                                defFolder = new File(tmpDefFolderPath);
                                if(defFolder.exists())
                                {
                                    configData.putString("wlpDefinitionFolderPath", tmpDefFolderPath);
                                }

                                String filePath = DeviceConnector.configFilePath + libPath + "/" + equipment[0]+ "/" + equipment[1]  +"/Protocol/protocol.conf";
                                File devInfoFile = new File(filePath);
                                if (devInfoFile.exists())
                                {
                                    //populate the definition data
                                    definition = addDefinitionBundle("Protocol", curEqPath, definition);
                                    definition = addDefinitionBundle("Def_Model", curEqPath, definition);
                                }

                                //add the definition info
                                configData.putBundle("ogscEquipmentDefinitionInfo", definition);

                                // Returning here uses only the first matching Android entry,
                                // whereas buildBundleMap lets later entries overwrite earlier
                                // ones.
                                configBundleList = configData;

                                return configBundleList;
                            }
                        }
                    }
                }
            }
        }

        return configBundleList;
    }


    /**
     * Drains the MeasureBundleParser over b_records and tags every record with equipmentId. Every
     * record also gets one timestamp taken before the loop, so all records from a single call
     * share the same millisecond value.
     */
    public ArrayList<MeasurementBundle> parseRecords(int equipmentId, Bundle b_records)
    {
        MeasureBundleParser rb = new MeasureBundleParser();
        rb.initialize(b_records);

        long timestamp = Calendar.getInstance().getTimeInMillis();
        ArrayList<MeasurementBundle> records = new ArrayList<MeasurementBundle>();

        while(rb.hasNextLibraryBundle())
        {
            ArrayList<MeasurementBundle> technique_records = rb.getNextLibraryBundle();

            // A null group leaves the parser on the same entry, so reading stops and the records
            // read so far are kept.
            if (technique_records == null)
            {
                break;
            }

            for(MeasurementBundle n : technique_records)
            {
                n.setTimestamp(timestamp);
                n.setEquipmentId(equipmentId);
                records.add(n);
            }
        }

        // The same list object is stored and returned, so later changes the caller makes also
        // appear in collectedRecords.
        collectedRecords.add(records);

        return records;
    }

}
