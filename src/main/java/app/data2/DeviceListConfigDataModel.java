/*
 * Bundles eleven lists from a device configuration into one object so they travel together. The
 * constructor takes every list by position and keeps the references as given, so later changes to
 * a list by its owner are seen here too. Field names do not always echo their element types:
 * unitList holds SettingDisplayName, languageList holds IndexSetting and areaList holds
 * EquipmentFormula. Only the equipment info and custom config lists have getters here.
 */
package app.data2;

import app.debuglog.DebugLog;
import java.util.ArrayList;

public class DeviceListConfigDataModel extends DefaultValues {
    private static final String logTag = DebugLog.buildTag(DeviceListConfigDataModel.class);

    private ArrayList<EquipmentInfoData> equipmentInfoList;

    private ArrayList<GuidanceFileData> guidanceList;

    private ArrayList<ProfileRangeSetting> equipmentOptionList;

    private ArrayList<SettingOrderData> settingOrderList;

    private ArrayList<DisplaySettingData> displaySettingList;

    private ArrayList<DisplaySettingNameData> displaySettingNameList;

    private ArrayList<EquipmentSetting> settingValueList;

    private ArrayList<SettingDisplayName> unitList;

    private ArrayList<IndexSetting> languageList;

    private ArrayList<EquipmentFormula> areaList;

    private ArrayList<EquipmentCustomConfigData> customConfigList;

    /**
     * Each argument is stored by reference, not copied, and null is stored as null. Every element
     * type differs, so passing two lists in the wrong positions fails to compile rather than
     * mixing data.
     */
    public DeviceListConfigDataModel(ArrayList<EquipmentInfoData> equipmentInfoList, ArrayList<GuidanceFileData> guidanceList, ArrayList<ProfileRangeSetting> equipmentOptionList, ArrayList<SettingOrderData> settingOrderList, ArrayList<DisplaySettingData> displaySettingList, ArrayList<DisplaySettingNameData> displaySettingNameList, ArrayList<EquipmentSetting> settingValueList, ArrayList<SettingDisplayName> unitList, ArrayList<IndexSetting> languageList, ArrayList<EquipmentFormula> areaList, ArrayList<EquipmentCustomConfigData> customConfigList) {
        DebugLog.logVerbose(logTag, "DeviceListConfigDataModel() start");

        this.equipmentInfoList = equipmentInfoList;
        this.guidanceList = guidanceList;
        this.equipmentOptionList = equipmentOptionList;
        this.settingOrderList = settingOrderList;
        this.displaySettingList = displaySettingList;
        this.displaySettingNameList = displaySettingNameList;
        this.settingValueList = settingValueList;
        this.unitList = unitList;
        this.languageList = languageList;
        this.areaList = areaList;
        this.customConfigList = customConfigList;

        DebugLog.logVerbose(logTag, "DeviceListConfigDataModel() end");
    }

    /**
     * Returns the same list object passed as the last constructor argument; items in it expose -1
     * in place of unset numeric settings.
     */
    public ArrayList<EquipmentCustomConfigData> getEquipmentCustomConfigList() {
        DebugLog.logVerbose(logTag, "getEquipmentCustomConfigDataList() mEquipmentCustomConfigDataList:" + customConfigList);
        return customConfigList;
    }

    /**
     * Returns the first constructor argument itself, so adding to or removing from the result
     * changes this model's contents.
     */
    public ArrayList<EquipmentInfoData> getEquipmentInfoList() {
        DebugLog.logVerbose(logTag, "getEquipmentInfoDataList() mEquipmentInfoDataList:" + equipmentInfoList);
        return equipmentInfoList;
    }
}
