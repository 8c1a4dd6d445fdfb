/*
 * Makes the package-private RegionalInfoConfigParser usable outside app.updateinfo through a
 * public constructor and a public parseToDataModel5 override, both of which only delegate to the
 * superclass.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;

/**
* 地域別の個別設定を取得するクラスです。
*/
public class PublicRegionalInfoConfigParser extends RegionalInfoConfigParser {
    /**
    * Instantiates a new Regional info config parser.
    *
    * @param stream InputStream
    */
    public PublicRegionalInfoConfigParser(InputStream stream) {
        super(stream);
    }

    @Override
    public DefaultValues parseToDataModel5() throws XmlPullParserException, IOException {
        return super.parseToDataModel5();
    }
}
