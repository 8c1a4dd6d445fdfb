package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;

/**
* インデックス名称リスト設定パーサーの公開クラスです。
*/
public class PublicIndexNameListConfigParser extends IndexNameListConfigParser {
    /**
    * Instantiates a new Index name list config parser.
    *
    * @param stream InputStream
    */
    public PublicIndexNameListConfigParser(InputStream stream) {
        super(stream);
    }

    /**
     * Makes the package-private parse method public for callers outside this package; it adds no
     * behaviour of its own.
     */
    @Override
    public DefaultValues parseToDataModel4() throws XmlPullParserException, IOException {
        return super.parseToDataModel4();
    }
}
