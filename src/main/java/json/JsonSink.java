/*
 * Abstract character output that JsonWriter writes to; append methods return the sink for
 * chaining.
 */
package json;

public abstract class JsonSink {
    public abstract JsonSink appendChar(char c);
    public abstract JsonSink appendString(String s);
    public abstract JsonSink flush();
}
