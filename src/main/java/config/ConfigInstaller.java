package config;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.connectivity.DeviceConnector;

/**
 * Installs the monitor library's configuration files: the batch download archive named after the
 * last segment of DeviceConnector.configFilePath, plus ".zip", is unpacked from the app's assets
 * into that folder.
 */
public class ConfigInstaller {
    private final Context context;

    public ConfigInstaller(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 when the archive was unpacked, 0 when it is missing or can't be written.
     */
    public int install() {
        File target = new File(DeviceConnector.configFilePath);
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(target.getName() + ".zip"))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public void clear(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clear(child);
            }
        }
        file.delete();
    }
}
