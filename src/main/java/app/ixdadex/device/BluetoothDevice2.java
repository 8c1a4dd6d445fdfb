package app.ixdadex.device;

import ble.ieee.BaseValue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.DataTypeUtil;

/**
 * A blood-pressure monitor found or addressed over Bluetooth: its advertised local name, its
 * address (uuid) and model, and what was read from it. A settings Bundle read from the device is
 * turned into nested HashMaps keyed by the IXDADEX constant strings: parseRawBundle stores the
 * bundle and fills settingsList. The DCI branch reads localName and alarmRecords, so both should
 * be in place before parsing.
 */
public class BluetoothDevice2 {

    protected Bundle rawBundle;
    protected Bundle responseBundle;
    protected String deviceId;
    protected String modelName;
    protected String status = null;
    protected ArrayList<Integer> userIds;
    protected ArrayList<HashMap> settingsList;
    protected Object payload;
    protected ResultData callback;
    protected byte[] rawData;
    protected String localName;
    protected String uuid;
    protected String modelSeries;
    protected int managerId;
    protected BaseValue deviceInfo;
    protected List<HashMap<String, String>> alarmRecords;
    
    public BluetoothDevice2(String localName, String uuid) {
        this.localName = localName;
        this.uuid = uuid;
    }

    public BluetoothDevice2(String localName, String uuid, Object payload, int managerId, BaseValue deviceInfo,
                            Bundle responseBundle, String modelName, String modelSeries) {
        this(localName, uuid);
        this.payload = payload;
        this.managerId = managerId;
        this.deviceInfo = deviceInfo;
        this.responseBundle = responseBundle;
        this.modelName = modelName;
        this.modelSeries = modelSeries;
    }

    public String getLocalName() {
        return localName;
    }

    public String getAdvertisedName() {
        return localName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAddress() {
        return uuid;
    }

    public String getMacAddress() {
        return uuid;
    }

    public String getIdentifier() {
        return uuid;
    }

    /**
     * The model name when the device list knows this device, else its local name.
     */
    public String getDisplayName() {
        return modelName != null && !modelName.isEmpty() ? modelName : localName;
    }

    public String getDeviceName() {
        return getDisplayName();
    }

    public String getName() {
        return getDisplayName();
    }

    /**
     * The part of the local name between its first and second '_'.
     */
    public String getSerialId() {
        String[] split = localName.split("_");
        return split.length > 1 ? split[1] : localName;
    }

    public String getSubtitle() {
        return getSerialId();
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelSeries() {
        return modelSeries;
    }

    public void setModelSeries(String modelSeries) {
        this.modelSeries = modelSeries;
    }

    public int getManagerId() {
        return managerId;
    }

    public BaseValue getDeviceInfo() {
        return deviceInfo;
    }

    public String getDescription() {
        return String.valueOf(deviceInfo);
    }

    /**
     * The vital data of the last transfer that belongs to the given device user; empty before any.
     */
    public HashMap<String, Object> getData(int userId) {
        return callback != null ? callback.getData(userId) : new HashMap<String, Object>();
    }

    public void setCallback(ResultData callback) {
        this.callback = callback;
    }

    public Bundle getResponseBundle() {
        return responseBundle;
    }

    public ArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setUserIds(ArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    // Decodes the weekday bit mask (Saturday = 64 ... Monday = 2, Sunday = 1)
    private HashMap<String,String> makeDaysDict(int day){

        // Expects a mask from 0 to 127. Days are tested from the largest weight down, so after
        // Monday only 0 or 1 can remain for Sunday. Example: 67 = 64 + 2 + 1 sets Saturday, Monday
        // and Sunday to "1" and the others to "0". All seven keys are always present, and a
        // negative mask gives all "0".
        HashMap<String,String> dayDic = new HashMap<String,String>();

        if((day - 64) >= 0){
            dayDic.put("IXDADEXDeviceAlarmSettingsSaturdayKey", "1");
            day -= 64;
        }
        else{
            dayDic.put("IXDADEXDeviceAlarmSettingsSaturdayKey", "0");
        }
        if((day - 32) >= 0){
            dayDic.put("IXDADEXDeviceAlarmSettingsFridayKey", "1");
            day -= 32;
        }
        else{
            dayDic.put("IXDADEXDeviceAlarmSettingsFridayKey", "0");
        }
        if((day - 16) >= 0){
            dayDic.put("IXDADEXDeviceAlarmSettingsThursdayKey", "1");
            day -= 16;
        }
        else{
            dayDic.put("IXDADEXDeviceAlarmSettingsThursdayKey", "0");
        }
        if((day - 8) >= 0){
            dayDic.put("IXDADEXDeviceAlarmSettingsWednesdayKey", "1");
            day -= 8;
        }
        else{
            dayDic.put("IXDADEXDeviceAlarmSettingsWednesdayKey", "0");
        }
        if((day - 4) >= 0){
            dayDic.put("IXDADEXDeviceAlarmSettingsTuesdayKey", "1");
            day -= 4;
        }
        else{
            dayDic.put("IXDADEXDeviceAlarmSettingsTuesdayKey", "0");
        }
        if((day - 2) >= 0){
            dayDic.put("IXDADEXDeviceAlarmSettingsMondayKey", "1");
            day -= 2;
        }
        else{
            dayDic.put("IXDADEXDeviceAlarmSettingsMondayKey", "0");
        }
        if(day == 1){
            dayDic.put("IXDADEXDeviceAlarmSettingsSundayKey","1");
        }
        else{
            dayDic.put("IXDADEXDeviceAlarmSettingsSundayKey","0");
        }

        return dayDic;
    }

    /**
     * Maps "0", "1" and "2" to themselves and any other string to 3. A null argument would throw
     * in the switch, so callers test for null and empty first.
     */
    private int toTypeCode(String type){
        switch (type){
            case "0":
                return 0;
            case "1":
                return 1;
            case "2":
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Reads up to five alarms from the bundle nested under key "0" of the device-wide settings.
     * The result holds at most one map. That map is added whenever the nested bundle exists, even
     * if every alarm has a days mask of 0, so the caller's size check still attaches an empty
     * alarm list.
     */
    private ArrayList<HashMap> parseAlarmSettings(Bundle alarmSettingsBundle){

        ArrayList<HashMap> tempResultList = new ArrayList<>();

        HashMap singleAlarmDic = new HashMap();
        Bundle alarm1Bundle = alarmSettingsBundle.getBundle("0");
        if(alarm1Bundle != null){
            ArrayList<HashMap> daysSelectedArray = new ArrayList<>();
            // Alarm 1
            // days
            int days = Integer.parseInt(alarm1Bundle.getBundle(Integer.toHexString(268451843)).getString("data"));
            // A days mask of 0 means the alarm is off. It is left out of the list, so list
            // positions need not match alarm numbers.
            if(days>0){
                String tempHour = alarm1Bundle.getBundle(Integer.toHexString(268451841)).getString("data");
                String tempMinute = alarm1Bundle.getBundle(Integer.toHexString(268451842)).getString("data");
                HashMap timeDic = new HashMap();
                timeDic.put("IXDADEXDeviceAlarmSettingsHourKey", tempHour);
                timeDic.put("IXDADEXDeviceAlarmSettingsMinuteKey", tempMinute);
                HashMap dayDic = new HashMap();
                dayDic.put("IXDADEXDeviceAlarmSettingsTimeKey", timeDic);
                dayDic.put("IXDADEXDeviceAlarmSettingsDaysKey", makeDaysDict(days));
                String type = alarm1Bundle.getBundle(Integer.toHexString(268451860)).getString("data");
                // The type is stored as an Integer code while hour and minute stay strings. A null
                // or empty type leaves the key out.
                if(type != null && !type.isEmpty()){
                    dayDic.put("IXDADEXDeviceAlarmSettingsTypeKey", toTypeCode(type));
                }
                daysSelectedArray.add(dayDic);
            }

            // Alarm 2
            // days
            days = Integer.parseInt(alarm1Bundle.getBundle(Integer.toHexString(268451846)).getString("data"));
            if(days>0){
                String tempHour = alarm1Bundle.getBundle(Integer.toHexString(268451844)).getString("data");
                String tempMinute = alarm1Bundle.getBundle(Integer.toHexString(268451845)).getString("data");
                HashMap timeDic = new HashMap();
                timeDic.put("IXDADEXDeviceAlarmSettingsHourKey", tempHour);
                timeDic.put("IXDADEXDeviceAlarmSettingsMinuteKey", tempMinute);
                HashMap dayDic = new HashMap();
                dayDic.put("IXDADEXDeviceAlarmSettingsTimeKey", timeDic);
                dayDic.put("IXDADEXDeviceAlarmSettingsDaysKey", makeDaysDict(days));
                String type = alarm1Bundle.getBundle(Integer.toHexString(268451861)).getString("data");
                if(type != null && !type.isEmpty()){
                    dayDic.put("IXDADEXDeviceAlarmSettingsTypeKey", toTypeCode(type));
                }
                daysSelectedArray.add(dayDic);
            }

            // Alarm 3
            // days
            days = Integer.parseInt(alarm1Bundle.getBundle(Integer.toHexString(268451849)).getString("data"));
            if(days>0){
                String tempHour = alarm1Bundle.getBundle(Integer.toHexString(268451847)).getString("data");
                String tempMinute = alarm1Bundle.getBundle(Integer.toHexString(268451848)).getString("data");
                HashMap timeDic = new HashMap();
                timeDic.put("IXDADEXDeviceAlarmSettingsHourKey", tempHour);
                timeDic.put("IXDADEXDeviceAlarmSettingsMinuteKey", tempMinute);
                HashMap dayDic = new HashMap();
                dayDic.put("IXDADEXDeviceAlarmSettingsTimeKey", timeDic);
                dayDic.put("IXDADEXDeviceAlarmSettingsDaysKey", makeDaysDict(days));
                String type = alarm1Bundle.getBundle(Integer.toHexString(268451862)).getString("data");
                if(type != null && !type.isEmpty()){
                    dayDic.put("IXDADEXDeviceAlarmSettingsTypeKey", toTypeCode(type));
                }
                daysSelectedArray.add(dayDic);
            }

            // Alarm 4
            // days
            days = Integer.parseInt(alarm1Bundle.getBundle(Integer.toHexString(268451852)).getString("data"));
            if(days>0){
                String tempHour = alarm1Bundle.getBundle(Integer.toHexString(268451850)).getString("data");
                String tempMinute = alarm1Bundle.getBundle(Integer.toHexString(268451851)).getString("data");
                HashMap timeDic = new HashMap();
                timeDic.put("IXDADEXDeviceAlarmSettingsHourKey", tempHour);
                timeDic.put("IXDADEXDeviceAlarmSettingsMinuteKey", tempMinute);
                HashMap dayDic = new HashMap();
                dayDic.put("IXDADEXDeviceAlarmSettingsTimeKey", timeDic);
                dayDic.put("IXDADEXDeviceAlarmSettingsDaysKey", makeDaysDict(days));
                String type = alarm1Bundle.getBundle(Integer.toHexString(268451863)).getString("data");
                if(type != null && !type.isEmpty()){
                    dayDic.put("IXDADEXDeviceAlarmSettingsTypeKey", toTypeCode(type));
                }
                daysSelectedArray.add(dayDic);
            }

            // Alarm 5
            // days
            days = Integer.parseInt(alarm1Bundle.getBundle(Integer.toHexString(268451855)).getString("data"));
            if(days>0){
                String tempHour = alarm1Bundle.getBundle(Integer.toHexString(268451853)).getString("data");
                String tempMinute = alarm1Bundle.getBundle(Integer.toHexString(268451854)).getString("data");
                HashMap timeDic = new HashMap();
                timeDic.put("IXDADEXDeviceAlarmSettingsHourKey", tempHour);
                timeDic.put("IXDADEXDeviceAlarmSettingsMinuteKey", tempMinute);
                HashMap dayDic = new HashMap();
                dayDic.put("IXDADEXDeviceAlarmSettingsTimeKey", timeDic);
                dayDic.put("IXDADEXDeviceAlarmSettingsDaysKey", makeDaysDict(days));
                String type = alarm1Bundle.getBundle(Integer.toHexString(268451864)).getString("data");
                if(type != null && !type.isEmpty()){
                    dayDic.put("IXDADEXDeviceAlarmSettingsTypeKey", toTypeCode(type));
                }
                daysSelectedArray.add(dayDic);
            }

            singleAlarmDic.put("IXDADEXDeviceAlarmSettingsKey",daysSelectedArray);
            tempResultList.add(singleAlarmDic);
            
        }

        return tempResultList;

    }

    /**
     * Builds an ordered list of single-key maps: sleep, time, distance, date, weight unit, alarm,
     * notification, personal settings, then device settings. Each entry appears only when its
     * source data exists. Key "0" holds device-wide settings and every other key is a user id.
     * Each setting is a nested bundle keyed by the lowercase hex of its code with no prefix (8192
     * gives "2000"), with its value as a string under "data".
     */
    private ArrayList<HashMap> parseSettings(Bundle rawBundle, boolean forceReturn) {

        ArrayList<HashMap> tempResultList = new ArrayList<HashMap>();
        ArrayList<Integer> tempUserIdsList = new ArrayList<Integer>();
        ArrayList<Integer> tempRegisteredUserIdsList = new ArrayList<Integer>();
        HashMap tempSettingsDic = null;
        HashMap tempDic = null;

        // device-wide settings
        Bundle globalSettingsBundle = rawBundle.getBundle("0");
        if(globalSettingsBundle != null){
            // sleep
            Bundle bundle = null;
            tempSettingsDic = new HashMap();
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(268451856));
            if(bundle != null){
                // Any value other than "0" counts as automatic. The data string must be non-null
                // here.
                if(bundle.getString("data").equals("0")){
                    tempSettingsDic.put("IXDADEXDeviceSleepSettingsAutomaticKey", 0);
                }
                else{
                    tempSettingsDic.put("IXDADEXDeviceSleepSettingsAutomaticKey", 1);
                }
            }
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(268451857));
            if(bundle != null){
                tempSettingsDic.put("IXDADEXDeviceSleepSettingsAutomaticStartTimeKey", bundle.getString("data"));
            }
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(268451858));
            if(bundle != null){
                tempSettingsDic.put("IXDADEXDeviceSleepSettingsAutomaticStopTimeKey", bundle.getString("data"));
            }
            // Sleep settings are added only if at least one of the three sleep codes is present.
            if(!tempSettingsDic.isEmpty()){
                tempDic = new HashMap();
                tempDic.put("IXDADEXDeviceSleepSettingsKey", tempSettingsDic);
                tempResultList.add(tempDic);
            }
            // time format
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(8192));
            if(bundle != null){
                String tempDataString = bundle.getString("data");
                tempSettingsDic = new HashMap();
                if(tempDataString.equals("0")){
                    tempSettingsDic.put("IXDADEXDeviceTimeSettingsFormatKey", 0);
                }
                else{
                    tempSettingsDic.put("IXDADEXDeviceTimeSettingsFormatKey", 1);
                }
                if(!tempSettingsDic.isEmpty()){
                    tempDic = new HashMap();
                    tempDic.put("IXDADEXDeviceTimeSettingsKey", tempSettingsDic);
                    tempResultList.add(tempDic);
                }
            }
            // distance units
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(8196));
            if(bundle != null){
                String tempDataString = bundle.getString("data");
                tempSettingsDic = new HashMap();
                if(tempDataString.equals("0")){
                    tempSettingsDic.put("IXDADEXDeviceDistanceSettingsUnitKey", 0);
                }
                else{
                    tempSettingsDic.put("IXDADEXDeviceDistanceSettingsUnitKey", 1);
                }
                if(!tempSettingsDic.isEmpty()){
                    tempDic = new HashMap();
                    tempDic.put("IXDADEXDeviceDistanceSettingsKey", tempSettingsDic);
                    tempResultList.add(tempDic);
                }
            }
            // date format
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(8193));
            if(bundle != null){
                String tempDataString = bundle.getString("data");
                tempSettingsDic = new HashMap();
                if(tempDataString.equals("0")){
                    tempSettingsDic.put("IXDADEXDeviceDateSettingsFormatKey", 0);
                }
                else{
                    tempSettingsDic.put("IXDADEXDeviceDateSettingsFormatKey", 1);
                }
                if(!tempSettingsDic.isEmpty()){
                    tempDic = new HashMap();
                    tempDic.put("IXDADEXDeviceDateSettingsKey", tempSettingsDic);
                    tempResultList.add(tempDic);
                }
            }
            // Weight units
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(8197));
            if(bundle != null){
                String tempDataString = bundle.getString("data");
                tempSettingsDic = new HashMap();
                // Weight unit is three-way: "0" and "1" map to themselves and any other value to
                // 2, unlike the two-way settings above.
                if(tempDataString.equals("0")){
                    tempSettingsDic.put("IXDADEXDeviceWeightSettingsUnitKey", 0);
                }
                else if(tempDataString.equals("1")){
                    tempSettingsDic.put("IXDADEXDeviceWeightSettingsUnitKey", 1);
                }
                else{
                    tempSettingsDic.put("IXDADEXDeviceWeightSettingsUnitKey", 2);
                }
                if(!tempSettingsDic.isEmpty()){
                    tempDic = new HashMap();
                    tempDic.put("IXDADEXDeviceWeightSettingsKey", tempSettingsDic);
                    tempResultList.add(tempDic);
                }
            }
            
            // alarm
            ArrayList<HashMap> alarmSettings = parseAlarmSettings(globalSettingsBundle);
            
            // parseAlarmSettings never returns null, so this depends only on whether the nested
            // alarm bundle was found.
            if(alarmSettings != null && alarmSettings.size() > 0){

                HashMap tempAlmDic = new HashMap();
                tempAlmDic.put("IXDADEXDeviceAlarmSettingsKey", alarmSettings);
                tempResultList.add(tempAlmDic);
            }
            
            // notification enable
            bundle = globalSettingsBundle.getBundle(Integer.toHexString(4135));
            if(bundle != null){
                String tempDataString = bundle.getString("data");
                tempSettingsDic = new HashMap();
                if(tempDataString.equals("0")){
                    // inactive
                    tempSettingsDic.put("IXDADEXDeviceNotificationStatusKey", 0);
                }
                else{
                    // active
                    tempSettingsDic.put("IXDADEXDeviceNotificationStatusKey", 1);
                }
                if(!tempSettingsDic.isEmpty()){
                    tempDic = new HashMap();
                    tempDic.put("IXDADEXDeviceNotificationEnableSettingsKey", tempSettingsDic);
                    tempResultList.add(tempDic);
                }
            }
            
        }

        HashMap userSettingsListDic = new HashMap();
        HashMap lastSequenceNumbersDic = new HashMap();

        tempSettingsDic = new HashMap();
        // Users are visited in the Bundle's key order, which also sets the order of the available
        // and registered user lists.
        for(String key : rawBundle.keySet()){
            tempDic = new HashMap();
            if(!key.equals("0")){
                Bundle bundle = rawBundle.getBundle(key);
                if(bundle != null){
                    // Every non-"0" key with a bundle counts as an available user and must parse
                    // as an integer, or Integer.valueOf throws.
                    tempUserIdsList.add(Integer.valueOf(key));
                    Bundle tempBundle = null;
                    // registered user
                    tempBundle = bundle.getBundle(Integer.toHexString(4111));
                    if(tempBundle != null){
                        // A user counts as registered only when code 4111 holds exactly 2.
                        if((Integer.parseInt(tempBundle.getString("data"))==2)){
                            tempRegisteredUserIdsList.add(Integer.valueOf(key));
                        }
                    }
                    //daily goal steps
                    tempBundle = bundle.getBundle(Integer.toHexString(268443660));
                    if(tempBundle != null){
                        tempDic.put("IXDADEXDevicePersonalSettingsTargetStepsKey", tempBundle.getString("data"));
                    }
                    //daily goal Sleep, read from the device-wide settings
                    tempBundle = globalSettingsBundle != null ? globalSettingsBundle.getBundle(Integer.toHexString(268451859)) : null;
                    if(tempBundle != null){
                        tempDic.put("IXDADEXDevicePersonalSettingsTargetSleepKey", tempBundle.getString("data"));
                    }
                    //Height
                    tempBundle = bundle.getBundle(Integer.toHexString(4103));
                    if(tempBundle != null){
                        tempDic.put("IXDADEXDevicePersonalSettingsUserHeightKey", tempBundle.getString("data"));
                    }
                    //Weight
                    tempBundle = bundle.getBundle(Integer.toHexString(4104));
                    if(tempBundle != null){
                        tempDic.put("IXDADEXDevicePersonalSettingsWeightKey", tempBundle.getString("data"));
                    }
                    // date of birth
                    tempBundle = bundle.getBundle(Integer.toHexString(4101));
                    if(tempBundle != null){
                        String dobData = tempBundle.getString("data");
                        // A date value holding six zeros is divided by 1,000,000, so
                        // "19800101000000" becomes "19800101". The test finds the zeros anywhere
                        // in the string, and the value must then parse as a long.
                        if(dobData != null && dobData.contains("000000")){
                            dobData = String.valueOf(Long.parseLong(dobData) / 1000000L);
                        }
                        tempDic.put("IXDADEXDevicePersonalSettingsUserDateOfBirthKey", dobData);
                    }
                    //gender
                    tempBundle = bundle.getBundle(Integer.toHexString(4102));
                    if(tempBundle != null){
                        if(tempBundle.getString("data").equals("0")){
                            tempDic.put("IXDADEXDevicePersonalSettingsUserGenderKey", 0);
                        }
                        else{
                            tempDic.put("IXDADEXDevicePersonalSettingsUserGenderKey", 1);
                        }
                    }
                    // DCI goes to the blood pressure or the weight settings, depending on the device category
                    HashMap BloodPressureDict = new HashMap();
                    HashMap WeightBodyCompositionDict = new HashMap();

                    String tempDataString = "";
                    tempBundle = bundle.getBundle(Integer.toHexString(4115));
                    if (tempBundle != null) {
                        tempDataString = tempBundle.getString("data");
                    }
                    // tempDataString starts empty, so a missing DCI bundle skips this block.
                    // Device category 0 files the DCI under blood pressure, and any other category
                    // puts it with the weight display settings.
                    if (!tempDataString.isEmpty()) {
                        if (DataTypeUtil.getDeviceCategory( localName, alarmRecords) == 0) {{

                            BloodPressureDict.put("IXDADEXDevicePersonalSettingsBloodPressureDCIKey", Integer.parseInt(tempDataString));

                        }
                        } else{
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDCIKey", Integer.parseInt(tempDataString));
                        }
                    }
                    
                    if(BloodPressureDict.size() > 0) {
                        tempDic.put("IXDADEXDevicePersonalSettingsBloodPressureKey", BloodPressureDict);
                    }

                    // display priority body fat
                    tempBundle = bundle.getBundle(Integer.toHexString(268439555));
                    // Display priorities are kept as raw strings, while the display enable flags
                    // below become 0 or 1 integers, with any value other than "0" meaning enabled.
                    if(tempBundle != null){
                        tempDataString = tempBundle.getString("data");
                        if(tempDataString != null && !tempDataString.isEmpty()){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityBodyFatKey", tempDataString);
                        }
                    }
                    // display priority VFL
                    tempBundle = bundle.getBundle(Integer.toHexString(268439556));
                    if(tempBundle != null){
                        tempDataString = tempBundle.getString("data");
                        if(tempDataString != null && !tempDataString.isEmpty()){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityVisceralFatLevelKey", tempDataString);
                        }
                    }
                    // display priority skeletal muscle level
                    tempBundle = bundle.getBundle(Integer.toHexString(268439557));
                    if(tempBundle != null){
                        tempDataString = tempBundle.getString("data");
                        if(tempDataString != null && !tempDataString.isEmpty()){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayPrioritySkeletalMuscleLevelKey", tempDataString);
                        }
                    }
                    // display priority resting metabolism
                    tempBundle = bundle.getBundle(Integer.toHexString(268439558));
                    if(tempBundle != null){
                        tempDataString = tempBundle.getString("data");
                        if(tempDataString != null && !tempDataString.isEmpty()){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityRestingMetabolismKey", tempDataString);
                        }
                    }
                    // display priority BMI
                    tempBundle = bundle.getBundle(Integer.toHexString(268439559));
                    if(tempBundle != null){
                        tempDataString = tempBundle.getString("data");
                        if(tempDataString != null && !tempDataString.isEmpty()){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityBMIKey", tempDataString);
                        }
                    }
                    // display priority Body age
                    tempBundle = bundle.getBundle(Integer.toHexString(268439560));
                    if(tempBundle != null){
                        tempDataString = tempBundle.getString("data");
                        if(tempDataString != null && !tempDataString.isEmpty()){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayPriorityBodyAgeKey", tempDataString);
                        }
                    }
                    
                    // display enable body fat
                    tempBundle = bundle.getBundle(Integer.toHexString(268439561));
                    if(tempBundle != null){
                        if(tempBundle.getString("data").equals("0")){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyFatKey", 0);
                        }
                        else{
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyFatKey", 1);
                        }
                    }
                    // display enable VFL
                    tempBundle = bundle.getBundle(Integer.toHexString(268439562));
                    if(tempBundle != null){
                        if(tempBundle.getString("data").equals("0")){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableVisceralFatLevelKey", 0);
                        }
                        else{
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableVisceralFatLevelKey", 1);
                        }
                    }
                    // display enable skeletal muscle level
                    tempBundle = bundle.getBundle(Integer.toHexString(268439563));
                    if(tempBundle != null){
                        if(tempBundle.getString("data").equals("0")){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableSkeletalMuscleLevelKey", 0);
                        }
                        else{
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableSkeletalMuscleLevelKey", 1);
                        }
                    }
                    // display enable resting metabolism
                    tempBundle = bundle.getBundle(Integer.toHexString(268439564));
                    if(tempBundle != null){
                        if(tempBundle.getString("data").equals("0")){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableRestingMetabolismKey", 0);
                        }
                        else{
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableRestingMetabolismKey", 1);
                        }
                    }
                    // display enable BMI
                    tempBundle = bundle.getBundle(Integer.toHexString(268439565));
                    if(tempBundle != null){
                        if(tempBundle.getString("data").equals("0")){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBMIKey", 0);
                        }
                        else{
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBMIKey", 1);
                        }
                    }
                    // display enable Body age
                    tempBundle = bundle.getBundle(Integer.toHexString(268439566));
                    if(tempBundle != null){
                        if(tempBundle.getString("data").equals("0")){
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyAgeKey", 0);
                        }
                        else{
                            WeightBodyCompositionDict.put("IXDADEXDevicePersonalSettingsWeightDisplayEnableBodyAgeKey", 1);
                        }
                    }
                    
// add weight keys
                    if(WeightBodyCompositionDict.size() > 0) {
                        tempDic.put("IXDADEXDevicePersonalSettingsWeightKey", WeightBodyCompositionDict);
                    }
                    
                    // user last record sequence key
                    tempBundle = bundle.getBundle(Integer.toHexString(4113));
                    if(tempBundle != null){
                        // Sequence numbers are collected apart from the per-user map and keyed by
                        // the user id string. A user with only a sequence number therefore gets no
                        // personal settings entry.
                        lastSequenceNumbersDic.put(key, Integer.parseInt(tempBundle.getString("data")));
                    }
                }
            }
            // Key "0" always leaves tempDic empty, so the device-wide bundle never shows up among
            // personal settings.
            if(!tempDic.isEmpty()){
                tempSettingsDic.put(key, tempDic);
            }
        }
        
        if(tempSettingsDic.size()>0){
            tempDic = new HashMap();
            tempDic.put("IXDADEXDevicePersonalSettingsKey", tempSettingsDic);
            tempResultList.add(tempDic);
        }
        userSettingsListDic = new HashMap();
        // The available and registered user lists are returned only when forceReturn is set.
        // Without it and without sequence numbers, the device settings entry is left out.
        if(forceReturn){
            userSettingsListDic.put("IXDADEXDeviceSettingsAvailableUsersKey", tempUserIdsList);
            userSettingsListDic.put("IXDADEXDeviceSettingsRegisteredUsersKey", tempRegisteredUserIdsList);
        }
        if(lastSequenceNumbersDic.size() > 0){
            userSettingsListDic.put("IXDADEXDeviceSettingsLastSequenceNumbersKey", lastSequenceNumbersDic);
        }

        if(userSettingsListDic.size() > 0){
            tempSettingsDic = new HashMap();
            tempSettingsDic.put("IXDADEXDeviceSettingsKey", userSettingsListDic);
            tempResultList.add(tempSettingsDic);
        }

        return tempResultList;
    }

    public Bundle getRawBundle() {
        return rawBundle;
    }

    public void parseRawBundle(Bundle rawBundle, boolean forceReturn) {
        this.rawBundle = rawBundle;
        // An empty bundle is stored but not parsed, so settingsList keeps whatever the previous
        // call produced. A null bundle throws.
        if(!rawBundle.isEmpty()){
            settingsList = parseSettings(rawBundle, forceReturn);
        }
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setDeviceConfigList(List<HashMap<String, String>> alarmRecords) {
        this.alarmRecords = alarmRecords;
    }

    public Object getPayload() {
        return payload;
    }
}
