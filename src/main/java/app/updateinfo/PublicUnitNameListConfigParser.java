package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;

/**
* 各種単位・閾値のユニット名称のクラスです。
*/
public class PublicUnitNameListConfigParser extends UnitNameListConfigParser {
    /**
    * Instantiates a new Unit name list config parser.
    *
    * @param stream InputStream
    */
    public PublicUnitNameListConfigParser(InputStream stream) {
        super(stream);
    }

    /**
     * Makes the package-private parse method public for callers outside this package; it adds no
     * behaviour of its own.
     */
    @Override
    public DefaultValues parseToDataModel7() throws XmlPullParserException, IOException {
        return super.parseToDataModel7();
    }
}
