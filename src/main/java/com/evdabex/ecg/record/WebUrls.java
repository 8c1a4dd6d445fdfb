/*
 * Builds a web address by appending the given path, unchanged, to a fixed base.
 */
package com.evdabex.ecg.record;

public class WebUrls {
    public static String buildUrl(String url) {
        StringBuilder sb = new StringBuilder();

        sb.append("https://www.vendor.example/");

        sb.append(url);
        return sb.toString();
    }
}
