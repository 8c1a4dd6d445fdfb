/*
 * Sends messages to Android logcat and also appends error messages to rotating files in the app's
 * external files directory. Error lines are queued on a single-thread executor. That thread builds
 * each line and moves to the next of three file slots when the current file would reach the size
 * limit. It creates a stamp-named file when a slot is empty, then appends the line. Rotation
 * deletes ogsc_debug_ files except those held by the current and previous slots.
 */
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
     * Each flag is fixed at class load from the level set for this tag, so later level changes are
     * not picked up.
     */
    public static final boolean verbose = Log.isLoggable("OgscApp", Log.VERBOSE);
    public static final boolean debug = Log.isLoggable("OgscApp", Log.DEBUG);
    public static final boolean info = Log.isLoggable("OgscApp", Log.INFO);
    public static final boolean warn = Log.isLoggable("OgscApp", Log.WARN);
    public static final boolean error = Log.isLoggable("OgscApp", Log.ERROR);

    /**
     * Ring of three file slots indexed by fileIndex. Both are changed inside executor tasks, which
     * run one at a time in submission order.
     */
    private static File[] logFiles = new File[3];
    private static int fileIndex = 0;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Context appContext = null;
    //ログレベル
    private static int logLevel = Log.DEBUG;

    static void cleanupLogFiles() {
        rotateLogFiles();
    }

    private static boolean ensureWritable(File file) throws Exception {
        if (file == null) {
            return false;
        }
        // A missing file is created here, so the result is whether creation succeeded. An existing
        // path must be a regular, writable file.
        if (!file.exists()) {
            return file.createNewFile();
        }
        return file.isFile() && file.canWrite();
    }

    private static String join(String[] parts) {
        StringBuffer stringBuffer = new StringBuffer();
        if (parts != null) {
            // Null elements append as the text null, and a null array gives an empty string.
            for (String part : parts) {
                stringBuffer.append(part);
            }
        }
        return stringBuffer.toString();
    }

    public static void logDebug(String tag, String... messages) {
        if (debug) {
            Log.d(tag, join(messages));
        }
    }

    private static void rotateLogFiles() {
        int previousIndex = fileIndex;
        // Slots advance 0 to 1, 1 to 2, then 2 back to 0. The index moves even if the directory
        // listing below returns null.
        fileIndex = (previousIndex + 1) % 3;

        //現在と直前のログファイル以外のログファイルを削除
        File[] listFiles = new File(getContext().getExternalFilesDir(null).getPath()).listFiles();
        if (listFiles == null) {
            return;
        }
        // A slot that is empty or whose file no longer exists yields an empty name, which no
        // listed file matches.
        String currentName = (logFiles[fileIndex] == null || !logFiles[fileIndex].exists()) ? "" : logFiles[fileIndex].getName();
        String previousName = (logFiles[previousIndex] == null || !logFiles[previousIndex].exists()) ? "" : logFiles[previousIndex].getName();
        for (int i = 0; i < listFiles.length; i++) {
            // Only regular files with the log prefix are deleted, and other files in the directory
            // are left alone.
            if (listFiles[i] != null && listFiles[i].isFile() && listFiles[i].getName().startsWith("ogsc_debug_") && !listFiles[i].getName().equals(currentName) && !listFiles[i].getName().equals(previousName)) {
                listFiles[i].delete();
            }
        }
    }

    public static void logErrorWithThrowable(String tag, Throwable throwable, String... messages) {
        String message = join(messages);
        if (error) {
            Log.e(tag, message, throwable);
        }
        // File writing follows logLevel, not the error flag, so it can happen while logcat output
        // is suppressed.
        if (logLevel <= Log.ERROR) {
            // 例外処理のログファイル書き込み
            writeErrorLog(throwable, tag, message);
        }
    }

    public static void logError(String tag, String... messages) {
        logErrorWithThrowable(tag, null, messages);
    }

    private static Context getContext() {
        if (appContext == null) {
            appContext = null;
        }
        return appContext;
    }

    private static File getExternalLogFile(String fileName) throws Exception {
        Context context = getContext();
        File file = null;
        // hasPermission checks only the manifest's requested list, not whether the permission was
        // granted. A null result leaves the slot empty, so the next write tries again.
        if (Environment.getExternalStorageState().equals("mounted") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", context)) {
            File externalFilesDir = context.getExternalFilesDir(null);
            file = new File(externalFilesDir, fileName);
        }
        return file;
    }

    public static String buildTag(Class<?> cls) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<");
        // Only package names of at least 37 characters add their tail. For DateUtil in
        // app.debuglog the tag is "<> DateUtil ".
        if (37 <= cls.getPackage().getName().length()) {
            stringBuffer.append(cls.getPackage().getName().substring(37));
        }
        stringBuffer.append("> ").append(cls.getSimpleName()).append(" ");
        return stringBuffer.toString();
    }

    private static FileOutputStream openOutputStream(File file, boolean append) throws Exception {
        if (ensureWritable(file)) {
            return new FileOutputStream(file, append);
        }
        return null;
    }

    private static String[] getRequestedPermissions(Context context) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // GET_PERMISSIONS fills requestedPermissions.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException unused) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            // requestedPermissions is itself null when the manifest declares none, and
            // hasPermission treats that as not requested.
            return packageInfo.requestedPermissions;
        }
        return null;
    }

    private static String getTimestamp() {
        // The trailing space separates the time from the level prefix that follows.
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    private static String getThreadTag() {
        String name = Thread.currentThread().getName();
        if (name == null) {
            name = "";
        }
        return " [" + name + "] ";
    }

    private static boolean hasPermission(String permission, Context context) {
        String[] requestedPermissions;
        if (permission == null || context == null || (requestedPermissions = getRequestedPermissions(context)) == null) {
            return false;
        }
        for (String requested : requestedPermissions) {
            if (requested.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean exceedsSizeLimit(File file, String line) {
        long size;
        if (file != null) {
            size = file.length();
        } else {
            size = 0;
        }
        try {
            size += line.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException unused) {
        }
        // Size counts the file length plus the line's UTF-8 bytes. A 16300-byte file and an
        // 84-byte line give 16384, which triggers rotation.
        if (16384 > size) {
            return false;
        }
        return true;
    }

    private static void writeErrorLog(Throwable throwable, String... messages) {
        // The tag arrives as the first element, so the text is the tag followed directly by the
        // message.
        writeLogAsync("[ERR]", join(messages), throwable);
    }

    /**
     * ログの非同期書き込み
     */
    private static void writeLogAsync(final String level, final String message, final Throwable throwable) {
        // The thread name is read here on the caller's thread; inside run it would be the
        // executor's.
        final String prefix = level + getThreadTag();
        executor.submit(new Runnable() {
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("[OGSC]");
                stringBuffer.append(DebugLog.getTimestamp());
                stringBuffer.append(prefix);
                if (message != null) {
                    stringBuffer.append(message);
                }
                if (throwable != null) {
                    // The throwable's message follows with no separator, and a null message
                    // appends the text null.
                    stringBuffer.append(throwable.getMessage());
                }
                stringBuffer.append("\n");
                String line = stringBuffer.toString();
                PrintWriter printWriter = null;
                try {
                    if (DebugLog.logFiles[DebugLog.fileIndex] != null && DebugLog.exceedsSizeLimit(DebugLog.logFiles[DebugLog.fileIndex], line)) {
                        // Rotation runs before the slot check below, so this line goes to the next
                        // slot instead of the full file.
                        DebugLog.cleanupLogFiles();
                    }
                    // Slots are never cleared, so after the ring wraps the old File object is
                    // reused. If rotation deleted that file, ensureWritable recreates it under the
                    // same name.
                    if (DebugLog.logFiles[DebugLog.fileIndex] == null) {
                        String fileName = String.format(Locale.US, "ogsc_debug_%d.log", DateUtil.getCurrentTimestamp());
                        DebugLog.logFiles[DebugLog.fileIndex] = DebugLog.getExternalLogFile(fileName);
                    }
                    // The line is dropped when the file cannot be made writable, which includes a
                    // null slot.
                    FileOutputStream openOutputStream = DebugLog.openOutputStream(DebugLog.logFiles[DebugLog.fileIndex], true);
                    if (openOutputStream != null) {
                        printWriter = new PrintWriter(new OutputStreamWriter(openOutputStream, "UTF-8"));
                        printWriter.append(line);
                    }
                } catch (Exception e) {
                    // Failures are only printed, so the task ends normally and later queued writes
                    // still run.
                    e.printStackTrace();
                } finally {
                    if (printWriter != null) {
                        // Closing flushes the writer and closes the underlying stream.
                        printWriter.close();
                    }
                }
            }
        });
    }

    public static void logVerbose(String tag, String... messages) {
        // Verbose messages go only to logcat, never to the file.
        if (verbose) {
            Log.v(tag, join(messages));
        }
    }
}
