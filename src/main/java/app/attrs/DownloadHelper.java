/*
 * Writes Base64 text or raw bytes to a file in either the app cache directory or the shared
 * Downloads directory, and returns the written path, or null if the directory or the write fails.
 * Callers use the shared instance; each path is the directory joined to the given file name.
 */
package app.attrs;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.evdabex.telekardia.AppointmentManager;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadHelper {
  public static DownloadHelper instance = new DownloadHelper();

  private DownloadHelper() {
  }

  public String getCacheFilePath(String fileName) {
    Context context = AppointmentManager.getInstance().getContext();
    String filePath = context.getCacheDir().getAbsolutePath();
    File file = new File(filePath);
    // mkdir creates only the last directory level; if that fails, the caller receives null instead
    // of a path.
    if (!file.exists() && !file.mkdir()) {
      return null;
    }
    return filePath + "/" + fileName;
  }

  public String getDownloadFilePath(String fileName) {
    String downloadPath =
        Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
    File file = new File(downloadPath);
    if (!file.exists() && !file.mkdir()) {
      return null;
    }
    return downloadPath + "/" + fileName;
  }

  public String saveBase64File(String encodedBytes, String fileName, boolean isCached) {
    byte[] fileBytes = Base64.decode(encodedBytes, Base64.DEFAULT);
    return saveBytes(fileBytes, fileName, isCached);
  }

  public String saveBytes(byte[] bytes, String fileName, boolean isCached) {
    String res = null;
    String filePath = isCached ? getCacheFilePath(fileName) : getDownloadFilePath(fileName);
    // A null path makes the stream constructor throw; that is caught below, so the method returns
    // null instead of throwing.
    try {
      // Opened with append set to false, so an existing file of the same name is overwritten.
      try (FileOutputStream outputStream = new FileOutputStream(filePath, false)) {
        outputStream.write(bytes);
        outputStream.flush();
      }
      res = filePath;
    } catch (Exception exception) {
      Timber.tag("DOWNLOAD_REPORT").e(exception);
    }
    return res;
  }
}
