package common;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Set;

/**
 * Picks settings out of a Bundle.
 */
public final class BundleFilter {

    private BundleFilter() { }

    /**
     * A new Bundle with only the entries of source whose key is in keys; empty for a null source.
     */
    public static Bundle filter(Bundle source, Set<String> keys) {
        if (source == null) return new Bundle();
        Bundle result = new Bundle(source);
        for (String key : new ArrayList<>(source.keySet())) {
            if (!keys.contains(key)) result.remove(key);
        }
        return result;
    }
}
