/*
 * Parses an index-name XML stream into an IndexNameListModel made of IndexPanel entries and a flat
 * list of localized IndexName entries. handleStartTag opens a panel at each index tag and sets its
 * panel flag. Between the name start and end tags, it turns every child tag into one IndexName
 * tied to the open index's id. handleEndTag commits the panel and closes the name section, and
 * parseToDataModel4 calls the base class's parseToDataModelImpl before wrapping whatever the
 * handlers collected.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;
import app.data2.IndexName;
import app.data2.IndexNameListModel;
import app.data2.IndexPanel;
import app.debuglog.DebugLog;

/**
* The type Index name list config parser.
*/
class IndexNameListConfigParser extends BaseParser {
    private static final String TAG = DebugLog.buildTag(IndexNameListConfigParser.class);

    /**
     * Index whose tags are being read; null outside an index element, so panel and name children
     * must sit inside one or the setter call throws NullPointerException.
     */
    private IndexPanel currentIndex = null;
    /**
     * While true, every tag not matched by the earlier branches is read as a language code with
     * its name text.
     */
    private boolean inNameList = false;

    private ArrayList<IndexPanel> indexes = new ArrayList<>();
    /**
     * Names from all indexes share one list and are linked back to their panel only through the
     * copied index id.
     */
    private ArrayList<IndexName> names = new ArrayList<>();

    /**
    * Instantiates a new Index name list config parser.
    *
    * @param stream InputStream
    */
    IndexNameListConfigParser(InputStream stream) {
        super(stream);
        DebugLog.logVerbose(TAG, "IndexNameListConfigParser()");
    }

    @Override
    void handleStartTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseStartTag() start");

        if (tag.equals("index")) {
            currentIndex = new IndexPanel();
            currentIndex.setIndexId(readHexFromAttribute("id"));
        }
        else if (tag.equals("panel")) {
            currentIndex.setPanelEnabled(readBoolFromText());
        }
        else if (tag.equals("name")) {
            inNameList = true;
        }
        else if (inNameList) {
            // inside <name>, each child tag is a language code holding the index name
            IndexName indexName = new IndexName();
            indexName.setIndexId(currentIndex.getIndexId());
            indexName.setLanguageId(tag.toLowerCase(Locale.US));
            indexName.setIndexName(readStringFromText());
            names.add(indexName);
        }

        DebugLog.logVerbose(TAG, "parseStartTag() end");
    }

    @Override
    void handleEndTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseEndTag() start");

        if (tag.equals("index")) {
            // The panel is committed only at its closing tag, after its children have filled it.
            indexes.add(currentIndex);
            currentIndex = null;
        }
        else if (tag.equals("name")) {
            inNameList = false;
        }

        DebugLog.logVerbose(TAG, "parseEndTag() end");
    }

    /**
    * XMLを解析してIndexNameListModelを返します。
    *
    * @return 解析データ index name list model
    * @throws XmlPullParserException XmlPullParserException
    * @throws IOException            IOException
    */
    DefaultValues parseToDataModel4() throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseToDataModel() start");

        parseToDataModelImpl();

        IndexNameListModel dataModel = new IndexNameListModel(indexes, names);

        DebugLog.logVerbose(TAG, "parseToDataModel() end");
        return dataModel;
    }
}
