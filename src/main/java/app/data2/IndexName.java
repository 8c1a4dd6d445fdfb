/*
 * Pairs an index id and a language id with the index name shown in that language. Each of the
 * three setters writes its value to the verbose log under this class's tag and then stores it
 * unchanged, and every field reads null until set.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * インデックス名
 */
public class IndexName {

    private static final String tag = DebugLog.buildTag(IndexName.class);

    private Integer indexId;
    private String languageId;
    private String indexName;

    public void setIndexId(Integer indexId) {
        DebugLog.logVerbose(tag, "setIndexId() indexId:" + indexId);
        this.indexId = indexId;
    }

    public void setLanguageId(String languageId) {
        DebugLog.logVerbose(tag, "setLanguageId() languageId:" + languageId);
        this.languageId = languageId;
    }

    public void setIndexName(String indexName) {
        DebugLog.logVerbose(tag, "setIndexName() indexName:" + indexName);
        this.indexName = indexName;
    }
}
