/*
 * Holds an index id and whether its panel is enabled; the setters and the id getter each log their
 * value at verbose level.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * インデックスパネル
 */
public class IndexPanel {

    private static final String tag = DebugLog.buildTag(IndexPanel.class);

    private Integer indexId;
    /**
     * Enabled state is an Integer, so it can be null or any number; nothing here maps it to true
     * or false.
     */
    private Integer panelEnabled;

   public Integer getIndexId() {
        DebugLog.logVerbose(tag, "getIndexId() mIndexId:" + indexId);
        return indexId;
    }

    public void setIndexId(Integer indexId) {
        DebugLog.logVerbose(tag, "setIndexId() indexId:" + indexId);
        this.indexId = indexId;
    }

    public void setPanelEnabled(Integer panelEnabled) {
        DebugLog.logVerbose(tag, "setPanelEnabled() panelEnabled:" + panelEnabled);
        this.panelEnabled = panelEnabled;
    }
}
