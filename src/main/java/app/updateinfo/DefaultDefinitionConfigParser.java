/*
 * Public subclass that makes the package-private DefinitionConfigParser constructor and parse()
 * usable outside app.updateinfo, adding no behaviour of its own.
 */
package app.updateinfo;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefinitionDataModel;

public class DefaultDefinitionConfigParser extends DefinitionConfigParser {

    public DefaultDefinitionConfigParser(String fileName) throws XmlPullParserException {
        super(fileName);
    }

    @Override
    public DefinitionDataModel parse() throws XmlPullParserException {
        return super.parse();
    }
}
