/*
 * Builds every server address the app uses from one choice of web host: the "app_server"
 * preference, else the "app_server" system property, else a fixed production host or, with beta
 * features on, the staging host. The API v1 and v2 builders add a scheme and path to that host.
 * The rhythm service addresses are picked by matching the API v1 authority against production,
 * staging and QA host names. setWebappUrl and updateServerPref change the stored host and
 * reinstall WebAppService at the new API v1 address.
 */
package com.evdabex.sync;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.aliveecg.UserProfile;

import app.webapp.WebAppService;
import logging.Logger2;

import java.net.URI;
import java.net.URISyntaxException;

public class ServerUrls {

    public static String userAgent(String appName) {
        // Square brackets are stripped from the app name, so "Alive [beta]" becomes "Alive beta",
        // before the release, package id and device model are filled in.
        return String.format("%s %s (Android %s, appId:%s, device:%s)",
                appName.replace("[", "").replace("]", ""),
                "",
                Build.VERSION.RELEASE,
                "com.evdabex.aliveecg",
                Build.MODEL);
    }

    public static String getBaseUrl() {
        // A stored host is returned exactly as it was saved, without adding a scheme, unlike the
        // API builders.
        String host = getStoredServer();
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        StringBuilder res = new StringBuilder();
        res.append("https").append("://");
        if (LoggingConfig.betaFeaturesEnabled) {
            res.append(getStagingHost());
        } else {
            res.append("web.heartmonitor.example");
        }
        return res.toString();
    }

    /**
     * A URL on the system-property server maps to that server itself. Otherwise the authority
     * picks the rhythm host, checking production first and then staging. Any other authority, a
     * custom stored host included, lands on a QA service.
     */
    public static String getKardiaBaseUrl() {
        StringBuilder url = getApiV1Builder();
        String host = hostServer(url.toString());
        if (host != null) {
            return host;
        }
        Uri uri = Uri.parse(url.toString());
        String baseUrl;
        String auth = uri.getAuthority();
        if (isProductionUrl(auth)) {
            if (auth.contains("europe.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-live.heartmonitor.example";
            } else {
                baseUrl = "https://na-rhythm-live.heartmonitor.example";
            }
        } else if (isStagingUrl(auth)) {
            if (auth.contains("europe-heartmonitor-test.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-test.heartmonitor.example";
            } else {
                baseUrl = "https://na-rhythm-test.heartmonitor.example";
            }
        } else if (auth.contains("europe-heartmonitor-qa.heartmonitor.example")) {
            baseUrl = "https://europe-rhythm-service-qa.heartmonitor.example";
        } else {
            baseUrl = "https://na-rhythm-service-qa.heartmonitor.example";
        }
        return baseUrl;
    }

    public static StringBuilder getApiV2Builder() {
        StringBuilder res = new StringBuilder();
        String host = getStoredServer();
        if (!TextUtils.isEmpty(host)) {
            if (!host.startsWith("http")) {
                res.append("https://");
            }
            res.append(host).append("/api/v2/");
        } else {
            res.append("https").append("://");
            if (LoggingConfig.betaFeaturesEnabled) {
                res.append(getStagingHost());
            } else {
                res.append("web.heartmonitor.example");
            }
            res.append("/api/v2/");
        }
        return res;
    }

    public static String getApiV2Url() {
        return getApiV2Builder().toString();
    }

    /**
     * Follows the same rules as getApiV2Builder but with /api/v1/. Each call returns a fresh
     * builder, so callers can append to it freely; the no-argument Kardia getters and the
     * server-type checks all start from this address.
     */
    public static StringBuilder getApiV1Builder() {
        StringBuilder res = new StringBuilder();
        String host = getStoredServer();
        if (!TextUtils.isEmpty(host)) {
            if (!host.startsWith("http")) {
                res.append("https://");
            }
            res.append(host).append("/api/v1/");
        } else {
            res.append("https").append("://");
            if (LoggingConfig.betaFeaturesEnabled) {
                res.append(getStagingHost());
            } else {
                res.append("web.heartmonitor.example");
            }
            res.append("/api/v1/");
        }
        return res;
    }

    public static String getApiV1Url() {
        return getApiV1Builder().toString();
    }


    /**
     * Derives the v2 rhythm address from the current API v1 URL.
     */
    public static String getKardiaV2Url() {
        StringBuilder url = getApiV1Builder();
        return getKardiaV2Url(url.toString());
    }

    /**
     * Uses the same host mapping as getKardiaBaseUrl with /i/v2 appended, including after the
     * system-property server.
     */
    public static String getKardiaV2Url(String url) {
        String host = hostServer(url);
        if (host != null) {
            return host + "/i/v2";
        }
        String baseUrl;
        Uri uri = Uri.parse(url);
        String auth = uri.getAuthority();
        if (isProductionUrl(auth)) {
            if (auth.contains("europe.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-live.heartmonitor.example/i/v2";
            } else {
                baseUrl = "https://na-rhythm-live.heartmonitor.example/i/v2";
            }
        } else if (isStagingUrl(auth)) {
            if (auth.contains("europe-heartmonitor-test.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-test.heartmonitor.example/i/v2";
            } else {
                baseUrl = "https://na-rhythm-test.heartmonitor.example/i/v2";
            }
        } else if (auth.contains("europe-heartmonitor-qa.heartmonitor.example")) {
            baseUrl = "https://europe-rhythm-service-qa.heartmonitor.example/i/v2";
        } else {
            baseUrl = "https://na-rhythm-service-qa.heartmonitor.example/i/v2";
        }
        return baseUrl;
    }


    public static String getKardiaV3Url() {
        StringBuilder url = getApiV1Builder();
        return getKardiaV3Url(url.toString());
    }

    /**
     * Uses the same mapping again, with /i/v3 appended.
     */
    public static String getKardiaV3Url(String url) {
        String host = hostServer(url);
        if (host != null) {
            return host + "/i/v3";
        }
        String baseUrl;
        Uri uri = Uri.parse(url);
        String auth = uri.getAuthority();
        if (isProductionUrl(auth)) {
            if (auth.contains("europe.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-live.heartmonitor.example/i/v3";
            } else {
                baseUrl = "https://na-rhythm-live.heartmonitor.example/i/v3";
            }
        } else if (isStagingUrl(auth)) {
            if (auth.contains("europe-heartmonitor-test.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-test.heartmonitor.example/i/v3";
            } else {
                baseUrl = "https://na-rhythm-test.heartmonitor.example/i/v3";
            }
        } else if (auth.contains("europe-heartmonitor-qa.heartmonitor.example")) {
            baseUrl = "https://europe-rhythm-service-qa.heartmonitor.example/i/v3";
        } else {
            baseUrl = "https://na-rhythm-service-qa.heartmonitor.example/i/v3";
        }
        return baseUrl;
    }

    public static String getKardiaV1Url() {
        StringBuilder url = getApiV1Builder();
        return getKardiaV1Url(url.toString());
    }

    /**
     * Uses the same mapping with /i/v1 appended; getOverreadUrl builds on this.
     */
    public static String getKardiaV1Url(String url) {
        String host = hostServer(url);
        if (host != null) {
            return host + "/i/v1";
        }
        String baseUrl;
        Uri uri = Uri.parse(url);
        String auth = uri.getAuthority();

        if (isProductionUrl(auth)) {
            if (auth.contains("europe.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-live.heartmonitor.example/i/v1";
            } else {
                baseUrl = "https://na-rhythm-live.heartmonitor.example/i/v1";
            }
        } else if (isStagingUrl(auth)) {
            if (auth.contains("europe-heartmonitor-test.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-test.heartmonitor.example/i/v1";
            } else {
                baseUrl = "https://na-rhythm-test.heartmonitor.example/i/v1";
            }
        } else if (auth.contains("europe-heartmonitor-qa.heartmonitor.example")) {
            baseUrl = "https://europe-rhythm-service-qa.heartmonitor.example/i/v1";
        } else {
            baseUrl = "https://na-rhythm-service-qa.heartmonitor.example/i/v1";
        }
        return baseUrl;
    }


    public static String getOverreadOrdersUrl() {
        StringBuilder builder = getApiV1Builder();
        // No slash is needed before the segment because the v1 builder already ends in /api/v1/.
        builder.append("overread_orders");
        return builder.toString();
    }

    /**
     * The signed-in user's resource under API v1, without a trailing slash.
     */
    public static String getUserApiUrl() {
        StringBuilder builder = getApiV1Builder();
        builder.append("users/").append(UserProfile.load().publicId);
        return builder.toString();
    }

    public static String getRecordingsUrl() {
        StringBuilder builder = getApiV1Builder();
        builder.append("recordings");
        return builder.toString();
    }

    private static void updateServerPref(final String host) {
        Logger2.debug("updateServerPref(): Saving %s", host);
        if (!TextUtils.isEmpty(host)) {
            // commit saves before returning, and getApiV1Url below then builds from the new value.
            AppPreferencesActivity.getDefaultPrefs().edit()
                    .putString("app_server", host).commit();
        } else {
            // An empty host is saved as null, so getStoredServer falls back to the system property
            // and then to the built-in defaults.
            AppPreferencesActivity.getDefaultPrefs().edit()
                    .putString("app_server", null).commit();
        }
        String baseUrl = getApiV1Url();

        Logger2.debug("updateServerPref(): Changing Base URL to %s", baseUrl);
        // Every change, a reset included, reinstalls the web services at the resulting API v1
        // address.
        WebAppService.getInstance().reinstallWebServices(baseUrl);
    }

    /**
     * The server that the user chose or a sign-in redirect stored, else the one that the host
     * running the app names in its "app_server" system property (none on a device).
     */
    private static String getStoredServer() {
        String stored = AppPreferencesActivity.getDefaultPrefs().getString("app_server", null);
        return TextUtils.isEmpty(stored) ? System.getProperty("app_server") : stored;
    }

    /** The host's own server (its "app_server" system property) when the url is on it, else null. */
    private static String hostServer(String url) {
        String server = System.getProperty("app_server");
        // A prefix match: the url must begin with the exact property value, scheme included.
        return server != null && url.startsWith(server) ? server : null;
    }

    public static String getStagingHost() {
        return "na-heartmonitor-test.heartmonitor.example";
    }


    /**
     * Maps any given url rather than the current API address; a url on the system-property server
     * returns that server unchanged.
     */
    public static String getKardiaServerUrl(String url) {
        String host = hostServer(url);
        if (host != null) {
            return host;
        }
        String baseUrl;
        Uri uri = Uri.parse(url);
        String auth = uri.getAuthority();

        if (isProductionUrl(auth)) {
            if (auth.contains("europe.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-live.heartmonitor.example";
            } else {
                baseUrl = "https://na-rhythm-live.heartmonitor.example";
            }
        } else if (isStagingUrl(auth)) {
            if (auth.contains("europe-heartmonitor-test.heartmonitor.example")) {
                baseUrl = "https://europe-rhythm-test.heartmonitor.example";
            } else {
                baseUrl = "https://na-rhythm-test.heartmonitor.example";
            }
        } else if (auth.contains("europe-heartmonitor-qa.heartmonitor.example")) {
            baseUrl = "https://europe-rhythm-service-qa.heartmonitor.example/i/v1";
        } else {
            baseUrl = "https://na-rhythm-service-qa.heartmonitor.example/i/v1";
        }
        return baseUrl;
    }


    public static String getOverreadUrl() {
        StringBuilder url = new StringBuilder(ServerUrls.getKardiaV1Url());
        url.append("/stethio/overread");
        return url.toString();
    }

    public static boolean isDevServer() {
        StringBuilder url = getApiV1Builder();
        return isDevUrl(url.toString());
    }

    /**
     * These are substring checks, so a match anywhere in the url counts, path and query included.
     */
    public static boolean isDevUrl(String url) {
        return url.contains("na-heartmonitor-qa.heartmonitor.example")
                || url.contains("europe-heartmonitor-qa.heartmonitor.example");
    }

    public static boolean isProductionServer() {
        StringBuilder url = getApiV1Builder();
        return isProductionUrl(url.toString());
    }

    public static boolean isProductionUrl(String url) {
        // Checked before staging in the Kardia mappings; for example,
        // na-heartmonitor-test.heartmonitor.example contains neither production name, so it
        // reaches the staging branch.
        return url.contains("web.heartmonitor.example") || url.contains("europe.heartmonitor.example");
    }

    public static boolean isStagingServer() {
        StringBuilder url = getApiV1Builder();
        return isStagingUrl(url.toString());
    }

    public static boolean isStagingUrl(String url) {
        return url.contains("na-heartmonitor-test.heartmonitor.example")
                || url.contains("europe-heartmonitor-test.heartmonitor.example");
    }


    public static void setWebappUrl(String url) {
        // A null url resets the stored host.
        if (url == null) {
            updateServerPref(null);
        } else {
            try {
                URI uri = new URI(url);
                if (!getBaseUrl().equalsIgnoreCase(uri.getAuthority()) &&
                        (LoggingConfig.betaFeaturesEnabled
                                || "web.heartmonitor.example".equalsIgnoreCase(uri.getAuthority()) ||
                                "europe.heartmonitor.example".equalsIgnoreCase(uri.getAuthority()))) {
                    Logger2.debug("setHumWebappUrl: Updating server pref: %s", uri.getAuthority());
                    updateServerPref(uri.getAuthority());
                }
            } catch (URISyntaxException e) {
                // A malformed url is logged and leaves the stored host unchanged.
                Logger2.error(e, "Exception while trying to set redirect URL ");
            }
        }
    }
}
