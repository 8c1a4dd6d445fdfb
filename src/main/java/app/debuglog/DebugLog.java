package app.debuglog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebugLog {
    /**
     * Levels 2 to 6 match Log.VERBOSE to Log.ERROR for tag "OgscApp"; each flag is read once, when
     * the class loads.
     */
    public static final boolean verbose = Log.isLoggable("OgscApp", 2);
    public static final boolean debug = Log.isLoggable("OgscApp", 3);
    public static final boolean info = Log.isLoggable("OgscApp", 4);
    public static final boolean warn = Log.isLoggable("OgscApp", 5);
    public static final boolean error = Log.isLoggable("OgscApp", 6);

    private static File[] logFiles = new File[3];
    private static int fileIndex = 0;
    /**
     * One worker thread runs every file write in order, and only that thread changes logFiles and
     * fileIndex.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Context appContext = null;
    //ログレベル
    private static int logLevel = 3;

    static void cleanupLogFiles() {
        rotateLogFiles();
    }

    /**
     * A missing file is created. An existing directory or read-only file returns false.
     */
    private static boolean ensureWritable(File file) throws Exception {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return file.createNewFile();
        }
        return file.isFile() && file.canWrite();
    }

    /**
     * A null array gives "". Parts are concatenated with no separator.
     */
    private static String join(String[] strArr) {
        StringBuffer stringBuffer = new StringBuffer();
        if (strArr != null) {
            for (String append : strArr) {
                stringBuffer.append(append);
            }
        }
        return stringBuffer.toString();
    }

    public static void logDebug(String str, String... strArr) {
        if (debug) {
            Log.d(str, join(strArr));
        }
    }

    private static void rotateLogFiles() {
        int i = fileIndex;
        // Slots cycle 0, 1, 2, 0, so advancing from 2 gives 0.
        fileIndex = (i + 1) % 3;

        //現在と直前のログファイル以外のログファイルを削除
        File[] listFiles = new File(getContext().getExternalFilesDir(null).getPath()).listFiles();
        // A null listing skips deletion, but the index has already advanced.
        if (listFiles == null) {
            return;
        }
        // A slot that is empty or whose file is missing gives "", which matches no file name, so
        // only the new and previous slots' files survive.
        String name = (logFiles[fileIndex] == null || !logFiles[fileIndex].exists()) ? "" : logFiles[fileIndex].getName();
        String name2 = (logFiles[i] == null || !logFiles[i].exists()) ? "" : logFiles[i].getName();
        for (int i2 = 0; i2 < listFiles.length; i2++) {
            if (listFiles[i2] != null && listFiles[i2].isFile() && listFiles[i2].getName().startsWith("ogsc_debug_") && !listFiles[i2].getName().equals(name) && !listFiles[i2].getName().equals(name2)) {
                listFiles[i2].delete();
            }
        }
    }

    public static void logErrorWithThrowable(String str, Throwable th, String... strArr) {
        String join = join(strArr);
        if (error) {
            Log.e(str, join, th);
        }
        // logLevel is only set at its declaration, to 3, so error lines always go to the file
        // whatever isLoggable says.
        if (logLevel <= 6) {
            // 例外処理のログファイル書き込み
            writeErrorLog(th, str, join);
        }
    }

    public static void logError(String str, String... strArr) {
        logErrorWithThrowable(str, null, strArr);
    }

    private static Context getContext() {
        if (appContext == null) {
            appContext = null;
        }
        return appContext;
    }

    private static File getExternalLogFile(String str) throws Exception {
        Context context = getContext();
        File file = null;
        // Without mounted storage or a declared WRITE_EXTERNAL_STORAGE permission, this returns
        // null and nothing gets written. hasPermission also returns false for a null context.
        if (Environment.getExternalStorageState().equals("mounted") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", context)) {
            File externalFilesDir = context.getExternalFilesDir(null);
            file = new File(externalFilesDir, str);
        }
        return file;
    }

    public static String buildTag(Class<?> cls) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<");
        // Only package-name characters from index 37 on are kept. Shorter names give "<> Name ".
        if (37 <= cls.getPackage().getName().length()) {
            stringBuffer.append(cls.getPackage().getName().substring(37));
        }
        stringBuffer.append("> ").append(cls.getSimpleName()).append(" ");
        return stringBuffer.toString();
    }

    private static FileOutputStream openOutputStream(File file, boolean z) throws Exception {
        if (ensureWritable(file)) {
            return new FileOutputStream(file, z);
        }
        return null;
    }

    private static String[] getRequestedPermissions(Context context) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // 4096 is PackageManager.GET_PERMISSIONS, which fills requestedPermissions.
            packageInfo = packageManager.getPackageInfo(packageName, 4096);
        } catch (PackageManager.NameNotFoundException unused) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            return packageInfo.requestedPermissions;
        }
        return null;
    }

    /**
     * The trailing space separates the timestamp from the level tag, for example "[OGSC]MM-dd
     * HH:mm:ss.SSS [ERR] [main] msg".
     */
    private static String getTimestamp() {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    private static String getThreadTag() {
        String name = Thread.currentThread().getName();
        if (name == null) {
            name = "";
        }
        return " [" + name + "] ";
    }

    private static boolean hasPermission(String str, Context context) {
        String[] requestedPermissions;
        if (str == null || context == null || (requestedPermissions = getRequestedPermissions(context)) == null) {
            return false;
        }
        for (String equals : requestedPermissions) {
            if (equals.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The limit counts the current file plus the pending line, and reaching 16384 bytes also
     * counts as exceeding. For example, 16000 + 384 returns true.
     */
    private static boolean exceedsSizeLimit(File file, String str) {
        long j;
        if (file != null) {
            j = file.length();
        } else {
            j = 0;
        }
        try {
            j += (long) str.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException unused) {
        }
        if (16384 > j) {
            return false;
        }
        return true;
    }

    private static void writeErrorLog(Throwable th, String... strArr) {
        writeLogAsync("[ERR]", join(strArr), th);
    }

    /**
     * ログの非同期書き込み
     */
    private static void writeLogAsync(final String str, final String str2, final Throwable th) {
        // The thread name is taken here on the calling thread, because run() executes on the
        // executor's own thread.
        final String str3 = str + getThreadTag();
        executor.submit(new Runnable() {
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("[OGSC]");
                stringBuffer.append(DebugLog.getTimestamp());
                stringBuffer.append(str3);
                if (str2 != null) {
                    stringBuffer.append(str2);
                }
                if (th != null) {
                    stringBuffer.append(th.getMessage());
                }
                stringBuffer.append("\n");
                String stringBuffer2 = stringBuffer.toString();
                PrintWriter printWriter = null;
                try {
                    // Rotation happens before a file is chosen, so the line that would pass the
                    // limit goes into the next slot.
                    if (DebugLog.logFiles[DebugLog.fileIndex] != null && DebugLog.exceedsSizeLimit(DebugLog.logFiles[DebugLog.fileIndex], stringBuffer2)) {
                        DebugLog.cleanupLogFiles();
                    }
                    if (DebugLog.logFiles[DebugLog.fileIndex] == null) {
                        String format = String.format(Locale.US, "ogsc_debug_%d.log", Long.valueOf(DateUtil.getCurrentTimestamp()));
                        DebugLog.logFiles[DebugLog.fileIndex] = DebugLog.getExternalLogFile(format);
                    }
                    // Opened in append mode. A null stream means there is no usable file, and the
                    // line is dropped without an error.
                    FileOutputStream openOutputStream = DebugLog.openOutputStream(DebugLog.logFiles[DebugLog.fileIndex], true);
                    if (openOutputStream != null) {
                        printWriter = new PrintWriter(new OutputStreamWriter(openOutputStream, "UTF-8"));
                        printWriter.append(stringBuffer2);
                    }
                } catch (Exception e2) {
                    // Failures are only printed, so logging never throws to the caller.
                    e2.printStackTrace();
                } finally {
                    if (printWriter != null) {
                        printWriter.close();
                    }
                }
            }
        });
    }

    public static void logVerbose(String str, String... strArr) {
        if (verbose) {
            Log.v(str, join(strArr));
        }
    }
}
