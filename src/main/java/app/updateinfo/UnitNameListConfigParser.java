/*
 * Parses a unit-name XML stream into a UnitNameListModel. Each unit element becomes one
 * UnitNameModel, with its id taken from readHexFromAttribute("id") and its name from a unitName
 * child. The closing unit tag appends it to units in document order, and parseToDataModel7 wraps
 * the list after parseToDataModelImpl returns.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;
import app.data2.UnitNameListModel;
import app.data2.UnitNameModel;
import app.debuglog.DebugLog;

/**
* ユニット名称を取得するクラスです。
*/
class UnitNameListConfigParser extends BaseParser {
    private static final String TAG = DebugLog.buildTag(UnitNameListConfigParser.class);

    private ArrayList<UnitNameModel> units = new ArrayList<>();
    /**
     * Unit being read; null outside a unit element, so a unitName outside one throws
     * NullPointerException.
     */
    private UnitNameModel currentUnit = null;

    /**
    * Instantiates a new Unit name list config parser.
    *
    * @param stream InputStream
    */
    UnitNameListConfigParser(InputStream stream) {
        super(stream);
        DebugLog.logVerbose(TAG, "UnitNameListConfigParser()");
    }

    @Override
    void handleStartTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseStartTag() start");

        if (tag.equals("unit")) {
            currentUnit = new UnitNameModel();
            currentUnit.setUnitId(readHexFromAttribute("id"));
        }
        else if (tag.equals("unitName")) {
            currentUnit.setUnitName(readStringFromText());
        }

        DebugLog.logVerbose(TAG, "parseStartTag() end");
    }

    @Override
    void handleEndTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseEndTag() start");

        // A unit without a unitName child is still added, with its name left unset.
        if (tag.equals("unit")) {
            units.add(currentUnit);
            currentUnit = null;
        }


        DebugLog.logVerbose(TAG, "parseEndTag() end");
    }

    /**
    * XMLを解析してUnitNameListModelを返します。
    *
    * @return 解析データ unit name list model
    * @throws XmlPullParserException XmlPullParserException
    * @throws IOException            IOException
    */
    DefaultValues parseToDataModel7() throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseToDataModel() start");

        parseToDataModelImpl();

        UnitNameListModel unitNameList = new UnitNameListModel(units);

        DebugLog.logVerbose(TAG, "parseToDataModel() end");
        return unitNameList;
    }
}
