/*
 * Builds JSON text into a JsonSink using a stack of Scope entries; the bottom entry is the root
 * object the constructor opens. startObject only pushes a named scope, and nothing is written
 * until something follows it. A nested startObject writes the parent's "name":{ prefix, while a
 * value call writes "name":value and pops the scope. closeScope writes null for an object that got
 * no content. So only the top scope can be unwritten, and a parent's elementCount decides whether
 * a comma precedes the next child. finish, also run by toString, closes every remaining scope.
 */
package json;

import java.util.ArrayList;

public class JsonWriter implements ValueWriter {
    private JsonSink output = new StringBuilderSink(new StringBuilder());
    protected ArrayList<Scope> scopes = new ArrayList<Scope>();

    public JsonWriter() {
        this(new StringBuilderSink(new StringBuilder()));
    }

    public static JsonSink escape(String value, JsonSink output) {
        char ch;
        for (int i = 0; i < value.length(); i++) {
            ch = value.charAt(i);

            switch (ch)
            {
                case '"':
                    output.appendString("\\").appendString("\"");
                    break;
                case '\\':
                    output.appendString("\\").appendString("\\");
                    break;
                case '\b': // unicode backspace
                    output.appendString("\\").appendString("b");
                    break;
                case '\f': // unicode form feed
                    output.appendString("\\").appendString("f");
                    break;
                case '\n': // unicode newline
                    output.appendString("\\").appendString("n");
                    break;
                case '\r': // unicode return
                    output.appendString("\\").appendString("r");
                    break;
                case '\t': // unicode tab
                    output.appendString("\\").appendString("t");
                    break;

                default: {

                    // check for unusual symbols that must be escaped in JSON.
                    int cint = (int) ch;
                    if (cint < 0x20) {// These are control chars...
                        output.appendString(String.format("\\u%04x", cint));
                        break;
                    }

                    if (Character.isHighSurrogate(ch)) { // write whole UTF-16 sequence.
                        output.appendString(String.format("\\u%04x", cint));

                        ch = i + 1 < value.length() ? value.charAt(++i) : (char) 0xffff;

                        if (ch == 0xffff) {
                            throw new IllegalArgumentException("Surrogate suquence must consist of 2 chars");
                        }

                        output.appendString(String.format("\\u%04x", (int) ch));
                        break;
                    }

                    // ...and the other, valid symbols get printed out directly
                    output.appendChar(ch);
                }
            }
        }

        return output;
    }

    /**
     * Writes the opening of scope: a comma if parent already holds elements, then the quoted,
     * escaped name and a colon when named, then the bracket. A named scope inside an array gets an
     * extra "{" so it becomes a one-key object; closeScope or appendValue closes it later.
     */
    private void writeScopePrefix(Scope scope, Scope parent) {
        if (parent.elementCount > 0) {
            output.appendString(",");
        }

        if (scope.name != null) {
            if (parent.isArray) {
                output.appendString("{");
            }
            output.appendString("\"");
            escape(scope.name,  output);
            output.appendString("\"");
            output.appendString(":");
        }

        output.appendString(scope.isArray ? "[" : "{");
        scope.hasStarted = true;
    }

    private JsonWriter pushScope(String name, boolean isArray) {
        Scope parent = scopes.get(scopes.size() - 1);

        // The parent's prefix must reach the output before any child, which keeps only the top
        // scope unwritten. The root is marked started, so the grandparent lookup runs only for
        // scopes above it.
        if(!parent.hasStarted) {
            Scope grandparent = scopes.get(scopes.size() - 2);
            writeScopePrefix(parent, grandparent);
        }

        Scope newScope = new Scope();
        newScope.name = name;
        newScope.isArray = isArray;

        scopes.add(newScope);
        return this;
    }

    @Override
    public void writeBoolean(Boolean val, String key) {
        // A null value writes nothing, not even the key.
        if (val == null) {
            return;
        }

        startObject(key).appendValue(val ? "true" : "false", false);
    }

    @Override
    public void writeFloat(Float val, String key) {
        if (val == null) {
            return;
        }
        // Float.toString gives the text, so 1.5f writes "key":1.5 unquoted.
        startObject(key).appendValue(val.toString(), false);
    }

    @Override
    public void writeString(String val, String key) {
        if (val == null) {
            return;
        }

        writeNamedString(key, val);
    }

    /**
     * Pops the top scope and writes its closing bracket; needs a scope above the root. For
     * example, startObject("a").startObject("b").closeScope().closeScope() writes "a":{ when b is
     * pushed, "b":null on the first close and } on the second.
     */
    public JsonWriter closeScope() {

        Scope scope = scopes.get(scopes.size() - 1);
        Scope parent = scopes.get(scopes.size() - 2);

        // automatically closed scope with no data
        if (!scope.hasStarted) {
            if (!scope.isArray) {
                // appendValue pops this scope and bumps the parent's count itself, so returning
                // here avoids a second pop.
                appendValue("null", false);
                return this;
            } else {
                writeScopePrefix(scope, parent);
            }
        }

        output.appendString(scope.isArray ? "]" : "}");

        scopes.remove(scopes.size() - 1);

        if (parent.isArray && scope.name != null) {
            output.appendString("}");
        }

        parent.elementCount++;

        return this;
    }

    /**
     * Afterwards the stack is empty: a later write fails on the scope lookup, and a second finish
     * returns at once.
     */
    public void finish() {
        if(scopes.size() == 0)
            return;

        // Only the top scope can be unwritten, so closing it first is enough before writing the
        // brackets of the rest.
        if (!scopes.get(scopes.size() - 1).hasStarted) {
            closeScope();
        }

        for(int i = scopes.size() - 1; i >= 0; --i) {
            output.appendString(scopes.get(i).isArray ? "]" : "}");
            scopes.remove(i);
        }

        output.flush();
    }

    public JsonWriter startObject(String name) {
        return pushScope(name, false);
    }

    public JsonWriter writeNamedString(String name, String value) {
        return startObject(name).writeValue(value);
    }

    public JsonWriter writeNamedBoolean(String name, boolean value) {
        return startObject(name).appendValue(String.valueOf(value), false);
    }

    public JsonWriter writeValue(String value) {
        if (value == null) {
            // A null value goes out unquoted; a StringBuilderSink then appends the text null.
            return appendValue(value, false);
        } else {
            return appendValue(value, true);
        }
    }

    /**
     * Reads the top two scopes, so a scope must have been pushed above the root. In the object
     * branch the top scope is written as a single "name":value member and popped, so it never
     * opens as an object.
     */
    protected JsonWriter appendValue(String value, boolean isString) {
        Scope scope = scopes.get(scopes.size() - 1);
        Scope parent = scopes.get(scopes.size() - 2);

        if (scope.isArray) {
            if(!scope.hasStarted) {
                writeScopePrefix(scope, parent);
            } else {
                if (parent.elementCount > 0) {
                    output.appendString(",");
                }
            }

            if (isString) {
                output.appendString("\"");
                escape(value, output);
                output.appendString("\"");
            } else {
                output.appendString(value);
            }

            scope.elementCount++;

        } else {
            if (parent.elementCount > 0) {
                output.appendString(",");
            }

            if (scope.name != null) {
                if (parent.isArray) {
                    output.appendString("{");
                }
                output.appendString("\"");
                escape(scope.name, output);
                output.appendString("\"");
                output.appendString(":");
            }

            if (isString) {
                output.appendString("\"");
                escape(value, output);
                output.appendString("\"");
            } else {
                output.appendString(value);
            }

            scopes.remove(scopes.size() - 1);

            if (parent.isArray) {
                output.appendString("}");
            }
        }

        parent.elementCount++;

        return this;
    }

    @Override
    public String toString() {
        // finish ends the document before the text is read; a later call finds the stack empty and
        // returns the same text.
        finish();
        String json = output.toString();

        if(output instanceof StringBuilderSink) {
            StringBuilder b = ((StringBuilderSink)output).builder;
            b.setLength(b.length() - scopes.size());
        }

        return json;
    }

    public JsonWriter(JsonSink sink) {
        output = sink;

        // The root's "{" is written at once and the root is marked started, so no child ever
        // writes a prefix for it.
        output.appendString("{");

        Scope root = new Scope();
        root.hasStarted = true;
        scopes.add(root);
    }

    /**
     * One open object or array: name is null when unnamed, elementCount counts children written so
     * far, and hasStarted tells whether its opening is written.
     */
    private static class Scope {
        @Override
        public String toString() {
            return name + (isArray ? "[" : "{") + elementCount + (isArray ? "]" : "}");
        }
        String name;
        int elementCount;
        boolean isArray;
        boolean hasStarted;
    }
}
