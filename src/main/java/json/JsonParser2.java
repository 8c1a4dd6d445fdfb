/*
 * Reads JSON text from a Reader into nested maps, array lists and strings; the top level must be
 * an object. parseRoot skips to the first '{' and hands off to parseObject, which recurses through
 * parseArray, parseString and parseLiteral. Each of these starts after its opening character was
 * consumed and returns the next significant character, so the caller can choose between ',' and a
 * closing bracket. Numbers are stored as raw text, and true, false and null as Boolean values or
 * null. The ValueReader getters parse lazily on first use and look keys up in the map on top of
 * stack.
 */
package json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JsonParser2 implements ValueReader
{
    /**
     * Marks a parsed JSON null in the one-slot out array, apart from "nothing read", which leaves
     * the slot null; callers store it as a real null.
     */
    private static final Object NULL_VALUE = new Object();
    private static final ClickAction[] EMPTY_ARRAY =
            new ClickAction[0];
    private int line = 0, column = 0;
    private char lastChar = '\0';
    char[] unicodeBuffer = new char[4];

    /**
     * Holds the parsed root map once ensureParsed has run; the getters read its last entry.
     */
    ArrayList<HashMap<String, Object>> stack = new ArrayList<HashMap<String, Object>>();
    Reader reader;

    public JsonParser2(String jsonData) {
        this(new StringReader(jsonData));
    }

    private void ensureParsed() {
        // Parsing runs once: after the root map is pushed, currentMap is non-null and later calls
        // reuse it.
        if (currentMap() == null) {
            try {
                HashMap<String, Object> map = parseRoot();
                stack.add(map);
            } catch (IOException e) {
                throw new IllegalArgumentException("Input data is invalid", e);
            }
        }
    }

    private void updatePosition (int ch) {
        lastChar = (char) ch;
        if (ch == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
    }

    private HashMap<String, Object> currentMap() {
        if (stack.size() == 0) {
            return null;
        }

        return stack.get(stack.size() - 1);
    }

    private static boolean contains(int ch, String s) {
        // A null set matches nothing, which lets skipChars run with no stop characters.
        if (s == null)
            return false;

        for (int i = 0; i < s.length(); i++) {
            if (ch == s.charAt(i))
                return true;
        }

        return false;
    }

    public static HashMap<String, Object> parse(Reader reader) {

        try {
            HashMap<String, Object> map = new JsonParser2(reader).parseRoot();
            reader.close();

            return map;

        } catch (IOException ioEx) {
            // Failures from parsing and from close both arrive as IOException and leave as
            // IllegalArgumentException with the cause kept.
            throw new IllegalArgumentException("Uhhh... something wrong with input: " + ioEx.getMessage(), ioEx);
        }
    }

    public static HashMap<String, Object> parse(String jsonData) {
        return parse(new StringReader(jsonData));
    }

    /**
     * The first character of the value, ch, was already read. out[0] receives the value, and the
     * return is the character that ended it: one of expectedNext, or -1 at end of input. Only
     * space, tab and newline count as whitespace.
     */
    private int parseLiteral (int ch, Reader is, String expectedNext, Object[] out) throws IOException {
        int nextChar = ch;
        switch(ch) {
            case 'f':
                matchWord("alse", is);
                out[0] = Boolean.FALSE;
                return skipChars(" \t\n", expectedNext, is);
            case 't':
                matchWord("rue", is);
                out[0] = Boolean.TRUE;
                return skipChars(" \t\n", expectedNext, is);
            case 'n':
                matchWord("ull", is);
                out[0] = NULL_VALUE;
                return skipChars(" \t\n", expectedNext, is);
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '0':
            case '-':
                // Digits and '-' start a number, taken up to the next terminator or whitespace
                // with no format check; "-12.5," stores "-12.5" and returns ','.
                StringBuilder sb = new StringBuilder();
                sb.append((char)ch);
                nextChar = readToken(sb, is, expectedNext + " \t\n");
                out[0] = sb.toString();
                // A number that ended on whitespace still has its real terminator ahead, so that
                // terminator is found by skipping.
                if (contains(nextChar, " \t\n"))
                    nextChar = skipChars(" \t\n", expectedNext, is);
                return nextChar;
            default:
                // A character from expectedNext returns without setting out[0], so callers see
                // null and report the missing value.
                if (!contains(ch, expectedNext)) {
                    throw unexpected(ch, expectedNext);
                }

                return ch;
        }
    }

    private int readToken(StringBuilder sb, Reader is, String terminalChars) throws IOException {
        return readTokenCounted(sb, is, terminalChars, -1);
    }

    /**
     * With maxChars of -1, the loop stops only at a terminal character, which is consumed and
     * returned but not appended. With a limit, the character that reaches it is also returned
     * unappended: a limit of 3 on "abc" appends "ab" and returns 'c'. End of input throws.
     */
    private int readTokenCounted(StringBuilder sb, Reader is, String terminalChars, int maxChars) throws IOException {
        int charsRead = 0;

        if (maxChars == 0) {
            throw new IllegalArgumentException("Read " + maxChars + " chars? No read no call");
        }

        int ch;
        while(true) {

            ch = is.read();

            if (ch == -1)
                throw new IOException("Nothing to read, charsRead: " + charsRead + ", readCount: " + maxChars + ", stopSymbols: " + terminalChars);

            updatePosition(ch);
            charsRead++;

            if (maxChars != -1 && charsRead == maxChars) {
                break;
            } else if (contains(ch, terminalChars)) {
                break;
            }

            sb.append((char)ch);
        }

        return ch;
    }

    /**
     * Accepts a Boolean or the exact strings "true" and "false"; any other non-null value throws.
     */
    private static Boolean toBoolean (Object v, String tag) {
        if (v == null)
            return null;

        if (v instanceof  Boolean) {
            return (Boolean)v;
        } else if (v instanceof String) {
            if ("true".equals(v)) {return true;}
            if ("false".equals(v)) {return false;}

            throw new IllegalArgumentException("not a boolean value: "+ v + ", at: " + tag);
        }

        throw new IllegalArgumentException("not a boolean: " + v + ", tag: " + tag);
    }

    /**
     * Only String values parse, so "1e3" gives 1000.0; a Boolean or a list throws.
     */
    private static float toFloat(Object val, String jsonName) {
        if (val instanceof String) {
            try {

                return Float.parseFloat((String)val);

            } catch (NumberFormatException nfe ) {
                throw new IllegalArgumentException("not a float value: " + val + ", tag: " + jsonName, nfe);
            }
        }

        throw new IllegalArgumentException("not a float value: " + val + ", tag: " + jsonName);
    }


    /**
     * The caller already read the word's first letter, so "alse" completes "false". The first
     * mismatch, end of input included, throws with the position.
     */
    private char matchWord (String word, Reader is) throws IOException {
        for (int i = 0; i < word.length(); i++) {
            int ch = is.read();
            updatePosition(ch);
            if (ch != word.charAt(i)) {
                throw createException(ch, "" + word.charAt(i), " of required word: " + word + ", at: " + i);
            }
        }

        return word.charAt(word.length() - 1);
    }

    private int skipWhitespace(String validWhiteSpace, Reader is) throws IOException {
        return skipChars(validWhiteSpace, null, is);
    }

    /**
     * Reads past spacing characters and returns the first other one. If skipUntil is given, that
     * character must be in it or an exception is thrown, so this also checks syntax. If skipUntil
     * is null, any non-spacing character is returned. End of input returns -1 rather than
     * throwing.
     */
    private int skipChars(String validSpacingChars, String skipUntil, Reader is) throws IOException {
        int ch;
        loop:
        while(true) {
            ch = is.read();
            if (ch == -1)
                return ch;

            updatePosition(ch);
            if (contains(ch, skipUntil))
                break;

            for (int i = 0; i < validSpacingChars.length(); i++) {
                if (ch == validSpacingChars.charAt(i)) {
                    continue loop;
                }
            }

            if (skipUntil != null) {
                throw unexpected(ch, skipUntil);
            }

            return ch;
        }
        return ch;
    }

    private IOException unexpected(int ch, String expected) {
        return createException(ch, expected, null);
    }

    private IOException createException(int ch, String expected, String endingText) {
        // The expected set is listed character by character, so ",}" prints as [,, }].
        return new IOException("Unexpected symbol: '" + (char)ch + "' at: "+ column + " line: " + (line + 1) +
                (expected != null ? " expected: " + Arrays.toString(expected.toCharArray()) : "") +
                (endingText != null ? " " + endingText : ""));
    }

    @Override
    public Float getFloat(String key) {
        ensureParsed();

        Object val = currentMap().get(key);
        if (val == null) {
            return null;
        }

        return toFloat(val, key);
    }

    @Override
    public Boolean getBoolean(String key) {
        ensureParsed();

        return toBoolean(currentMap().get(key), key);
    }

    @Override
    public String getString(String key) {
        ensureParsed();

        Object val = currentMap().get(key);
        if (val == null) {
            return null;
        }

        if (!(val instanceof String)) {
            throw new IllegalArgumentException("not a string: " + val + ", tag: " + key);
        }

        return (String)val;
    }

    /**
     * Entered after '['. Each element is parsed by its first character, then ',' or ']' must
     * follow. After a ',' the next element must start with a quote, bracket, brace, literal letter
     * or digit, so [1,] throws on the ']'. A JSON null element becomes a null list entry.
     */
    ArrayList parseArray(Reader is) throws IOException {
        int lastChar;
        Object[] v = new Object[1];

        //Value could be: String, Map<String,Object>, Array (ArrayList) or literal (as String, not parsed)
        ArrayList list = new ArrayList();

        lastChar = skipWhitespace(" \t\n", is);

        // End of input leaves lastChar at -1, which ends the loop and fails the ']' check below.
        while (lastChar != -1) {
            switch(lastChar) {
                case '{':
                    list.add(parseObject(is));
                    lastChar = skipChars(" \t\n", ",]", is);
                    break;
                case '[':
                    list.add(parseArray(is));
                    lastChar = skipChars(" \t\n", ",]", is);
                    break;
                case '"':
                    list.add(parseString(is));
                    lastChar = skipChars(" \t\n", ",]", is);
                    break;
                case ']':
                    return list;

                default:
                    lastChar = parseLiteral(lastChar, is, ",]", v);
                    if (v[0] == null)
                        throw unexpected(lastChar, "\"{[");

                    list.add(v[0] == NULL_VALUE ? null : v[0]);
                    v[0] = null;
            }

            if (lastChar == ']')
                break;

            lastChar = skipChars(" \t\n", "\"[{tfn1234567890-", is);
        }

        if (lastChar != ']') {
            throw unexpected(lastChar, "]");
        }

        return list;
    }

    /**
     * Entered after '{'; reads key, colon and value in turn. The LinkedHashMap keeps keys in input
     * order, and a repeated key keeps the later value. After ',' only a quote may follow, so
     * {"a":1,} throws.
     */
    HashMap<String, Object> parseObject(Reader is) throws IOException {
        Object[] v = new Object[1];
        HashMap<String, Object> map = new LinkedHashMap<String, Object>();
        int lastChar;
        // must be a string or }
        lastChar = skipChars(" \t\n", "\"}", is);
        if (lastChar == '}') {
            return map;
        }

        while (lastChar != -1) {

            String name = parseString(is);

            lastChar = skipChars(" \t\n", ":", is);
            lastChar = skipChars(" \t\n", "\"[{tfn1234567890-",is);

            switch(lastChar) {
                case '[':
                    map.put(name, parseArray(is));
                    lastChar = skipChars(" \t\n", ",}", is);
                    break;
                case '{':
                    map.put(name, parseObject(is));
                    lastChar = skipChars(" \t\n", ",}", is);
                    break;
                case '"':
                    map.put(name, parseString(is));
                    lastChar = skipChars(" \t\n", ",}", is);
                    break;
                default:
                    // parse as a literal
                    lastChar = parseLiteral(lastChar, is, ",} ", v);
                    // The space in the terminator set makes a literal followed by a space return '
                    // ' early, so this extra skip is needed to reach ',' or '}'.
                    if (lastChar == ' ')
                        lastChar = skipChars(" \t\n", ",}", is);

                    if (v[0] == null)
                        throw unexpected(lastChar, ",}");

                    map.put(name, v[0] == NULL_VALUE ? null : v[0]);
                    v[0] = null;
            }

            if (lastChar == '}')
                break;

            lastChar = skipChars(" \t\n", "\"", is);
        }

        if (lastChar != '}')
            throw unexpected(lastChar, "}");

        return map;
    }

    String parseString (Reader is) throws IOException {
        StringBuilder buffer = new StringBuilder();
        readEscapedString(is, buffer);
        return buffer.toString();
    }

    /**
     * The opening quote was already consumed; reads up to an unescaped quote. At end of input it
     * returns with whatever was read. An escape letter outside the listed ones appends nothing.
     */
    void readEscapedString(Reader is, StringBuilder buffer) throws IOException {

        while(true) {

            int ch = is.read();

            if (ch == -1) {
                return;
            }

            updatePosition(ch);

            if (ch == '\\') {
                char escapedChar = (char)is.read();
                switch (escapedChar)
                {
                    case '\"':
                        buffer.append("\"");
                        break;
                    case '\\':
                        buffer.append("\\");
                        break;
                    case '/':
                        buffer.append("/");
                        break;
                    case 'b':
                        buffer.append('\b');
                        break;
                    case 'f':
                        buffer.append('\f');
                        break;
                    case 'n':
                        buffer.append('\n');
                        break;
                    case 'r':
                        buffer.append('\r');
                        break;
                    case 't':
                        buffer.append('\t');
                        break;
                    case 'u':
                        //Unicode
                        buffer.append(readUnicodeEscape(is));
                        break;
                }

                continue;
            }

            if (ch == '"') {
                return;
            }

            buffer.append((char)ch);
        }
    }

    /**
     * Reader.read may return fewer characters than asked, so it loops until the buffer holds four.
     * The digits are read as base 16, so "0041" gives 65. Non-hex digits throw
     * NumberFormatException, which parseRoot reports with the position.
     */
    char readUnicodeEscape(Reader is) throws IOException {
        int nextChars = 0;
        while (nextChars < 4) {
            int n = is.read(unicodeBuffer, nextChars, 4 - nextChars);
            if (n < 0) {
                throw new IOException("Nothing to read? Expected Unicode 4 digits, but read only " + nextChars);
            }
            nextChars += n;
        }
        char c = (char)Integer.valueOf(new String(unicodeBuffer, 0, 4), 16).intValue();

        updatePosition(unicodeBuffer[0]);
        updatePosition(unicodeBuffer[1]);
        updatePosition(unicodeBuffer[2]);
        updatePosition(unicodeBuffer[3]);

        return c;
    }

    /**
     * The root must be an object: skipping to '{' throws on any other first non-whitespace
     * character. Characters after the root's closing brace are not read.
     */
    protected HashMap<String, Object> parseRoot() throws IOException {
        try {

            skipChars(" \t\n", "{", reader);
            return parseObject(reader);

        } catch(IOException ioe) {
            throw ioe;

        } catch(Exception e ) {
            throw new IOException("Something terrible...  at line: "+(line + 1)+", char: "+(column+1), e);
        }
    }

    public JsonParser2(Reader jsonInput) {
        reader = jsonInput;
    }
}
