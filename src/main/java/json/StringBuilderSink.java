/*
 * Sink that appends each character and string to a StringBuilder. flush does nothing, and toString
 * returns the text so far. JsonWriter reads builder directly within the package.
 */
package json;

public class StringBuilderSink extends JsonSink {
    StringBuilder builder;

    public StringBuilderSink(StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public JsonSink flush() {
        return this;
    }

    @Override
    public StringBuilderSink appendChar(char ch) {
        builder.append(ch);
        return this;
    }

    @Override
    public StringBuilderSink appendString(String s) {
        builder.append(s);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    public StringBuilderSink() {
        this.builder = new StringBuilder();
    }

}
