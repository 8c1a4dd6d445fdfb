/*
 * Base for XML parsers that run an XmlPullParser over an input stream and hand each start and end
 * tag to subclass handlers. The constructor sets up a namespace-aware, non-validating parser that
 * reads UTF-8. parseToDataModelImpl loops over the events, keeps a running nesting depth in
 * tagCount, and fails if starts and ends do not balance. The text readers advance the shared
 * parser by one event and read it, while the attribute readers scan the current tag's attributes
 * without moving it. Read and parse failures are logged and raised as XmlPullParserException.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.debuglog.DebugLog;

abstract class BaseParser {

    // ////////////////////////////////////////////////////////////////////////////////////
    // member variables
    // ////////////////////////////////////////////////////////////////////////////////////
    protected XmlPullParser xmlParser;
    /**
     * Running nesting depth: it goes up by one per start tag and down by one per end tag, and must
     * be zero once the document ends.
     */
    private int tagCount;

    // ////////////////////////////////////////////////////////////////////////////////////
    // constants
    // ////////////////////////////////////////////////////////////////////////////////////
    private final static String TAG = DebugLog.buildTag(BaseParser.class);

    // ////////////////////////////////////////////////////////////////////////////////////
    // life cycle
    // ////////////////////////////////////////////////////////////////////////////////////

    BaseParser(InputStream inputStream) {
        String log = "BaseParser() ";
        // Setup errors are logged, not thrown. A failure before newPullParser leaves this null,
        // and parseToDataModelImpl then reports it.
        this.xmlParser = null;
        DebugLog.logVerbose(TAG, log + "start");
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName() returns local names without their prefixes.
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            this.xmlParser = factory.newPullParser();
            // The encoding is fixed to UTF-8 here instead of being taken from the XML declaration.
            this.xmlParser.setInput(inputStream, "utf-8");
        } catch (XmlPullParserException xppe) {
            DebugLog.logError(TAG, log + xppe.getMessage());
            xppe.printStackTrace();
            // Returning only skips the end log; if setInput was the call that failed, xmlParser is
            // already assigned and stays non-null.
            return;
        }
        DebugLog.logVerbose(TAG, log + "end");
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // package-private methods
    // ////////////////////////////////////////////////////////////////////////////////////

    void updateTagCount(int eventType) {
        // Only START_TAG and END_TAG change the depth; text, comments and other events leave it
        // unchanged. For <a><b/></a> the count goes 1, 2, 1, 0, because the empty element <b/> is
        // reported as both a start and an end.
        String log = "modTagCount() ";
        DebugLog.logVerbose(TAG, log + "start eventType:" + eventType);
        switch (eventType) {
            case XmlPullParser.START_TAG:
                ++tagCount;
                break;
            case XmlPullParser.END_TAG:
                --tagCount;
                break;
            default:
                break;
        }
        DebugLog.logVerbose(TAG, log + "end mTagCount:" + tagCount);
    }

    /**
     * Called for each END_TAG after tagCount has already been lowered, with the tag's local name.
     */
    abstract void handleEndTag(String tagName) throws XmlPullParserException, IOException;

    /**
     * Called for each START_TAG after tagCount has been raised. The main loop calls next() from
     * wherever the handler leaves the parser, so a handler that moves past its matching END_TAG
     * leaves that tag uncounted, and the final balance check fails.
     */
    abstract void handleStartTag(String tagName) throws XmlPullParserException, IOException;

    /**
     * Dispatches every event from the parser's current position until END_DOCUMENT, then checks
     * the depth. A second call starts at END_DOCUMENT and returns without dispatching anything.
     */
    void parseToDataModelImpl() throws XmlPullParserException, IOException {
        String log = "parseToDataModelImpl() ";
        DebugLog.logVerbose(TAG, log + "start");
        if (this.xmlParser == null) {
            DebugLog.logVerbose(TAG, log + "xmlPullParser is null");
            throw new XmlPullParserException("xmlPullParser is null");
        }
        try {
            // Right after setInput the current event is START_DOCUMENT, which falls through to the
            // default branch.
            int eventType = this.xmlParser.getEventType();
            do {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                updateTagCount(eventType);
                // getName() is null for non-tag events; there it is only logged, because handlers
                // receive it only for tag events.
                String tagName = this.xmlParser.getName();
                DebugLog.logVerbose(TAG, log + "tag:" + tagName);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        handleStartTag(tagName);
                        break;
                    case XmlPullParser.END_TAG:
                        handleEndTag(tagName);
                        break;
                    default:
                        break;
                }
                eventType = this.xmlParser.next();
            } while (true);
        } catch (XmlPullParserException xppe) {
            DebugLog.logError(TAG, log + xppe.getMessage());
            xppe.printStackTrace();
            throw xppe;
        } catch (NullPointerException npe) {
            DebugLog.logError(TAG, log + npe.getMessage());
            npe.printStackTrace();
            throw new XmlPullParserException("NullPointerException:" + npe.getMessage());
        } catch (IOException ie) {
            DebugLog.logError(TAG, log + ie.getMessage());
            ie.printStackTrace();
            throw new XmlPullParserException("IOException:" + ie.getMessage());
        }
        // Checked only after the loop ends; for example, three counted starts and two counted ends
        // leave 1 and fail here.
        if (tagCount != 0) {
            DebugLog.logError(TAG, log + "start and end tag is not same");
            throw new XmlPullParserException("start and end tag is not same");
        }
        DebugLog.logVerbose(TAG, log + "end");
    }

    /**
     * @return 1:true 0:false
     */
    Integer readBoolFromText() throws XmlPullParserException, IOException {
        // Moves to the next event, which must be TEXT. After trimming, Yes or True in any letter
        // case gives 1, and No or False gives 0. Any other text, or a non-text event such as the
        // END_TAG of an element with no text, throws, and by then the parser has already advanced.
        String log = "readBoolFromText() ";
        DebugLog.logVerbose(TAG, log + "start");
        int next = this.xmlParser.next();
        if (next == XmlPullParser.TEXT) {
            String text = this.xmlParser.getText().trim();
            if (text.equalsIgnoreCase("Yes")) {
                DebugLog.logVerbose(TAG, log + "end text is yes");
                return 1;
            } else if (text.equalsIgnoreCase("True")) {
                DebugLog.logVerbose(TAG, log + "end text is true");
                return 1;
            } else if (text.equalsIgnoreCase("No")) {
                DebugLog.logVerbose(TAG, log + "end text is no");
                return 0;
            } else if (text.equalsIgnoreCase("False")) {
                DebugLog.logVerbose(TAG, log + "end text is false");
                return 0;
            }
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readBoolFromText()");
    }

    Integer readHexFromAttribute(String tagName) throws XmlPullParserException, IOException {
        // Looks for attributes whose trimmed name equals tagName ignoring case. The raw value must
        // begin with lowercase 0x, so "0x1F" decodes to 31, while "0X1F" and " 0x1F" are rejected.
        // A rejected value is logged and the scan goes on, so a later attribute with the same name
        // can still succeed; if none does, the method throws.
        String log = "readHexFromAttribute() ";
        DebugLog.logVerbose(TAG, log + "start");
        for (int i = 0; i < this.xmlParser.getAttributeCount(); i++) {
            if (this.xmlParser.getAttributeName(i).trim().equalsIgnoreCase(tagName)) {
                try {
                    String value = this.xmlParser.getAttributeValue(i);
                    if (value.startsWith("0x")) {
                        Integer result = Integer.decode(value);
                        DebugLog.logVerbose(TAG, log + "end");
                        return result;
                    }
                    // Throwing here sends values without the 0x prefix down the same
                    // log-and-continue path as values that Integer.decode rejects.
                    throw new NumberFormatException();
                } catch (NumberFormatException nfe) {
                    DebugLog.logError(TAG, log + "NumberFormatException:" + nfe.getMessage());
                    nfe.printStackTrace();
                }
            }
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readHexFromAttribute()");
    }

    Integer readHexFromText() throws XmlPullParserException, IOException {
        // Applies the same 0x rule to the next TEXT event, but trims it first, so " 0x10 " gives
        // 16; decimal text such as "16" is rejected.
        String log = "readHexFromText() ";
        DebugLog.logVerbose(TAG, log + "start");
        int next = this.xmlParser.next();
        if (next == XmlPullParser.TEXT) {
            try {
                String text = this.xmlParser.getText().trim();
                if (text.startsWith("0x")) {
                    Integer result = Integer.decode(text);
                    DebugLog.logVerbose(TAG, log + "end");
                    return result;
                }
                throw new NumberFormatException();
            } catch (NumberFormatException nfe) {
                DebugLog.logError(TAG, log + "NumberFormatException:" + nfe.getMessage());
                nfe.printStackTrace();
            }
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readHexFromText()");
    }

    Integer readIntFromAttribute(String tagName) throws XmlPullParserException {
        // Decimal counterpart of readHexFromAttribute that passes the untrimmed value to
        // Integer.valueOf. "-5" gives -5 and " 5" fails; after a failure the scan continues with
        // later attributes.
        String log = "readIntFromAttribute() ";
        DebugLog.logVerbose(TAG, log + "start");
        for (int i = 0; i < this.xmlParser.getAttributeCount(); i++) {
            if (this.xmlParser.getAttributeName(i).trim().equalsIgnoreCase(tagName)) {
                try {
                    Integer integer = Integer.valueOf(this.xmlParser.getAttributeValue(i));
                    DebugLog.logVerbose(TAG, log + "end");
                    return integer;
                } catch (NumberFormatException nfe) {
                    DebugLog.logError(TAG, log + "NumberFormatException:" + nfe.getMessage());
                    nfe.printStackTrace();
                }
            }
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readIntFromAttribute() attrName: " + tagName);
    }

    Integer readIntFromText() throws XmlPullParserException, IOException {
        // Parses the next TEXT event as a decimal integer after trimming, so " 42 " gives 42.
        // Non-numeric text or a non-text event throws.
        String log = "readIntFromText() ";
        DebugLog.logVerbose(TAG, log + "start");
        int next = this.xmlParser.next();
        if (next == XmlPullParser.TEXT) {
            try {
                Integer integer = Integer.valueOf(this.xmlParser.getText().trim());
                DebugLog.logVerbose(TAG, log + "end");
                return integer;
            } catch (NumberFormatException nfe) {
                DebugLog.logError(TAG, log + "NumberFormatException:" + nfe.getMessage());
                nfe.printStackTrace();
            }
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readIntFromText()");
    }

    /**
     * @return 1:true 0:false
     */
    Integer readOnOffFromText() throws XmlPullParserException, IOException {
        // Unlike readBoolFromText, the match is case-sensitive: after trimming only ON (giving 1)
        // and OFF (giving 0) are accepted, so "on" throws.
        String log = "readOnOffFromText() ";
        DebugLog.logVerbose(TAG, log + "start");
        int next = this.xmlParser.next();
        if (next == XmlPullParser.TEXT) {
            String text = this.xmlParser.getText().trim();
            if (text.equals("ON")) {
                DebugLog.logVerbose(TAG, log + "end text is ON");
                return 1;
            } else if (text.equals("OFF")) {
                DebugLog.logVerbose(TAG, log + "end text is OFF");
                return 0;
            }
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readOnOffFromText()");
    }

    /**
     * Returns the first attribute whose trimmed name matches tagName ignoring case; the value
     * itself is not trimmed, and a missing attribute throws.
     */
    String readStringFromAttribute(String tagName) throws XmlPullParserException {
        String log = "readStringFromAttribute() ";
        DebugLog.logVerbose(TAG, log + "start");
        for (int i = 0; i < this.xmlParser.getAttributeCount(); i++) {
            if (this.xmlParser.getAttributeName(i).trim().equalsIgnoreCase(tagName)) {
                DebugLog.logVerbose(TAG, log + "end");
                return this.xmlParser.getAttributeValue(i);
            }
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readStringFromAttribute() attrName:" + tagName);
    }

    /**
     * Same lookup as readStringFromAttribute, except that a missing attribute yields null instead
     * of throwing.
     */
    String readStringFromAttributeWithEmpty(String tagName) throws XmlPullParserException {
        String log = "readStringFromAttributeWithEmpty() ";
        DebugLog.logVerbose(TAG, log + "start");
        for (int i = 0; i < this.xmlParser.getAttributeCount(); i++) {
            if (this.xmlParser.getAttributeName(i).trim().equalsIgnoreCase(tagName)) {
                DebugLog.logVerbose(TAG, "readStringFromAttribute() end");
                return this.xmlParser.getAttributeValue(i);
            }
        }
        DebugLog.logVerbose(TAG, log + "end return empty");
        return null;
    }

    /**
     * Returns the next TEXT event trimmed; for an element with no text the next event is END_TAG,
     * and the method throws.
     */
    String readStringFromText() throws XmlPullParserException, IOException {
        String log = "readStringFromText() ";
        DebugLog.logVerbose(TAG, log + "start");
        int next = this.xmlParser.next();
        if (next == XmlPullParser.TEXT) {
            DebugLog.logVerbose(TAG, log + "end");
            return this.xmlParser.getText().trim();
        }
        DebugLog.logVerbose(TAG, log + "XmlPullParserException");
        throw new XmlPullParserException("readStringFromText");
    }

    String replaceLanguage(String url, String language) {
        String log = "replaceLanguage() ";
        DebugLog.logVerbose(TAG, log + "start");
        if (!language.contains("-")) {
            DebugLog.logError(TAG, log + "end " + language + " doesnt contain -");
            return url;
        }
        String[] parts = language.split("-");
        String lang = parts[0].toLowerCase(Locale.US) + "_" + parts[1].toLowerCase(Locale.US);

        String result = url.replace("/*****/", "/" + lang + "/");
        result = result.replace("_*****_", "_" + lang + "_");

        DebugLog.logVerbose(TAG, log + "end result:" + result);
        return result;
    }
}
