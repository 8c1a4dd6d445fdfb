/*
 * Pairs a terminal code with a list of BleConfigModel entries, both set once in the constructor.
 * The list is kept by reference, so changes the caller makes to it, or makes through the getter,
 * show up in this model.
 */
package app.data2;

import app.debuglog.DebugLog;

import java.util.ArrayList;

public class TerminalCustomConfigModel extends DefaultValues {

    private static final String TAG = DebugLog.buildTag(TerminalCustomConfigModel.class);

    // 端末カスタム設定一覧
    private ArrayList<BleConfigModel> terminalCustomConfigList;
    private String terminalCode;

    public TerminalCustomConfigModel(String terminalCode, ArrayList<BleConfigModel> terminalCustomConfigList) {

        DebugLog.logVerbose(TAG, "TerminalCustomConfigDataModel() start");

        this.terminalCustomConfigList = terminalCustomConfigList;

        this.terminalCode = terminalCode;

        DebugLog.logVerbose(TAG, "TerminalCustomConfigDataModel() end");
    }

    /**
     * 端末カスタム設定一覧を取得する
     * @return 端末カスタム設定一覧
     */
    public ArrayList<BleConfigModel> getTerminalCustomConfigDataList() {
        DebugLog.logVerbose(TAG, "getTerminalCustomConfigDataList() mTerminalCustomConfigDataList:" + terminalCustomConfigList);
        return terminalCustomConfigList;
    }
}
