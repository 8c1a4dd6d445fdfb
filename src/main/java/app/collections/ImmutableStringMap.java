/*
 * Wraps a string-to-string map so it can be compared, hashed and printed by its contents, and
 * creates it through a one-shot Builder. The Builder owns a HashMap. build() passes it to the
 * private constructor inside an unmodifiable view and then drops its own reference. equals,
 * hashCode and toString all delegate to the wrapped map.
 */
package app.collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImmutableStringMap {

    // ////////////////////////////////////////////////////////////////////////////////////
    // constants
    // ////////////////////////////////////////////////////////////////////////////////////

    public static final ImmutableStringMap EMPTY = builder().build();

    // ////////////////////////////////////////////////////////////////////////////////////
    // static methods
    // ////////////////////////////////////////////////////////////////////////////////////

    public static Builder builder() {
        return new Builder();
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // member
    // ////////////////////////////////////////////////////////////////////////////////////

    private final Map<String, String> map;

    // ////////////////////////////////////////////////////////////////////////////////////
    // life cycle
    // ////////////////////////////////////////////////////////////////////////////////////

    private ImmutableStringMap(Map<String, String> map) {
        this.map = map;
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // public methods
    // ////////////////////////////////////////////////////////////////////////////////////

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * Two instances are equal when their maps hold the same key-value pairs; the instanceof test
     * also rejects null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImmutableStringMap)) {
            return false;
        }
        ImmutableStringMap other = (ImmutableStringMap) obj;
        return this.map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // static classes
    // ////////////////////////////////////////////////////////////////////////////////////

    public static final class Builder {
        private HashMap<String, String> entries;

        public Builder() {
            this.entries = new HashMap<>();
        }

        /**
         * The entries field is nulled after the first call, so a second call finds null and throws
         * IllegalStateException rather than handing the same backing map to a second instance.
         */
        public ImmutableStringMap build() {
            if (this.entries == null) {
                throw new IllegalStateException("cannot call build() twice");
            }
            ImmutableStringMap map = new ImmutableStringMap(Collections.unmodifiableMap(this.entries));
            // Dropping the reference means nothing done later through this Builder can reach the
            // map that the new instance wraps.
            this.entries = null;
            return map;
        }
    }
}
