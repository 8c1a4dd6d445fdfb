/*
 * Reads an INI-style definition file in Shift_JIS and turns each key=value line into a
 * DefinitionItem tagged with the most recent [section] header. The constructor only checks and
 * stores the file name; parse() opens, reads and closes the file, then wraps the collected items
 * in a DefinitionDataModel. Items build up in the instance list, so a second parse() on the same
 * object adds the file's items again. I/O failures are reported as XmlPullParserException.
 */
package app.updateinfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefinitionDataModel;
import app.data2.DefinitionItem;
import app.debuglog.DebugLog;

class DefinitionConfigParser {
    private static final String TAG = DebugLog.buildTag(DefinitionConfigParser.class);
    /**
     * Matches a line that starts with [name]; anything after the closing bracket is ignored, and
     * the greedy .+ runs to the last ] on the line.
     */
    private static final Pattern SECTION_PATTERN = Pattern.compile("^\\[(.+)\\]");
    /**
     * Both groups are greedy, so the split falls at the last '=' and nothing is trimmed: "a=b=c"
     * gives key "a=b" and value "c". "k=" and "=v" do not match.
     */
    private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("(.+)=(.+)");

    private String fileName;
    private ArrayList<DefinitionItem> entries;
    /**
     * Null until the first section header is read, so items above any header get a null section
     * name.
     */
    private String currentSection;

    DefinitionConfigParser(String fileName) throws XmlPullParserException {
        String log = "DefinitionConfigParser() ";
        DebugLog.logVerbose(TAG, log + "start");

        // Only null or empty names are rejected here; a file that does not exist is reported later
        // by parse().
        if (fileName == null || fileName.isEmpty()) {
            DebugLog.logError(TAG, log + "fileName is null or empty");
            throw new XmlPullParserException("fileName is null or empty");
        }

        this.fileName = fileName;
        this.entries = new ArrayList<>();
        this.currentSection = null;

        DebugLog.logVerbose(TAG, log + "end");
    }

    DefinitionDataModel parse() throws XmlPullParserException {
        String log = "parseToDataModel() ";
        DebugLog.logVerbose(TAG, log + "start");

        BufferedReader reader = null;
        try {
            // SJIS is Java's alias for the Shift_JIS charset.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.fileName), "SJIS"));
            String line;
            while (((line = reader.readLine()) != null)) {
                // Lines starting with ';' are comments. Lines that match neither pattern, such as
                // blank ones, are skipped without an error.
                if (line.startsWith(";")) {
                    continue;
                }
                Matcher matcher = SECTION_PATTERN.matcher(line);
                if (matcher.find()) {
                    this.currentSection = matcher.group(1);
                } else {
                    Matcher keyValueMatcher = KEY_VALUE_PATTERN.matcher(line);
                    if (keyValueMatcher.find()) {
                        String defKey = keyValueMatcher.group(1);
                        String defValue = keyValueMatcher.group(2);

                        DefinitionItem item = new DefinitionItem();
                        item.setSectionName(this.currentSection);
                        item.setDefinitionKey(defKey);
                        item.setDefinitionValue(defValue);

                        this.entries.add(item);
                    }
                    DebugLog.logVerbose(TAG, log + "raedLine():" + line);
                }
            }
        } catch (FileNotFoundException e) {
            throw new XmlPullParserException("FileNotFoundException:" + e.getMessage());
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // An exception thrown here replaces any exception already leaving the try
                    // block.
                    throw new XmlPullParserException("IOException:" + e.getMessage());
                }
            }
        }
        DefinitionDataModel defDataModel = new DefinitionDataModel(this.entries);
        DebugLog.logVerbose(TAG, log + "end");
        return defDataModel;
    }
}
