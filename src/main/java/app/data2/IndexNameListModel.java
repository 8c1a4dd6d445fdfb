/*
 * Bundles a list of index panels with a list of index names into one model object, filled by a
 * single constructor call.
 */
package app.data2;

import app.debuglog.DebugLog;
import java.util.ArrayList;

/**
 * インデックス名リストデータモデル
 */
public class IndexNameListModel extends DefaultValues {

    private static final String tag = DebugLog.buildTag(IndexNameListModel.class);

    private ArrayList<IndexPanel> indexes;
    private ArrayList<IndexName> indexNames;

    /**
     * インデックス名リストデータモデルの生成
     * @param indexes インデックスパネルのリスト
     * @param indexNames インデックス名のリスト
     */
    public IndexNameListModel(ArrayList<IndexPanel> indexes, ArrayList<IndexName> indexNames) {
        DebugLog.logVerbose(tag, "IndexNameListDataModel() start");
        // Both lists are stored by reference, not copied, so later changes the caller makes to
        // them are seen through this model.
        this.indexes = indexes;
        this.indexNames = indexNames;
        DebugLog.logVerbose(tag, "IndexNameListDataModel() end");
    }
}
