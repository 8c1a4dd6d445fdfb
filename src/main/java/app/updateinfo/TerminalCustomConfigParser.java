/*
 * Parses a terminal configuration XML stream into a TerminalCustomConfigModel holding a terminal
 * name and one BleConfigModel per osVer element. An osVer start tag opens a new entry with its ver
 * attribute. Each recognised ble or ohq child tag fills one field of that open entry from its
 * text, and the osVer end tag appends the entry to osVerList. parseToDataModel6 calls the base
 * class's parseToDataModelImpl and then wraps the name and the list.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.BleConfigModel;
import app.data2.DefaultValues;
import app.data2.TerminalCustomConfigModel;
import app.debuglog.DebugLog;

/**
* 該当サービス種別のOSごとの共通設定を取得するクラスです。
*/
class TerminalCustomConfigParser extends BaseParser {
    private static final String TAG = DebugLog.buildTag(TerminalCustomConfigParser.class);

    /**
     * Entry for the osVer element being read; null outside one, so every setting tag must sit
     * inside an osVer or its setter call throws NullPointerException.
     */
    private BleConfigModel currentOsVer = null;

    /**
     * Text of the terminal tag; stays null if the tag is absent, and a repeated tag overwrites it.
     */
    private String terminalName = null;
    /**
     * Entries in document order; each osVer adds one entry even if none of its settings appear,
     * leaving those fields unset.
     */
    private ArrayList<BleConfigModel> osVerList = new ArrayList<>();

    /**
    * Instantiates a new Terminal custom config parser.
    *
    * @param stream InputStream
    */
    TerminalCustomConfigParser(InputStream stream) {
        super(stream);

        DebugLog.logVerbose(TAG, "TerminalCustomConfigParser()");
    }

    @Override
    void handleStartTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseStartTag() start");

        // Tags that match no branch are ignored, so extra elements in the file do not stop the
        // parse.
        if (tag.equals("terminal")) {
            terminalName = readStringFromText();
        }
        else if (tag.equals("osVer")) {
            currentOsVer = new BleConfigModel();
            currentOsVer.setOsVersion(readStringFromAttribute("ver"));
        }
        else if (tag.equals("bleUnstableConnectionTimeout")) {
            currentOsVer.setBleUnstableConnectionTimeout(readIntFromText());
        }
        else if (tag.equals("bleUnstableConnectionRetryCount")) {
            currentOsVer.setBleUnstableConnectionRetryCount(readIntFromText());
        }
        else if (tag.equals("bleConnectionLimit")) {
            currentOsVer.setBleConnectionLimit(readIntFromText());
        }
        else if (tag.equals("bleParallelConnectionLimit")) {
            currentOsVer.setBleParallelConnectionLimit(readIntFromText());
        }
        else if (tag.equals("bleOsMessageFromBluetooth")) {
            currentOsVer.setBleOsMessageFromBluetooth(readBoolFromText());
        }
        else if (tag.equals("bleConnectionOptimizationTimeOut")) {
            currentOsVer.setBleConnectionOptimizationTimeout(readIntFromText());
        }
        else if (tag.equals("bleGuardTimeOut")) {
            currentOsVer.setBleGuardTimeout(readIntFromText());
        }
        else if (tag.equals("bleCallRefreshFlag")) {
            currentOsVer.setBleCallRefreshFlag(readBoolFromText());
        }
        else if (tag.equals("bleCallCreateBondFlag")) {
            currentOsVer.setBleCallCreateBondFlag(readBoolFromText());
        }
        else if (tag.equals("bleCallRemoveBondFlag")) {
            currentOsVer.setBleCallRemoveBondFlag(readBoolFromText());
        }
        else if (tag.equals("ohqBlockComWriteTimeInterval")) {
            currentOsVer.setOhqBlockComWriteTimeInterval(readIntFromText());
        }
        else if (tag.equals("bleCallCreateBondAdvancedSetting")) {
            // Tag names differ from setter names here: each AdvancedSetting tag is stored as a raw
            // string in the matching Details field.
            currentOsVer.setBleCallCreateBondDetails(readStringFromText());
        }
        else if (tag.equals("bleCallCreateBondLimit")) {
            currentOsVer.setBleCallCreateBondLimit(readIntFromText());
        }
        else if (tag.equals("bleCallRefreshAdvancedSetting")) {
            currentOsVer.setBleCallRefreshDetails(readStringFromText());
        }
        else if (tag.equals("bleCallRemoveBondAdvancedSetting")) {
            currentOsVer.setBleCallRemoveBondDetails(readStringFromText());
        }
        else if (tag.equals("bleAutoPairFlag")) {
            currentOsVer.setBleAutoPairingFlag(readBoolFromText());
        }
        else if (tag.equals("bleAutoPairFlagAdvancedSetting")) {
            currentOsVer.setBleAutoPairingDetails(readStringFromText());
        }
        else if (tag.equals("bleAutoSetPinFlag")) {
            // bleAutoSetPinFlag feeds the auto pin code input flag, and bleAutoPairFlag above
            // feeds the auto pairing flag.
            currentOsVer.setBleAutoPinCodeInputFlag(readBoolFromText());
        }
        else if (tag.equals("bleAutoSetPinFlagAdvancedSetting")) {
            currentOsVer.setBleAutoPinCodeInputDetails(readStringFromText());
        }

        DebugLog.logVerbose(TAG, "parseStartTag() end");
    }

    @Override
    void handleEndTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseEndTag() start");

        // The entry is committed only at its closing tag, after all its child settings have been
        // read.
        if (tag.equals("osVer")) {
            osVerList.add(currentOsVer);
            currentOsVer = null;
        }

        DebugLog.logVerbose(TAG, "parseEndTag() end");
    }

    /**
    * XMLを解析してTerminalCustomConfigModelを返します。
    *
    * @return 解析データ terminal custom config model
    * @throws XmlPullParserException XmlPullParserException
    * @throws IOException            IOException
    */
    DefaultValues parseToDataModel6() throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseToDataModel() start");

        parseToDataModelImpl();

        // The list is handed over as collected, in document order.
        TerminalCustomConfigModel dataModel = new TerminalCustomConfigModel(
            terminalName,
            osVerList
        );

        DebugLog.logVerbose(TAG, "parseToDataModel() end");
        return dataModel;
    }
}
