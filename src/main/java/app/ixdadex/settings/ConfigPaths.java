package app.ixdadex.settings;

import android.content.Context;

import app.connectivity.DeviceConnector;

/**
 * Where the installed configuration lies under DeviceConnector.configFilePath. The definition and
 * model folders are given relative to it, the files and the terminal config folder in full.
 */
class ConfigPaths {
    private final String root;

    ConfigPaths(Context context) {
        root = DeviceConnector.configFilePath;
    }

    String getDefinitionFolderPath() {
        return "/Definition";
    }

    String getModelRootPath() {
        return "/Library";
    }

    String getDefinitionDirectory() {
        return root + "/TerminalCustomConfig";
    }

    String getDeviceListFilePath() {
        return root + "/DeviceListConfig.xml";
    }

    String getUpdateInfoFilePath() {
        return root + "/UpdateInfo.xml";
    }

    String getDeviceInfoFilePath() {
        return root + "/DeviceInfo.json";
    }

    String getIndexNameFilePath() {
        return root + "/IndexNameList.xml";
    }

    String getRegionalConfigFilePath() {
        return root + "/RegionalConfig.xml";
    }

    String getUnitNameFilePath() {
        return root + "/UnitNameList.xml";
    }
}
