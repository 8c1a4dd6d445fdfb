/*
 * Reads a device-list XML stream into a DeviceListConfigDataModel, one start or end tag at a time,
 * through a small state machine. handleStartTag and handleEndTag override BaseParser hooks and
 * dispatch on parseState. NONE waits for a device element, and DEVICE reads device fields and
 * opens the nested sections. Each section (user input range, setting with its display and unit
 * sub-sections, vital data, unit conversion, target OS) reads its own children and goes back to
 * its parent state when its container tag closes. Objects being built sit in fields and are added
 * to result lists when their element closes; parseToDataModel then wraps the eleven lists.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;
import app.data2.DeviceListConfigDataModel;
import app.data2.DisplaySettingData;
import app.data2.DisplaySettingNameData;
import app.data2.EquipmentCustomConfigData;
import app.data2.EquipmentFormula;
import app.data2.EquipmentInfoData;
import app.data2.EquipmentSetting;
import app.data2.GuidanceFileData;
import app.data2.IndexSetting;
import app.data2.ProfileRangeSetting;
import app.data2.SettingDisplayName;
import app.data2.SettingOrderData;
import app.debuglog.DebugLog;

/**
 * XML解析を行う
 */
class DeviceListConfigParser extends BaseParser {
    private static final String LOG_TAG = DebugLog.buildTag(DeviceListConfigParser.class);

    /**
     * Passes the stream to BaseParser; the result lists below stay empty until the tag handlers
     * fill them during parseToDataModel.
     */
    DeviceListConfigParser(InputStream inputStream) {
        super(inputStream);
        DebugLog.logVerbose(LOG_TAG, "DeviceListConfigParser()");
    }

    // 解析結果を格納する配列
    private ArrayList<EquipmentInfoData> devices = new ArrayList<EquipmentInfoData>();
    /**
     * Holds GuidanceFileData rows, one for each language name collected inside a device, added
     * when that device element closes.
     */
    private ArrayList<GuidanceFileData> deviceNames = new ArrayList<GuidanceFileData>();
    /**
     * Each entry is added when a userInput element closes inside DEVICE state.
     */
    private ArrayList<ProfileRangeSetting> userInputs = new ArrayList<ProfileRangeSetting>();
    private ArrayList<SettingOrderData> settings = new ArrayList<SettingOrderData>();
    /**
     * One entry per display item (bodyfatPercentage, clock, steps and so on), added when the
     * item's tag closes.
     */
    private ArrayList<DisplaySettingData> displaySettings = new ArrayList<DisplaySettingData>();
    /**
     * One name row per language key of a display item, so an item with three disp_ children yields
     * three rows here and one in displaySettings.
     */
    private ArrayList<DisplaySettingNameData> displaySettingEntries = new ArrayList<DisplaySettingNameData>();
    /**
     * One entry per weight, heightAndWalkingStride or distance item inside unitSetting; its
     * per-language names go to unitSettingEntries.
     */
    private ArrayList<EquipmentSetting> unitSettings = new ArrayList<EquipmentSetting>();
    private ArrayList<SettingDisplayName> unitSettingEntries = new ArrayList<SettingDisplayName>();
    /**
     * One entry per index element inside vitalData.
     */
    private ArrayList<IndexSetting> vitalDataList = new ArrayList<IndexSetting>();
    /**
     * One entry per toUnit element, each tied to the fromUnit that encloses it.
     */
    private ArrayList<EquipmentFormula> unitConverts = new ArrayList<EquipmentFormula>();
    /**
     * One entry per osVer element inside a targetOS element.
     */
    private ArrayList<EquipmentCustomConfigData> customConfigs = new ArrayList<EquipmentCustomConfigData>();

    // 解析中のデータを格納する
    private EquipmentInfoData device = null;
    /**
     * Created by a userInput tag and written both by order tags in DEVICE state and by min, max
     * and unit tags in USER_INPUT_RANGE state; set to null when userInputRange closes.
     */
    private ProfileRangeSetting userInput = null;
    /**
     * Created when setting opens and added to settings, then set to null, when setting closes.
     */
    private SettingOrderData setting = null;
    /**
     * Replaced for each unit item tag; order, display, edit, default and unit tags write to
     * whichever item is current.
     */
    private EquipmentSetting unitSetting = null;
    /**
     * Created per index tag; unit and order tags write to it until the index closes.
     */
    private IndexSetting vitalData = null;
    /**
     * Created per toUnit tag; the formula tag writes to it until the toUnit closes.
     */
    private EquipmentFormula unitConvert = null;

    /**
     * 現在解析中のタグ
     */
    private enum ParseState {
        /**
         * Nesting of the states: NONE leads to DEVICE; DEVICE opens USER_INPUT_RANGE, SETTING,
         * VITAL_DATA, UNIT_CONVERT and TARGET_OS; SETTING opens DISPLAY_SETTING and UNIT_SETTING.
         * Each end handler goes back one level when its container tag closes.
         */
        NONE, DEVICE, USER_INPUT_RANGE, SETTING, DISPLAY_SETTING, UNIT_SETTING, VITAL_DATA, UNIT_CONVERT, TARGET_OS
    }
    /**
     * Starts at NONE, so every tag before the first device element, and between device elements,
     * is ignored.
     */
    private ParseState parseState = ParseState.NONE;

    /**
     * 現在解析中のuserInputRangeの配下のフィールド
     */
    private enum UserInputField {
        /**
         * Names the userInputRange child whose min, max and unit tags are being read.
         */
        NONE, BIRTH_DAY, HEIGHT, WEIGHT, WALK_STRIDE, USER_AREA, GENDER
    }
    /**
     * Set by a field tag and reset to NONE when that field closes, so min, max and unit count only
     * while nested in a field; with NONE they are ignored.
     */
    private UserInputField inputRangeField = UserInputField.NONE;

    /**
     * 現在解析中のsettingタグのnameタグに出現するname（業務コード）
     */
    private enum SettingCode {
        /**
         * Codes for the id attribute of a setting's name tag; NONE stands for any id not matched
         * in convertNameToCode.
         */
        NONE, USER_ID, WALKSTRIDE, DISPLAY_SETTING, UNIT_SETTING, AREA, SLEEP_ALARM,
        SLEEP_FORMAT_TIME, SLEEP_AUTO_LIGHTING, BODY_TEMPERATURE_ALARM_SETTING,
        BODY_TEMPERATURE_BUZZER_SETTING, BODY_TEMPERATURE_BACKLIGHT_SETTING,
        WEIGHT_REDUCTION_TARGET, ACTIVITY_METER_CALORIE_TARGET
    }
    /**
     * Set from the name tag's id attribute and reset to NONE when that name closes, so order and
     * unit tags are used only while nested inside a name.
     */
    private SettingCode settingCode = SettingCode.NONE;

    // 解析中のデータを格納する
    private Integer fromUnitId;
    /**
     * Type attribute of the current targetOS element, stamped on every osVer config inside it;
     * null outside a targetOS.
     */
    private String targetOsType = null;
    /**
     * Maps language key to display text from the disp_ tags of the current display or unit item; a
     * new map is made for each item so names never carry over from the previous one.
     */
    private HashMap<String, String> displayValues = null;
    /**
     * True between a language start tag and its end tag; while true, any device child tag that
     * matches none of the known names is read as a language name.
     */
    private boolean inLanguage = false;
    /**
     * Display item being built; created by an item tag and set to null when that item closes.
     */
    private DisplaySettingData displaySetting;

    /**
     * Help text of the current device, reset to null after each device so it cannot leak into the
     * next one.
     */
    private String deviceHelp = null;

    /**
     * Config being built for one osVer element; set to null after it is added.
     */
    private EquipmentCustomConfigData customConfig;

    /**
     * Language names gathered inside the current device; cleared when the device closes.
     */
    private ArrayList<String> languageNames = new ArrayList<String>();

    /**
     * Tag name compared against in parseStartTagForDevice to pick up the help text.
     */
    private String deviceHelpTag = "deviceHelp";

    /**
     * Runs the inherited parse, then wraps the lists that the tag handlers filled during that run.
     * A device whose maxID is not 1, 2 or 4 makes the run throw XmlPullParserException, so no
     * model is returned.
     */
    DefaultValues parseToDataModel() throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseToDataModel() start");
        parseToDataModelImpl();
        DefaultValues data = new DeviceListConfigDataModel(devices, deviceNames, userInputs, settings,
                displaySettings, displaySettingEntries, unitSettings, unitSettingEntries, vitalDataList, unitConverts,
                customConfigs);
        DebugLog.logVerbose(LOG_TAG, "parseToDataModel() end");
        return data;
    }

    /**
     * タグ補開始時の解析処理（各タグ内）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    void handleStartTag(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTag() start");
        // The same tag name can mean different things per state: order is a device's display order
        // in DEVICE, an item's order in DISPLAY_SETTING, and an index's order in VITAL_DATA.
        switch (parseState) {
            case NONE:
                // Only a device tag leaves NONE; its id attribute becomes the equipment ID that is
                // stamped on every child object built before this device closes.
                if (tagName.equals("device")) {
                    device = new EquipmentInfoData();
                    Integer equipmentId = readIntFromAttribute("id");
                    device.setEquipmentId(equipmentId);
                    parseState = ParseState.DEVICE;
                }
                break;
            case DEVICE:
                parseStartTagForDevice(tagName);
                break;
            case USER_INPUT_RANGE:
                parseStartTagForInputRange(tagName);
                break;
            case SETTING:
                parseStartTagForSetting(tagName);
                break;
            case DISPLAY_SETTING:
                parseStartTagForDisplaySetting(tagName);
                break;
            case UNIT_SETTING:
                parseStartTagForUnitSetting(tagName);
                break;
            case VITAL_DATA:
                parseStartTagForVitalData(tagName);
                break;
            case UNIT_CONVERT:
                parseStartTagForUnitConvert(tagName);
                break;
            case TARGET_OS:
                parseStartTagForCustomConfig(tagName);
                break;
            default:
                break;
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTag() end");
    }

    /**
     * deviceタグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForDevice(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForDevice() start");
        DebugLog.logDebug(LOG_TAG, "tag=" + tagName);
        if (tagName.equals("displayName")) {
            device.setDisplayName(readStringFromText());

        } else if (tagName.equals("displaySubName")) {
            device.setDisplaySubName(readStringFromText());

        } else if (tagName.equals("deviceType")) {
            device.setType(readStringFromText());

        } else if (tagName.equals("category")) {
            Integer categoryId = readHexFromText();
            device.setCategoryId(categoryId);

        } else if (tagName.equals("standard")) {
            String strStardard = readStringFromText();
            // Maps the text to a number: WLP gives 1, GLP 2, BLP 3; any other text leaves the
            // standard unset.
            if(strStardard.equals("GLP")) {
                device.setStandard(2);
            } else if(strStardard.equals("WLP")) {
                device.setStandard(1);
            } else if(strStardard.equals("BLP")) {
                device.setStandard(3);
            }

        } else if (tagName.equals("maxID")) {
            // Checked when the device closes: only 1, 2 or 4 lets parsing go on.
            device.setMaxId(readIntFromText());

        } else if (tagName.equals("deviceRegist")) {
            device.setDeviceRegist(readIntFromText());

        } else if (tagName.equals("classifiedDeviceID")) {
            device.setClassfiedId(readHexFromText());

        } else if (tagName.equals("internalClassifiedDeviceID")) {
            device.setInternalClassfiedId(readHexFromText());

        } else if (tagName.equals("bleScanLocalName")) {
            device.setBleScanLocalName(readStringFromText());

        } else if (tagName.equals("bgBle")) {
            device.setBackground(readBoolFromText());

        } else if (tagName.equals("indexInfo")) {
            device.setIndexInfo(readStringFromText());

        } else if (tagName.equals("registScanMaxTimeout")) {
            device.setRegistScanMaxTimeout(readIntFromText());

        } else if (tagName.equals("registScanMinTimeout")) {
            device.setRegistScanMinTimeout(readIntFromText());

        } else if (tagName.equals("deviceScanTimeout")) {
            device.setDeviceScanTimeout(readIntFromText());

        } else if (tagName.equals("deviceConnectTimeout")) {
            device.setDeviceConnectTimeout(readIntFromText());

        } else if (tagName.equals("pinCodeInput")) {
            device.setScanInterval(readBoolFromText());
        } else if (tagName.equals("bleChipName")) {
            device.setSummary(readStringFromText());

        } else if (tagName.equals("sspMode")) {
            device.setIconPath(readStringFromText());

        } else if (tagName.equals(deviceHelpTag)) {
          // The os attribute selects which help text applies to this platform.
          String strOs = readStringFromAttributeWithEmpty("os");

          // A null os or Android keeps the text; a deviceHelp with any other os is skipped and
          // leaves the earlier value in place.
          if(strOs == null || strOs.equals("Android")) {
            deviceHelp = readStringFromText();
          }

        } else if (tagName.equals("language")) {
            // Only raises the flag; the language names themselves come from its children, through
            // the final else branch below.
            inLanguage = true;

        } else if (tagName.equals("order")) {
            device.setDisplayOrder(readIntFromText());

        } else if (tagName.equals("userInput")) {
            // Later order and unit tags in DEVICE state write into this object, so they must come
            // after userInput within the same device.
            userInput = new ProfileRangeSetting();
            userInput.setEquipmentId(device.getEquipmentId());

        } else if (tagName.equals("birthDay")) {
            // In DEVICE state these field tags carry an order number as text; inside
            // userInputRange the same names only select a field.
            userInput.setBirthDayOrder(readIntFromText());

        } else if (tagName.equals("height")) {
            userInput.setHeightOrder(readIntFromText());

        } else if (tagName.equals("weight")) {
            userInput.setWeightOrder(readIntFromText());

        } else if (tagName.equals("gender")) {
            userInput.setGenderOrder(readIntFromText());

        } else if (tagName.equals("walkStride")) {
            userInput.setStrideOrder(readIntFromText());

        } else if (tagName.equals("userArea")) {
            userInput.setAreaOrder(readIntFromText());

        } else if (tagName.equals("bodyTemperatureAlarm")) {
            userInput.setAreaUnit(readIntFromText());

        } else if (tagName.equals("weightReductionTarget")) {
          userInput.setBirthDayUnit(readIntFromText());

        } else if (tagName.equals("pairingGuidanceSelection")) {
            userInput.setGenderUnit(readIntFromText());

        } else if (tagName.equals("userInputRange")) {
            // Children are handled by parseStartTagForInputRange until userInputRange closes.
            parseState = ParseState.USER_INPUT_RANGE;

        } else if (tagName.equals("setting")) {
            // The setting carries the device's equipment ID; its name and order children are
            // handled in parseStartTagForSetting.
            parseState = ParseState.SETTING;
            setting = new SettingOrderData();
            setting.setEquipmentId(device.getEquipmentId());

        } else if (tagName.equals("vitalData")) {
            parseState = ParseState.VITAL_DATA;

        } else if (tagName.equals("unitConvert")) {
            parseState = ParseState.UNIT_CONVERT;

        } else if (tagName.equals(("targetOS"))) {
          parseState = ParseState.TARGET_OS;
          // The type is kept for the whole targetOS element and applied to each osVer config
          // inside it.
          targetOsType = readStringFromAttribute("type");

        } else {
            // Any tag not matched above counts as a language name while inside language; its text,
            // not its tag name, is stored, so a child whose text is en adds en.
            if(inLanguage) {
                languageNames.add(readStringFromText());
            }
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForDevice() end");
    }

    /**
     * userInputRangeタグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForInputRange(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForInputRange() start");
        // Field tags only choose which field later min, max and unit tags fill; their own text is
        // not read.
        if (tagName.equals("birthDay")) {
            inputRangeField = UserInputField.BIRTH_DAY;

        } else if (tagName.equals("height")) {
            inputRangeField = UserInputField.HEIGHT;

        } else if (tagName.equals("weight")) {
            inputRangeField = UserInputField.WEIGHT;

        } else if (tagName.equals("walkStride")) {
            inputRangeField = UserInputField.WALK_STRIDE;

        } else if (tagName.equals("userArea")) {
            inputRangeField = UserInputField.USER_AREA;

        } else if (tagName.equals("gender")) {
            inputRangeField = UserInputField.GENDER;

        } else if (tagName.equals("min")) {
            // Min and max are kept as strings except for userArea, which is read as an integer;
            // gender and NONE ignore them.
            switch (inputRangeField) {
                case BIRTH_DAY:
                    userInput.setBirthDayMin(readStringFromText());
                    break;
                case HEIGHT:
                    userInput.setHeightMin(readStringFromText());
                    break;
                case WEIGHT:
                    userInput.setWeightMin(readStringFromText());
                    break;
                case WALK_STRIDE:
                    userInput.setStrideMin(readStringFromText());
                    break;
                case USER_AREA:
                    userInput.setAreaMin(readIntFromText());
                    break;
                default:
                    break;
            }

        } else if (tagName.equals("max")) {
            switch (inputRangeField) {
                case BIRTH_DAY:
                    userInput.setBirthDayMax(readStringFromText());
                    break;
                case HEIGHT:
                    userInput.setHeightMax(readStringFromText());
                    break;
                case WEIGHT:
                    userInput.setWeightMax(readStringFromText());
                    break;
                case WALK_STRIDE:
                    userInput.setStrideMax(readStringFromText());
                    break;
                case USER_AREA:
                    userInput.setAreaMax(readIntFromText());
                    break;
                default:
                    break;
            }

        } else if (tagName.equals("unit")) {
            // Only height, weight and walkStride carry a unit; unit tags under other fields are
            // ignored.
            switch (inputRangeField) {
                case HEIGHT:
                    userInput.setHeightUnit(readHexFromText());
                    break;
                case WEIGHT:
                    userInput.setWeightUnit(readHexFromText());
                    break;
                case WALK_STRIDE:
                    userInput.setStrideUnit(readHexFromText());
                    break;
                default:
                    break;
            }
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForInputRange() end");
    }


    /**
     * settingタグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForSetting(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForSetting() start");
        if (tagName.equals("name")) {
            // The id attribute, not the text, names the setting; for example an id of Walk Stride
            // selects WALKSTRIDE.
            String id = readStringFromAttribute("id");
            settingCode = convertNameToCode(id);

        } else if (tagName.equals("order")) {
            // The order is read before the switch, so its text is consumed even when the code is
            // NONE and the value is dropped.
            Integer order = readIntFromText();
            switch (settingCode) {
                case USER_ID:
                    setting.setUserIdOrder(order);
                    break;
                case WALKSTRIDE:
                    setting.setStrideOrder(order);
                    break;
                case DISPLAY_SETTING:
                    setting.setDisplaySettingOrder(order);
                    break;
                case UNIT_SETTING:
                    setting.setUnitSettingOrder(order);
                    break;
                case AREA:
                    setting.setAreaOrder(order);
                    break;
                case SLEEP_ALARM:
                    setting.setHumidityOrder(order);
                    break;
                case SLEEP_FORMAT_TIME:
                    setting.setPressureOrder(order);
                    break;
                case SLEEP_AUTO_LIGHTING:
                    setting.setStepCountOrder(order);
                    break;
                case BODY_TEMPERATURE_ALARM_SETTING:
                    setting.setBodyTemperatureOrder(order);
                    break;
                case BODY_TEMPERATURE_BUZZER_SETTING:
                    setting.setTimeOrder(order);
                    break;
                case BODY_TEMPERATURE_BACKLIGHT_SETTING:
                    setting.setHeightOrder(order);
                    break;
                case WEIGHT_REDUCTION_TARGET:
                    setting.setWeightOrder(order);
                    break;
                case ACTIVITY_METER_CALORIE_TARGET:
                    setting.setMiscOrder(order);
                    break;
                default:
                    break;
            }

        } else if (tagName.equals("unit")) {
            // Only the walk stride setting takes a unit.
            switch (settingCode) {
                case WALKSTRIDE:
                    setting.setStrideUnit(readHexFromText());
                    break;
                default:
                    break;
            }
        } else if (tagName.equals("displaySetting")) {
            // Display items and their children are handled by parseStartTagForDisplaySetting until
            // displaySetting closes.
            parseState = ParseState.DISPLAY_SETTING;

        } else if (tagName.equals("unitSetting")) {
            parseState = ParseState.UNIT_SETTING;
            // This map is replaced again by each unit item tag, so this one gathers only disp_
            // tags placed before the first item.
            displayValues = new HashMap<String, String>();
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForSetting() end");
    }

    /**
     * 記録データ設定タグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForDisplaySetting(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForDisplaySetting() start");
        if (tagName.equals("order")) {
            // Writes to the current item, so order must come after an item tag; the display item
            // list itself has no order of its own.
            displaySetting.setDisplayOrder(readIntFromText());

        } else if (tagName.equals("bodyfatPercentage") || tagName.equals("builtfatPercentageLevel")
                || tagName.equals("skeletalMuscleRate") || tagName.equals("basalMetabolism")
                || tagName.equals("bmi") || tagName.equals("bodyAge") || tagName.equals("clock")
                || tagName.equals("aerobicsStep") || tagName.equals("calories")
                || tagName.equals("distance") || tagName.equals("steps") || tagName.equals("basalTenstuation")
                || tagName.equals("menstruation")) {
            // Each item tag starts a new item and a new name map; the end handler matches the same
            // list of tag names to finish it.
            displaySetting = new DisplaySettingData();
            displayValues = new HashMap<String, String>();

            displaySetting.setEquipmentId(this.device.getEquipmentId());
            // basalTenstuation and menstruation have no case in the converter, so their items get
            // setting ID -1.
            Integer settingId = convertSettingNameToSettingId(tagName);
            displaySetting.setSettingId(settingId);

        } else if (tagName.equals("display")) {
            // display, edit and default are read with readOnOffFromText onto the current item.
            displaySetting.setIsDisplay(readOnOffFromText());

        } else if (tagName.equals("edit")) {
            displaySetting.setIsEdit(readOnOffFromText());

        } else if (tagName.equals("default")) {
            displaySetting.setDefaultEdit(readOnOffFromText());

        } else if (tagName.startsWith("disp_")) {
            // The key is whatever follows the prefix, so disp_en stores its text under en; a
            // repeated key overwrites the earlier text.
            String key = tagName.split("disp_")[1];
            displayValues.put(key, readStringFromText());
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForDisplaySetting() end");
    }

    /**
     * 単位換算設定タグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForUnitSetting(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForUnitSetting() start");
        if (tagName.equals("order")) {
            // Writes to the current unit item, so order must come after its item tag.
            unitSetting.setDisplayOrder(readIntFromText());

        } else if (tagName.equals("weight") || tagName.equals("heightAndWalkingStride")
                || tagName.equals("distance")) {
            unitSetting = new EquipmentSetting();
            displayValues = new HashMap<String, String>();

            unitSetting.setEquipmentId(this.device.getEquipmentId());
            // The converter always returns -1, so every unit setting and its name rows share
            // setting ID -1.
            Integer settingId = convertSettingUnitNameToSettingId(tagName);
            unitSetting.setSettingId(settingId);

        } else if (tagName.equals("display")) {
            unitSetting.setIsDisplay(readOnOffFromText());

        } else if (tagName.equals("edit")) {
            unitSetting.setIsEdit(readOnOffFromText());

        } else if (tagName.equals("default")) {
            unitSetting.setDefaultEdit(readOnOffFromText());

        } else if (tagName.equals("unit")) {
            unitSetting.setInputUnit(readHexFromText());

        } else if (tagName.startsWith("disp_")) {
            String key = tagName.split("disp_")[1];
            displayValues.put(key, readStringFromText());
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForUnitSetting() end");
    }

    /**
     * バイタルデータタグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForVitalData(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForVitalData() start");
        if (tagName.equals("index")) {
            vitalData = new IndexSetting();
            vitalData.setEquipmentId(device.getEquipmentId());
            // The index ID comes from the id attribute; unit and order children fill in the rest.
            vitalData.setIndexId(readHexFromAttribute("id"));

        } else if (tagName.equals("unit")) {
            vitalData.setInputUnit(readHexFromText());

        } else if (tagName.equals("order")) {
            vitalData.setDisplayOrder(readIntFromText());
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForVitalData() end");
    }

    /**
     * 単位換算設定タグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForUnitConvert(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForUnitConvert() start");
        if (tagName.equals("fromUnit")) {
            // Kept for every toUnit nested inside this fromUnit and set to null when fromUnit
            // closes.
            fromUnitId = readHexFromAttribute("id");

        } else if (tagName.equals("toUnit")) {
            // Each toUnit makes a new formula pairing the enclosing fromUnit's id with its own id
            // attribute, so one fromUnit with two toUnit children yields two rows.
            unitConvert = new EquipmentFormula();

            unitConvert.setEquipmentId(device.getEquipmentId());
            unitConvert.setFromUnitId(fromUnitId);
            unitConvert.setToUnitId(readHexFromAttribute("id"));

        } else if (tagName.equals("formula")) {
            unitConvert.setFormula(readStringFromText());
        }
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForUnitConvert() end");
    }

    /**
     * カスタマイズ設定の設定値タグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseStartTagForCustomConfig(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseStartTagForCustomConfig() start");

        if (tagName.equals("osVer")) {
            // Each osVer starts a new config for the enclosing targetOS type; the timeout and
            // retry tags that follow fill it until osVer closes.
            customConfig = new EquipmentCustomConfigData();

            customConfig.setEquipmentId(device.getEquipmentId());
            customConfig.setOsType(targetOsType);
            // The version comes from the ver attribute, not from the tag's text.
            customConfig.setOsVersion(readStringFromAttribute("ver"));

        } else if (tagName.equals("bleConnectionTimeOut")) {
            customConfig.setConnectionTimeout(readIntFromText());
        } else if (tagName.equals("bleFirstConnectionWaitTimeOut")) {
          customConfig.setFirstConnectionTimeout(readIntFromText());
        } else if (tagName.equals("bleSystemCommunicationTimeOut")) {
          customConfig.setSystemCommunicationTimeout(readIntFromText());
        } else if (tagName.equals("bleSystemCommunicationRetryCount")) {
          customConfig.setSystemCommunicationRetryCount(readIntFromText());
        } else if (tagName.equals("bleCommunicationPreparationTimeOut")) {
          customConfig.setCommunicationPreparationTimeout(readIntFromText());
        } else if (tagName.equals("bleDuplicateConnection")) {
          customConfig.setDuplicateConnection(readBoolFromText());
        } else if (tagName.equals("ogscWlCommandSendTimeOut")) {
          customConfig.setWlCommandSendTimeout(readIntFromText());
        } else if (tagName.equals("ogscWlCommandSendRetryCount")) {
          customConfig.setWlCommandSendRetryCount(readIntFromText());
        } else if (tagName.equals("ogscConnectionCancelDelayTime")) {
          customConfig.setConnectionCancelDelayTime(readIntFromText());
        } else if (tagName.equals("ogscTimeUpdateRule")) {
          customConfig.setTimeUpdateRule(readIntFromText());
        } else if (tagName.equals("bgBleTime")) {
          // Unlike the other values here, the background interval is kept as a string.
          customConfig.setBgInterval(readStringFromText());
        }

        DebugLog.logVerbose(LOG_TAG, "parseStartTagForCustomConfig() end");
    }

    /**
     * タグ名（文字列）を業務コード（enum）に変換する。<br>
     * @param name タグ名（文字列）
     * @return 業務コード（enum）
     */
    private SettingCode convertNameToCode(String name) {
        DebugLog.logVerbose(LOG_TAG, "convertNameToCode() start");
        // Any id not listed below stays NONE, so the order and unit tags of that setting are
        // ignored.
        SettingCode code = SettingCode.NONE;
        if (name.equals("User ID")) {
            code = SettingCode.USER_ID;
        } else if (name.equals("Walk Stride")) {
            code = SettingCode.WALKSTRIDE;
        } else if (name.equals("Display Setting")) {
            code = SettingCode.DISPLAY_SETTING;

        } else if (name.equals("Unit Setting")) {
            code = SettingCode.UNIT_SETTING;

        } else if (name.equals("Area Setting")) {
            code = SettingCode.AREA;

        } else if (name.equals("Sleep Alarm")) {
            code = SettingCode.SLEEP_ALARM;

        } else if (name.equals("Sleep Format Time")) {
            code = SettingCode.SLEEP_FORMAT_TIME;

        } else if (name.equals("Sleep Auto Lighting")) {
            code = SettingCode.SLEEP_AUTO_LIGHTING;

        } else if (name.equals("Temperature Alarm")) {
            code = SettingCode.BODY_TEMPERATURE_ALARM_SETTING;

        } else if (name.equals("Temperature Buzzer")) {
            code = SettingCode.BODY_TEMPERATURE_BUZZER_SETTING;

        } else if (name.equals("Temperature BackLight")) {
            code = SettingCode.BODY_TEMPERATURE_BACKLIGHT_SETTING;

        } else if (name.equals("Weight Reduction Target")) {
            code = SettingCode.WEIGHT_REDUCTION_TARGET;

        } else if (name.equals("Activity Consumption Calorie Target")) {
            code = SettingCode.ACTIVITY_METER_CALORIE_TARGET;
        }

        DebugLog.logVerbose(LOG_TAG, "convertNameToCode() end");
        return code;
    }

    /**
     * タグ名（文字列）を項目ID（数値）に変換する。<br>
     * 該当しない場合は-1を返す。<br>
     * @param name タグ名（文字列）
     * @return 項目ID（数値）
     */
    private int convertSettingNameToSettingId(String name) {
        DebugLog.logVerbose(LOG_TAG, "convertSettingNameToSettingId() start");
        // Any name without a case below keeps -1.
        int settingId = -1;
        if (name.equals("bodyfatPercentage")) {
            settingId = 0x10001009; // 体脂肪率(Body Fat Percentage)

        } else if (name.equals("builtfatPercentageLevel")) {
            settingId = 0x1000100A; // 内脂肪レベル(Built Fat Percentage Level)

        } else if (name.equals("skeletalMuscleRate")) {
            settingId = 0x1000100B; // 骨格筋率(Skeletal Muscle Rate)

        } else if (name.equals("basalMetabolism")) {
            settingId = 0x1000100C; // 基礎代謝(Basal Metabolism)

        } else if (name.equals("bmi")) {
            settingId = 0x1000100D; // BMI

        } else if (name.equals("bodyAge")) {
            settingId = 0x1000100E; // 体内年齢(Body Age)

        } else if (name.equals("clock")) {
            settingId = 0x10002001; // 時計(Clock)

        } else if (name.equals("aerobicsStep")) {
            settingId = 0x10002002; // 有酸素運動時間(AerobicsStep)

        } else if (name.equals("calories")) {
            settingId = 0x10002003; // 消費カロリー(Calories)

        } else if (name.equals("distance")) {
            settingId = 0x10002004; // 移動距離(Distance)

        } else if (name.equals("steps")) {
            settingId = 0x10002005; // 歩数(StepCount)
        }
        DebugLog.logVerbose(LOG_TAG, "convertSettingNameToSettingId() end");
        return settingId;
    }

    /**
     * タグ名（文字列）を項目ID（数値）に変換する。<br>
     * 常に-1を返す。<br>
     * @param name タグ名（文字列）
     * @return 項目ID（数値）
     */
    private int convertSettingUnitNameToSettingId(String name) {
        DebugLog.logVerbose(LOG_TAG, "convertSettingUnitNameToSettingId() start");
        DebugLog.logVerbose(LOG_TAG, "convertSettingUnitNameToSettingId() end");
        // The name is not used, so every unit item gets the same result.
        return -1;
    }

    /**
     * タグ補終了時の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    void handleEndTag(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTag() start");
        // NONE has no case, so end tags outside a device are ignored.
        switch (parseState) {
            case DEVICE:
                parseEndTagForDevice(tagName);
                break;
            case USER_INPUT_RANGE:
                parseEndTagForInputRange(tagName);
                break;
            case SETTING:
                parseEndTagForSetting(tagName);
                break;
            case DISPLAY_SETTING:
                parseEndTagForDisplaySetting(tagName);
                break;
            case UNIT_SETTING:
                parseEndTagForUnitSetting(tagName);
                break;
            case VITAL_DATA:
                parseEndTagForVitalData(tagName);
                break;
            case UNIT_CONVERT:
                parseEndTagForUnitConvert(tagName);
                break;
            case TARGET_OS:
                parseEndTagForCustomConfig(tagName);
                break;
            default:
                break;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTag() end");
    }

    /**
     * カスタマイズ設定のタグ内の解析処理<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForCustomConfig(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForCustomConfig() start");

        // Going back to DEVICE and clearing the type means later osVer tags are no longer read
        // until the next targetOS.
        if (tagName.equals("targetOS")) {
            parseState = ParseState.DEVICE;
            targetOsType = null;
            
        } else if (tagName.equals("osVer")) {
            // Adds the config only when its osVer closes, so values from the child tags are all
            // present.
            customConfigs.add(customConfig);
            customConfig = null;
        }

        DebugLog.logVerbose(LOG_TAG, "parseEndTagForCustomConfig() end");
    }


    /**
     * deviceタグ内の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForDevice(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForDevice() start");
        // The maxID check runs before the device is added, so a bad value aborts the whole parse
        // instead of skipping one device.
        if (tagName.equals("device")) {
            checkEquipmentInfoData(device);
            devices.add(device);

            // One guidance row per collected language, each with its URL built by replaceLanguage
            // from the help text and that language. A device with no languages gets no rows.
            for(String languageName: languageNames) {
                GuidanceFileData fileData = new GuidanceFileData();

                String deviceUrl = replaceLanguage(deviceHelp, languageName);

                fileData.setEquipmentId(device.getEquipmentId());
                fileData.setGuidanceFileUrl(deviceUrl);
                fileData.setLanguageCode(languageName);

                deviceNames.add(fileData);
            }

            // Clearing the per-device state keeps the help text and languages of one device out of
            // the next.
            device = null;
            deviceHelp = null;

            languageNames.clear();

            // Back to NONE, so only another device tag is acted on.
            parseState = ParseState.NONE;
        } else if (tagName.equals("userInput")) {
            // Added when userInput closes; userInputRange can still write range values into the
            // same object afterwards through the userInput field.
            userInputs.add(userInput);

        } else if (tagName.equals("language")) {
            // Ends language-name collection, so later unknown tags in the device are ignored.
            inLanguage = false;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForDevice() end");
    }

    /**
     * userInputRangeタグ内の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForInputRange(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForInputRange() start");
        // Drops the reference to the user input, so range tags need a new userInput tag before
        // they can be read again.
        if (tagName.equals("userInputRange")) {
            parseState = ParseState.DEVICE;
            userInput = null;

        } else if (tagName.equals("birthDay") || tagName.equals("height")
                || tagName.equals("weight") || tagName.equals("walkStride")
                || tagName.equals("gender") || tagName.equals("userArea")
                || tagName.equals("pairingGuidanceSelection")) {
            // Closing any field tag makes later min, max and unit tags no-ops until another field
            // opens.
            inputRangeField = UserInputField.NONE;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForInputRange() end");
    }

    /**
     * settingタグ内の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForSetting(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForSetting() start");
        if (tagName.equals("name")) {
            // Resetting here is what limits order and unit tags to the inside of a name.
            settingCode = SettingCode.NONE;

        } else if (tagName.equals("setting")) {
            // The finished setting is added only now, after all its name and order pairs are read.
            parseState = ParseState.DEVICE;
            settings.add(setting);
            setting = null;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForSetting() end");
    }

    /**
     * 記録データ設定タグ内の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForDisplaySetting(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForDisplaySetting() start");
        if (tagName.equals("bodyfatPercentage") || tagName.equals("builtfatPercentageLevel")
                || tagName.equals("skeletalMuscleRate") || tagName.equals("basalMetabolism")
                || tagName.equals("bmi") || tagName.equals("bodyAge") || tagName.equals("clock")
                || tagName.equals("aerobicsStep") || tagName.equals("calories")
                || tagName.equals("distance") || tagName.equals("steps") || tagName.equals("basalTenstuation")
                || tagName.equals("menstruation")) {
            // One item goes to displaySettings and one name row per map key goes to
            // displaySettingEntries; the rows follow HashMap order, not document order.
            displaySettings.add(displaySetting);
            for (String language : displayValues.keySet()) {
                DisplaySettingNameData item = new DisplaySettingNameData();
                item.setEquipmentId(device.getEquipmentId());
                item.setSettingId(displaySetting.getSettingId());
                item.setLanguageCode(language);
                item.setDisplaySettingName(displayValues.get(language));
                displaySettingEntries.add(item);
            }
            // Clearing both fields makes the next item start fresh.
            displaySetting = null;
            displayValues = null;

        } else if (tagName.equals("displaySetting")) {
            // Back to SETTING, so further name and order tags apply to the setting again.
            parseState = ParseState.SETTING;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForDisplaySetting() end");
    }

    /**
     * 単位換算設定タグ内の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForUnitSetting(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForUnitSetting() start");
        if (tagName.equals("weight") || tagName.equals("heightAndWalkingStride")
                || tagName.equals("distance")) {
            // As with display items, one entry plus one name row per language key; here every row
            // carries setting ID -1.
            unitSettings.add(unitSetting);
            for (String language : displayValues.keySet()) {
                SettingDisplayName item = new SettingDisplayName();
                item.setEquipmentId(device.getEquipmentId());
                item.setSettingId(unitSetting.getSettingId());
                item.setLanguageCode(language);
                item.setDisplaySettingName(displayValues.get(language));
                unitSettingEntries.add(item);
            }
            unitSetting = null;
            displayValues = null;

        } else if (tagName.equals("unitSetting")) {
            // Back to SETTING once all unit items are done.
            parseState = ParseState.SETTING;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForUnitSetting() end");
    }

    /**
     * バイタルデータタグ内の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForVitalData(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForVitalData() start");
        if (tagName.equals("index")) {
            // The index is added when it closes, after its unit and order tags are read.
            vitalDataList.add(vitalData);
            vitalData = null;

        } else if (tagName.equals("vitalData")) {
            parseState = ParseState.DEVICE;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForVitalData() end");
    }

    /**
     * 単位換算設定タグ内の解析処理（タグ外）<br>
     * @param tagName タグ名
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseEndTagForUnitConvert(String tagName) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForUnitConvert() start");
        if (tagName.equals("fromUnit")) {
            // Clearing the id means a toUnit outside any fromUnit gets a null from-unit ID.
            fromUnitId = null;
        } else if (tagName.equals("toUnit")) {
            unitConverts.add(unitConvert);
            unitConvert = null;
        } else if (tagName.equals("unitConvert")) {
            // Leaves the section; any formula still open is not added.
            parseState = ParseState.DEVICE;
        }
        DebugLog.logVerbose(LOG_TAG, "parseEndTagForUnitConvert() end");
    }

    /**
     * 機器情報として正しいかチェックを行う
     *  チェック内容
     *      maxIDタグの値
     * @param equipmentInfoData 機器情報
     * @throws XmlPullParserException 機器情報の内容が正しくない場合
     */
    private void checkEquipmentInfoData(EquipmentInfoData equipmentInfoData) throws XmlPullParserException{
        DebugLog.logVerbose(LOG_TAG, "checkEquipmentInfoData() start");
        // maxIDが１，２、４以外の場合エラーとする
        int maxId = equipmentInfoData.getMaxId();
        // Only 1, 2 and 4 pass; a maxID of 3, for example, throws with a message naming 3.
        if(maxId != 1 && maxId != 2 && maxId != 4){
            // 想定される値の範囲外
            DebugLog.logVerbose(LOG_TAG, "checkEquipmentInfoData() XmlPullParserException"
                                        + maxId + " is invalid maxId value");
            throw new XmlPullParserException("checkEquipmentInfoData invalid maxId value is " + maxId);
        }
        DebugLog.logVerbose(LOG_TAG, "checkEquipmentInfoData() end");

    }

}
