/*
 * Reads an update-info XML stream into an UpdateInfoDataModel in one pass. While
 * parseToDataModelImpl runs, handleStartTag stores document values and the file, device, OS and
 * terminal context in temporary fields, and fills the FirmwareUpdateModel opened by each app
 * element. handleEndTag copies that context into the app, adds it to appInfos and clears each
 * context field when its element closes. For every finished app, createDataFromUpdateInfo derives
 * guide or help folder entries from its file URL and kind. The lists only grow during parsing, and
 * parseToDataModel8 builds the result from them at the end.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import app.connectivity.DeviceConnector;
import app.data2.EquipmentGuideInfoData;
import app.data2.EquipmentHelpInfoData;
import app.data2.DefaultValues;
import app.data2.FirmwareUpdateModel;
import app.data2.UpdateInfoDataModel;
import app.debuglog.DebugLog;

public class UpdateInfoConfigParser extends BaseParser{
	private static final String TAG = DebugLog.buildTag(UpdateInfoConfigParser.class);

	// XMLタグ
	private static final String TAG_FILEVER = "fileVer";
	private static final String TAG_DLTIME = "Dltime";
	private static final String TAG_APP = "app";
	private static final String TAG_DEVICE = "device";
	/**
	 * Both targetOS and os elements set and clear the same OS context.
	 */
	private static final String TAG_TARGET_OS_1 = "targetOS";
	private static final String TAG_TARGET_OS_2 = "os";
	private static final String TAG_FILE = "file";
	private static final String TAG_TERMINAL = "terminal";
	private static final String TAG_NEW_FILE_URL = "newFileUrl";
	private static final String TAG_FILE_URL = "fileUrl";
	private static final String TAG_MIN_VER = "minVer";
	private static final String TAG_MAX_VER = "maxVer";
	private static final String TAG_LATEST_FILE_VER = "latestFileVer";
	private static final String TAG_MANDATORY = "mandatory";
	private static final String TAG_DEVICE_IMAGE = "deviceimage";
	private static final String TAG_DEVICE_GUIDE_FILES = "deviceGuideFiles";
	private static final String TAG_CALCULATE = "calculate";
	/**
	 * Values of a file element's name attribute; convertConfigUpdateType turns each into a numeric
	 * kind, with deviceList and the older Device both giving 5.
	 */
	private static final String	TYPE_BATCH_DL = "BatchDL";
	private static final String TYPE_RESIDENT_AREA = "residentArea";
	private static final String	TYPE_REGIONAL_INFO = "regionalInfo";
	private static final String	TYPE_REGION_COMMON_INFO = "regionCommonInfo";
	private static final String	TYPE_DEVICE_LIST = "deviceList";
	private static final String	TYPE_DEVICE_LIST_OLD = "Device";
	private static final String	TYPE_DEV_GUIDE_INFO = "DevGuide";
	private static final String	TYPE_COOPERATE_APP_LIST = "cooperateAppList";
	private static final String	TYPE_COMMON_HELP_INFO = "Common-Help";
	private static final String	TYPE_DEV_HELP_DL = "DevHelpDL";
	private static final String	TYPE_TERMINAL_CUSTOM_VALUE = "terminalCustomValue";
	private static final String	TYPE_NOTICE_MESSAGE = "noticeMessage";
	private static final String	TYPE_APP_UPDATE_NOTICE_MESSAGE = "appUpdateNoticeMsg";
	private static final String	TYPE_INDEX_NAME_LIST = "indexNameList";
	private static final String	TYPE_UNIT_NAME_LIST = "unitNameList";
	private static final String	TYPE_CATEGORY_NAME_LIST = "categoryNameList";
	private static final String	TYPE_IMAGE = "Image";

	// 取得データ
	private ArrayList<FirmwareUpdateModel> appInfos = new ArrayList<FirmwareUpdateModel>();
	private ArrayList<EquipmentGuideInfoData> guideFolders = new ArrayList<EquipmentGuideInfoData>();
	private ArrayList<EquipmentHelpInfoData> helpFolders = new ArrayList<EquipmentHelpInfoData>();
	private ArrayList<Object> otherData = new ArrayList<Object>();

	// テンポラリ
	private FirmwareUpdateModel currentApp = null;
	/**
	 * Context from the enclosing file, device, OS and terminal elements, set by their start tags
	 * and copied into each app when its app element ends.
	 */
	private Integer currentFileType = null;
	private Integer currentDeviceType = null;
	private String currentOsType = null;
	private String currentTerminalType = null;
	/**
	 * Document-level values from Dltime and fileVer, handed unchanged to the result model.
	 */
	private Integer dltime = null;
	private String fileVersion = null;


	/**
	 * Read when the parser is constructed, so DeviceConnector.appContext must already be
	 * set by then.
	 */
	private String filesDir = DeviceConnector.appContext.getFilesDir().getAbsolutePath();

	UpdateInfoConfigParser(InputStream inputStream) {
		super(inputStream);
		DebugLog.logVerbose(TAG, "UpdateInfoConfigParser()");
	}

	/**
	 * Matches the name exactly, case included; a name outside the list throws
	 * XmlPullParserException, which ends the parse, and a null name throws NullPointerException at
	 * the first equals. For example DevGuide gives 11 and DevHelpDL gives 13, the two kinds
	 * createDataFromUpdateInfo acts on.
	 */
	static Integer convertConfigUpdateType(String fileName) throws XmlPullParserException{
		DebugLog.logVerbose(TAG, "convertConfigUpdateType() start");
		Integer type = null;
		if(fileName.equals(TYPE_BATCH_DL)){
			type = 1;
		}else if(fileName.equals(TYPE_RESIDENT_AREA)){
			type = 8;
		}else if(fileName.equals(TYPE_REGION_COMMON_INFO)){
			type = 10;
		}else if(fileName.equals(TYPE_DEVICE_LIST)){
			type = 5;
		}else if(fileName.equals(TYPE_COMMON_HELP_INFO)){
			type = 14;
		}else if(fileName.equals(TYPE_DEV_HELP_DL)){
			type = 13;
		}else if(fileName.equals(TYPE_APP_UPDATE_NOTICE_MESSAGE)){
			type = 17;
		}else if(fileName.equals(TYPE_REGIONAL_INFO)){
			type = 9;
		}else if(fileName.equals(TYPE_COOPERATE_APP_LIST)){
			type = 12;
		}else if(fileName.equals(TYPE_TERMINAL_CUSTOM_VALUE)){
			type = 15;
		}else if(fileName.equals(TYPE_NOTICE_MESSAGE)){
			type = 16;
		}else if(fileName.equals(TYPE_INDEX_NAME_LIST)){
			type = 19;
		}else if(fileName.equals(TYPE_UNIT_NAME_LIST)){
			type = 20;
		}else if(fileName.equals(TYPE_CATEGORY_NAME_LIST)){
			type = 21;
		}else if(fileName.equals(TYPE_DEVICE_LIST_OLD)){
			type = 5;
		}else if(fileName.equals(TYPE_DEV_GUIDE_INFO)){
			type = 11;
		}else if(fileName.equals(TYPE_IMAGE)){
			type = 18;
		}
		if(type == null){
			DebugLog.logError(TAG, "convertConfigUpdateType() XmlPullParserException fileName:" + fileName);
			throw new XmlPullParserException("convertConfigUpdateType()");
		}
		DebugLog.logVerbose(TAG, "convertConfigUpdateType() end");
		return type;
	}

	/**
	 * Takes the last '/' segment of the URL and keeps its first two '-' parts. For
	 * dir/abc-def-1.zip the segment is abc-def-1.zip, split gives abc, def and 1.zip, and the
	 * result is abc-def; a URL with no '/' or a segment with no '-' gives null.
	 */
	private String convertFileUrlToType(String fileUrl){
		DebugLog.logVerbose(TAG, "convertFileUrlToType() start");
		if(fileUrl == null || fileUrl.isEmpty() || !fileUrl.contains("/")){
			return null;
		}
		String[] fileUrlToSliced = null;
		String fileName = null;
		// String.split drops trailing empty strings, so for a URL ending in '/' the last element
		// is the segment before that slash.
		fileUrlToSliced = fileUrl.split("/");
		fileName = fileUrlToSliced[fileUrlToSliced.length - 1];
		if(!fileName.contains("-")){
			return null;
		}
		// the type is made of the first two '-' separated parts of the file name
		String[] fileNameToSliced = fileName.split("-");
		DebugLog.logVerbose(TAG, "convertFileUrlToType() end");
		return fileNameToSliced[0] + "-" + fileNameToSliced[1];
	}

	/**
	 * Turns a finished app into folder entries by its kind: 11 adds one guide entry per local
	 * path, 13 adds one help entry, and any other kind adds nothing. A missing URL or a URL that
	 * yields no type leaves both lists untouched.
	 */
	private void createDataFromUpdateInfo(FirmwareUpdateModel updateInfoData){
		DebugLog.logVerbose(TAG, "createDataFromUpdateInfo() start");
		if(updateInfoData == null || updateInfoData.getFileUrl() == null){
			DebugLog.logVerbose(TAG, "createDataFromUpdateInfo() end updateInfoData is null");
			return;
		}
		String fileType = convertFileUrlToType(updateInfoData.getFileUrl());
		if(fileType == null || fileType.isEmpty()){
			DebugLog.logVerbose(TAG, "createDataFromUpdateInfo() end " + updateInfoData.getFileUrl() + " couldnt convert type");
			return;
		}
		EquipmentGuideInfoData guideFolder;
		EquipmentHelpInfoData helpFolder;
		String localHelpFolderPath;
		String[] localGuideFolderPathList;
		int i = updateInfoData.getInfoKind();
		{
		switch(i){
		case 11:
			localGuideFolderPathList = EquipmentGuideInfoData.createLocalFolderPathList(filesDir, fileType);
			if(localGuideFolderPathList == null){
				DebugLog.logVerbose(TAG, "createDataFromUpdateInfo() end localGuideFolderPathList is null");
				return;
			}
			// Only guide folders are filtered by OS; the OS string must equal Android exactly,
			// while a help entry for kind 13 is added whatever the OS is.
			if(updateInfoData.getOsType() == null || !updateInfoData.getOsType().equals("Android")){
				DebugLog.logVerbose(TAG, "createDataFromUpdateInfo() end OS Type is not Android");
				return;
			}
			// Every path shares the app's equipment id, so one app can add several guide entries.
			for(String localGuideFolderPath: localGuideFolderPathList){
				guideFolder = new EquipmentGuideInfoData(updateInfoData.getEquipmentId(),localGuideFolderPath);
				guideFolders.add(guideFolder);
			}
			break;
		case 13:
			localHelpFolderPath = EquipmentHelpInfoData.createLocalFolderPath(filesDir, fileType);
			if(localHelpFolderPath == null || localHelpFolderPath.isEmpty()){
				DebugLog.logVerbose(TAG, "createDataFromUpdateInfo() end localHelpFolderPath is null or empty");
				return;
			}
			helpFolder = new EquipmentHelpInfoData(updateInfoData.getEquipmentId(), localHelpFolderPath);
			helpFolders.add(helpFolder);
			break;
		default:
			break;
		}
		}
		DebugLog.logVerbose(TAG, "createDataFromUpdateInfo() end");
	}

	@Override
	void handleEndTag(String tagName) throws XmlPullParserException, IOException{
		DebugLog.logVerbose(TAG, "parseEndTag() start");

		// The app is added to appInfos before folders are derived, so it is kept even when no
		// guide or help entry comes from it; clearing currentApp makes the next app start with a
		// fresh model.
		if(tagName.equals(TAG_APP)){
			currentApp.setInfoKind(currentFileType);
			currentApp.setOsType(currentOsType);
			currentApp.setDeviceModel(currentTerminalType);
			currentApp.setEquipmentId(currentDeviceType);
			appInfos.add(currentApp);
			createDataFromUpdateInfo(currentApp);
			currentApp = null;
		} else if(tagName.equals(TAG_DEVICE)){
			// Apps after a closed device element get a null equipment id until another device
			// element opens.
			currentDeviceType = null;
		} else if(tagName.equals(TAG_TARGET_OS_1) || tagName.equals(TAG_TARGET_OS_2)){
			currentOsType = null;
		} else if (tagName.equals(TAG_FILE)){
			// A BatchDL file kind (1) is kept past its file element, so it applies to every app
			// until the next file element sets another kind.
			if(currentFileType != null && currentFileType != 1){
				currentFileType = null;
			}
		} else if(tagName.equals(TAG_TERMINAL)){
			currentTerminalType = null;
		}

		DebugLog.logVerbose(TAG, "parseEndTag() end");
	}

	@Override
	void handleStartTag(String tagName) throws XmlPullParserException, IOException {
		DebugLog.logVerbose(TAG, "parseStartTag() start");
		// Tags matched by no branch are ignored; matching is by exact, case-sensitive name.
		if (tagName.equals(TAG_FILEVER)) {
			fileVersion = readStringFromText();
		} else if (tagName.equals(TAG_DLTIME)) {
			dltime = readIntFromText();
		} else if (tagName.equals(TAG_APP)) {
			currentApp = new FirmwareUpdateModel();
		} else if (tagName.equals(TAG_DEVICE)) {
			currentDeviceType = readIntFromAttribute("type");
		} else if (tagName.equals(TAG_TARGET_OS_1) || tagName.equals(TAG_TARGET_OS_2)) {
			currentOsType = readStringFromAttribute("type");
		} else if (tagName.equals(TAG_FILE)) {
			// An unknown name attribute throws here, so one unrecognised file element fails the
			// whole document.
			currentFileType = convertConfigUpdateType(readStringFromAttribute("name"));
		} else if (tagName.equals(TAG_TERMINAL)) {
			currentTerminalType = readStringFromAttribute("type");
		} else if (tagName.equals(TAG_NEW_FILE_URL) || tagName.equals(TAG_FILE_URL) || tagName.equals(TAG_DEVICE_IMAGE) || tagName.equals(TAG_DEVICE_GUIDE_FILES)) {
			currentApp.setFileUrl(readStringFromText());
		} else if (tagName.equals(TAG_MIN_VER)) {
			currentApp.setMinVersion(readStringFromText());
		} else if (tagName.equals(TAG_MAX_VER)) {
			currentApp.setMaxVersion(readStringFromText());
		} else if (tagName.equals(TAG_LATEST_FILE_VER)) {
			currentApp.setLatestVersion(readStringFromText());
		} else if (tagName.equals(TAG_MANDATORY)) {
			currentApp.setMandatory(readBoolFromText());
		} else if (tagName.equals(TAG_CALCULATE)) {
			// The calculate element's text is stored as the app's checksum.
			currentApp.setCheckSum(readStringFromText());
		}
		DebugLog.logVerbose(TAG, "parseStartTag() end");
	}

	/**
	 * The model is built from fields the tag handlers fill, so it must be built after
	 * parseToDataModelImpl returns.
	 */
	DefaultValues parseToDataModel8() throws XmlPullParserException, IOException {
		DebugLog.logVerbose(TAG, "parseToDataModel() start");
		parseToDataModelImpl();
		// The result is an UpdateInfoDataModel returned through the DefaultValues type;
		// fileVersion and dltime stay null if their elements were absent.
		final UpdateInfoDataModel updateInfoResponseData =
				new UpdateInfoDataModel(fileVersion, dltime, appInfos, guideFolders, helpFolders, otherData);
		DebugLog.logVerbose(TAG, "parseToDataModel() end");
		return updateInfoResponseData;
	}


}
