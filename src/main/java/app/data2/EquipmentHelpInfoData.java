/*
 * Pairs an equipment id with a help file name and builds the local download folder for that
 * equipment's help files. The folder helper follows the same hyphen-split rule as the guide
 * helper, but places files under Help/Download instead of a per-type Guide folder.
 */
package app.data2;

import app.debuglog.DebugLog;
import java.util.Locale;

public class EquipmentHelpInfoData {
    private static final String logTag = DebugLog.buildTag(EquipmentHelpInfoData.class);
    private Integer equipmentId;
    private String helpName;
    /**
     * コンストラクタ
     */
    public EquipmentHelpInfoData(Integer equipmentId, String helpName) {
        DebugLog.logVerbose(logTag, "EquipmentHelpInfoData() start");
        this.equipmentId = equipmentId;
        this.helpName = helpName;
        DebugLog.logVerbose(logTag, "EquipmentHelpInfoData() end");
    }

    public static String createLocalFolderPath(String uploadDataPath, String equipmentDisplayName) {
        DebugLog.logVerbose(logTag, "createLocalFolderPath() start");
        String localFolderPath = null;
        // A null, empty or hyphen-free name returns null; for AB-12 and /data the result is
        // /data/config/Device/AB/12/Help/Download.
        if (equipmentDisplayName != null && !equipmentDisplayName.isEmpty() && equipmentDisplayName.contains("-") ) {
            String[] explodeList = equipmentDisplayName.split("-");
            localFolderPath = String.format(Locale.US,"%s/config/Device/%s/%s/Help/Download", uploadDataPath, explodeList[0], explodeList[1]);
            DebugLog.logVerbose(logTag, "createLocalFolderPath() end localFolderPath:" + localFolderPath);
        }
        return localFolderPath;
    }
}
