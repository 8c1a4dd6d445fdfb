/*
 * Holds a list of key/value definition items, plus a type string and a model flag that are set
 * after construction. The list is kept by reference as given and returned the same way, so edits
 * made through either side show on the other. Extending DefaultValues brings in only the shared
 * constants.
 */
package app.data2;

import app.debuglog.DebugLog;
import java.util.ArrayList;

public class DefinitionDataModel extends DefaultValues {
    private static final String logTag = DebugLog.buildTag(DefinitionDataModel.class);

    private ArrayList<DefinitionItem> definitionDataList;

    private String type;

    private boolean isModel;

    /**
     * Stores the caller's list itself, not a copy; a null list is accepted and later returned as
     * null.
     */
    public DefinitionDataModel(ArrayList<DefinitionItem> definitionDataList) {
        DebugLog.logVerbose(logTag, "DefinitionDataModel() start");
        this.definitionDataList = definitionDataList;
        DebugLog.logVerbose(logTag, "DefinitionDataModel() end");
    }


    public ArrayList<DefinitionItem> getDefinitionDataList() {
        DebugLog.logVerbose(logTag, "getDefinitionDataList() mDefinitionDataList:" + definitionDataList);
        return definitionDataList;
    }

    public void setIsModel(boolean isModel) {
        DebugLog.logVerbose(logTag, "setIsModel() isMode:" + isModel);
        this.isModel = isModel;
    }

    public void setType(String type) {
        DebugLog.logVerbose(logTag, "setType() type:" + type);
        this.type = type;
    }
}
