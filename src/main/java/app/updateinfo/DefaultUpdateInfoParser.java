/*
 * Parses an update-info XML stream with the inherited UpdateInfoConfigParser logic; its one
 * override only makes parseToDataModel8 public and returns the base result unchanged.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefaultValues;

public class DefaultUpdateInfoParser extends UpdateInfoConfigParser {

	public DefaultUpdateInfoParser(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public DefaultValues parseToDataModel8() throws XmlPullParserException, IOException {
		return super.parseToDataModel8();
	}


}
