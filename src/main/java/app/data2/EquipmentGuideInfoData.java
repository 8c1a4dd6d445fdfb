/*
 * Describes one guide file for an equipment and builds the local folders that guide files live in.
 * The constructor derives guideType from substrings of guideName, checked in a fixed order so the
 * first match wins. The static helper splits a display name on hyphens and formats five folder
 * paths under the upload directory, one per guide type, in the same order as the constructor's
 * checks.
 */
package app.data2;

import app.debuglog.DebugLog;
import java.util.Locale;

public class EquipmentGuideInfoData {
    private static final String logTag = DebugLog.buildTag(EquipmentGuideInfoData.class);
    private Integer equipmentId;
    private String guideType;
    private String guideName;

    /**
     * コンストラクタ
     */
    public EquipmentGuideInfoData(Integer equipmentId, String guideName) {
        DebugLog.logVerbose(logTag, "EquipmentGuideInfoData() start");
        this.equipmentId = equipmentId;
        this.guideName = guideName;
        // Matching is case-sensitive and order matters: a name containing both Pair and Pin, such
        // as PairPin.png, becomes Pair. A name matching none leaves guideType null, and a null
        // guideName throws NullPointerException at contains.
        if (guideName.contains("Advertise")) {
            this.guideType = "Advertise";
        } else if (guideName.contains("Pair")) {
            this.guideType = "Pair";
        } else if (guideName.contains("Pin")) {
            this.guideType = "Pin";
        } else if (guideName.contains("Tutorial")) {
            this.guideType = "Tutorial";
        } else if (guideName.contains("Bg")) {
            this.guideType = "Bg";
        }
        DebugLog.logVerbose(logTag, "EquipmentGuideInfoData() end");
    }

    public static String[] createLocalFolderPathList(String uploadDataPath, String equipmentDisplayName) {
        DebugLog.logVerbose(logTag, "createLocalFolderPathList() start");
        String[] localFolderList = null;
        // Returns null unless the name is non-null, non-empty and contains a hyphen, so callers
        // must check for null before indexing.
        if (equipmentDisplayName != null && !equipmentDisplayName.isEmpty() && equipmentDisplayName.contains("-") ) {
            localFolderList = new String[5];
            // Only the first two pieces are used: AB-12-X gives AB and 12. The name needs text
            // after the first hyphen, because AB- splits into a single element (split drops
            // trailing empty strings) and reading index 1 then throws.
            String[] explodeList = equipmentDisplayName.split("-");
            // With uploadDataPath /data and AB-12 this yields
            // /data/config/Device/AB/12/Guide/Advertise; Locale.US keeps the formatting
            // independent of the device locale.
            String localPathAdvertise = String.format(Locale.US,"%s/config/Device/%s/%s/Guide/%s", uploadDataPath, explodeList[0], explodeList[1] , "Advertise");
            String localPathPair = String.format(Locale.US,"%s/config/Device/%s/%s/Guide/%s", uploadDataPath, explodeList[0], explodeList[1] , "Pair");
            String localPathPin = String.format(Locale.US,"%s/config/Device/%s/%s/Guide/%s", uploadDataPath, explodeList[0], explodeList[1] , "Pin");
            String localPathTutorial = String.format(Locale.US,"%s/config/Device/%s/%s/Guide/%s", uploadDataPath, explodeList[0], explodeList[1] , "Tutorial");
            String localPathBg = String.format(Locale.US,"%s/config/Device/%s/%s/Guide/%s", uploadDataPath, explodeList[0], explodeList[1] , "Bg");
            // Index order Advertise, Pair, Pin, Tutorial, Bg matches the order of the
            // constructor's guideName checks.
            localFolderList[0] = localPathAdvertise;
            localFolderList[1] = localPathPair;
            localFolderList[2] = localPathPin;
            localFolderList[3] = localPathTutorial;
            localFolderList[4] = localPathBg;
        }
        return localFolderList;
    }

}
