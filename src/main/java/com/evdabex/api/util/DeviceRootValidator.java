/*
 * Reports whether the device shows signs of root access by combining independent checks: build
 * tags, known superuser APK files, a su binary found by running which, and su or busybox binaries
 * in a fixed list of directories. Any one positive check makes the device count as rooted.
 */
package com.evdabex.api.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import kotlin.text.StringsKt;

public final class DeviceRootValidator {

    /**
     * Each entry ends in a slash so that appending a file name gives a full path, e.g.
     * "/system/xbin/" + "su" gives /system/xbin/su.
     */
    private final String[] binDirectories = new String[]{
        "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
        "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/", "/su/bin/", "/system/bin/.ext/",
        "/system/usr/we-need-root/", "/cache/", "/data/", "/dev/"
    };

    private final String[] superuserApkPaths = new String[]{
        "/system/app/Superuser.apk", "/system/priv-app/Superuser.apk"
    };

    private boolean existsInBinDirectories(String fileName) {
        for (String directory : binDirectories) {
            if (new File(directory + fileName).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSuperuserApk() {
        for (String apkPath : superuserApkPaths) {
            if (new File(apkPath).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && StringsKt.contains(buildTags, "test-keys", false);
    }

    private boolean isSuOnPath() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any line of output counts as found; a missing which binary or any other failure
            // falls into the catch and reports not found.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public boolean isDeviceRooted() {
        // Because of short-circuit order, the process is only spawned when the cheaper property
        // and file checks are negative.
        return hasTestKeys() ||
               hasSuperuserApk() ||
               isSuOnPath() ||
               existsInBinDirectories("su") ||
               existsInBinDirectories("busybox");
    }
}
