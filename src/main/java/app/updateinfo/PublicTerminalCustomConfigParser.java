/*
 * Makes the package-private TerminalCustomConfigParser usable outside app.updateinfo through a
 * public constructor and a public parseToDataModel6 override, both of which only delegate to the
 * superclass.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;

/**
* 該当サービス種別のOSごとの共通設定を取得するクラスです。
*/
public class PublicTerminalCustomConfigParser extends TerminalCustomConfigParser {
    /**
    * Instantiates a new Terminal custom config parser.
     *
     * @param stream InputStream
     */
    public PublicTerminalCustomConfigParser(InputStream stream) {
        super(stream);
    }

    @Override
    public DefaultValues parseToDataModel6() throws XmlPullParserException, IOException {
        return super.parseToDataModel6();
    }
}
