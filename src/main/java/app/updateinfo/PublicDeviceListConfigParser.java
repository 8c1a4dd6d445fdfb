/*
 * Exposes the package-private DeviceListConfigParser outside app.updateinfo through a public
 * constructor and a public parseToDataModel, both handing straight to the parent without changing
 * anything.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;

/**
 * XML解析を行う
 */
public class PublicDeviceListConfigParser extends DeviceListConfigParser {
	public PublicDeviceListConfigParser(InputStream inputStream) {
		super(inputStream);
	}
    /**
     * XML解析を行う
     *
     * @return DefaultValues（設定値の解析結果）
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public DefaultValues parseToDataModel() throws XmlPullParserException, IOException {
    	return super.parseToDataModel();
    }
}
