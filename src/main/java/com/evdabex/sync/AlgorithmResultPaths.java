/*
 * Builds keys of the form algorithm_results[id][name], with no escaping; for example, id 42 and
 * name qt give algorithm_results[42][qt].
 */
package com.evdabex.sync;

/**
 * Utilities for building algorithm result container paths.
 */

public final class AlgorithmResultPaths {

    public static String algorithmResultKey(String id, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append("algorithm_results");
        sb.append("[").append(id).append("]");
        sb.append("[").append(name).append("]");
        return sb.toString();
    }
}
