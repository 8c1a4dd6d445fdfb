/*
 * Loads an INI-style settings file into a Bundle of Bundles, one per section. readSettingsFolder
 * asks findSysFile for a file in the given folder whose name contains ".sys", then reads it as
 * Shift_JIS text line by line. It skips lines starting with ';', opens a new section Bundle at
 * each bracketed header and stores key=value pairs as strings in the current section. A missing
 * folder, a missing file or a read error is logged, and the caller gets whatever was read so far,
 * possibly an empty Bundle.
 */
package app.settings;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.AppLogger;
import ble.ieee.DebugLog;

public final class IniBundleLoader {
    /**
     * Matches a line that starts with '[' and captures up to the last ']' on it, so "[net]" names
     * section "net" and any text after the closing bracket is ignored.
     */
    private static final Pattern SECTION_PATTERN = Pattern.compile("^\\[(.+)\\]");
    /**
     * Both groups are greedy and need at least one character, so "a=b=c" gives key "a=b" and value
     * "c". Nothing is trimmed, so "k = v" gives "k " and " v", and a line with an empty side such
     * as "k=" does not match.
     */
    private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("(.+)=(.+)");
    private static final String TAG = JsonSettingsLoader.class.getSimpleName();

    /**
     * Returns path + "/" + the name of the first regular file whose name contains ".sys" anywhere,
     * or null when the folder cannot be listed or holds no such file. listFiles gives no order
     * guarantee, so when several files match, which one is chosen is not fixed.
     */
    private static String findSysFile(String path) {
        DebugLog.LogKind logKind = DebugLog.LogKind.START;

        String filename = null;
        // ファイル一覧を取得
        File[] dir = new File(path).listFiles();
        if(dir != null){
            for(File file : dir) {
                // ファイルの場合
                if(file.isFile()) {
                    // ファイル名に".sys"を含む
                    if(file.getName().contains(".sys")) {
                        // ファイル名を取得
                        filename = file.getName();
                        logKind = DebugLog.LogKind.START;
                        break;
                    }
                }
            }
        }

        String ret = null;
        // ファイルが存在した場合
        if(filename != null ){
            StringBuilder sb = new StringBuilder();
            sb.append(path).append("/").append(filename);
            ret = sb.toString();
        }

        logKind = DebugLog.LogKind.START;
        return ret;
    }

    public static Bundle readSettingsFolder(String path){
        DebugLog.LogKind logKind = DebugLog.LogKind.START;

        Bundle ret = new Bundle();
        if( path == null || path.isEmpty()){
            AppLogger.i(TAG, DebugLog.LogKind.MESSAGE, "folderPath is none." );
            return ret;
        }

        // ini fileの読みだし
        String fn = findSysFile(path);
        if(fn == null || fn.isEmpty()){
            AppLogger.i(TAG, DebugLog.LogKind.MESSAGE, "filePath is none." );
            return ret;
        }

        BufferedReader fr = null;
        try{
            // Pairs that appear before the first section header go into this placeholder Bundle,
            // which is never added to ret, so they are dropped.
            Bundle curBundle = new Bundle();
            // The file is decoded as SJIS, and the reader is closed in the finally block on every
            // path.
            fr = new BufferedReader(new InputStreamReader(new FileInputStream(fn), "SJIS") );

            String s;
            while( (s = fr.readLine()) != null) {
                String section_name;
                if (s.startsWith(";")) {
                    // ";"で始まる行はコメント
                    ;
                } else {
                    Matcher m = SECTION_PATTERN.matcher(s);
                    if (m.find()) {
                        section_name = m.group(1);
                        // Each header starts a fresh Bundle for the pairs that follow it. A
                        // repeated section name replaces the earlier section's Bundle in ret
                        // rather than merging with it.
                        curBundle = new Bundle();
                        ret.putBundle(section_name, curBundle);
                    } else {
                        Matcher m2 = KEY_VALUE_PATTERN.matcher(s);
                        if (m2.find()) {
                            // A repeated key within a section overwrites the earlier value. Lines
                            // matching neither pattern, blank ones included, are skipped.
                            curBundle.putString(m2.group(1), m2.group(2));
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Errors are only logged, and ret still holds the sections read before the failure.
            AppLogger.i(TAG,DebugLog.LogKind.MESSAGE, "FileNotFoundException:", e.getMessage());
        } catch(IOException e) {
            AppLogger.i(TAG,DebugLog.LogKind.MESSAGE, "IOException:", e.getMessage());
        } finally {
            if (fr != null) try {
                fr.close();;
            } catch(IOException e){
                AppLogger.i(TAG,DebugLog.LogKind.MESSAGE, "close:", e.getMessage());
            }
        }

        logKind = DebugLog.LogKind.START;
        return ret;
    }
}
