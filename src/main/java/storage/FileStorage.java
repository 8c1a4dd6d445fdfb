package storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files, under the app's files directory: recordings (.atc), reports
 * (.pdf), voice notes and temporary files. A recording's raw file is "UUID.atc" and its enhanced
 * (filtered) file "UUID_enhanced.atc"; older versions named the enhanced file
 * "enhanced-UUID.atc". init must run first.
 * <p>
 * Also converts recording samples, stored as 16-bit units of a fixed number of nanovolts, to and
 * from millivolts.
 */
public final class FileStorage {

    /** Sample rate the identity model takes. */
    private static final int MODEL_SAMPLE_RATE = 300;

    private static File filesDir;

    private FileStorage() {
    }

    public static synchronized void init(Context context) {
        filesDir = context.getApplicationContext().getFilesDir();
    }

    public static File getFilesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("FileStorage.init was not called");
        }
        return filesDir;
    }

    public static File getRecordingsDir() {
        return new File(getFilesDir(), "recordings");
    }

    public static File getReportsDir() {
        return new File(getFilesDir(), "reports");
    }

    public static File getVoiceDir() {
        return new File(getFilesDir(), "voice");
    }

    public static File getTempDir() {
        return new File(getFilesDir(), "tmp");
    }

    public static String getRawFileName(String uuid) {
        return uuid + ".atc";
    }

    public static File getRawAtcFile(String uuid) {
        return new File(getRecordingsDir(), getRawFileName(uuid));
    }

    public static File getEnhancedAtcFile(String uuid) {
        return new File(getRecordingsDir(), uuid + "_enhanced.atc");
    }

    public static File getLegacyEnhancedFile(String uuid) {
        return new File(getRecordingsDir(), "enhanced-" + uuid + ".atc");
    }

    /**
     * Deletes everything in the temp directory, keeping the directory.
     */
    public static void clearTempFiles() {
        File[] files = getTempDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Renames enhanced files stored under the legacy name to the current one.
     */
    public static void removeLegacyFiles() {
        File[] files = getRecordingsDir().listFiles((dir, name) -> name.startsWith("enhanced-") && name.endsWith(".atc"));
        if (files != null) {
            for (File legacy : files) {
                String name = legacy.getName();
                String uuid = name.substring("enhanced-".length(), name.length() - ".atc".length());
                File current = getEnhancedAtcFile(uuid);
                if (!current.exists()) {
                    legacy.renameTo(current);
                }
            }
        }
    }

    // Sample conversion

    public static int[] unwrap(short[] samples) {
        int[] out = new int[samples.length];
        for (int i = 0; i < samples.length; i++) {
            out[i] = samples[i];
        }
        return out;
    }

    /**
     * Narrows to 16 bits, clamping values that do not fit.
     */
    public static short[] wrap(int[] samples) {
        short[] out = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, samples[i]));
        }
        return out;
    }

    public static double[] toMillivolts(int[] samples, int nanovoltsPerUnit) {
        double[] out = new double[samples.length];
        for (int i = 0; i < samples.length; i++) {
            out[i] = samples[i] * nanovoltsPerUnit / 1_000_000.0;
        }
        return out;
    }

    public static int[] fromMillivolts(double[] millivolts, int nanovoltsPerUnit) {
        int[] out = new int[millivolts.length];
        for (int i = 0; i < millivolts.length; i++) {
            out[i] = (int) Math.round(millivolts[i] * 1_000_000.0 / nanovoltsPerUnit);
        }
        return out;
    }

    /**
     * Linear interpolation from the given rate to the identity model's rate.
     */
    public static double[] resample(double[] samples, int sampleRate) {
        if (sampleRate == MODEL_SAMPLE_RATE || samples.length < 2) {
            return samples;
        }
        int length = (int) ((long) samples.length * MODEL_SAMPLE_RATE / sampleRate);
        double[] out = new double[length];
        for (int i = 0; i < length; i++) {
            double position = (double) i * sampleRate / MODEL_SAMPLE_RATE;
            int index = Math.min((int) position, samples.length - 2);
            double fraction = position - index;
            out[i] = samples[index] + (samples[index + 1] - samples[index]) * fraction;
        }
        return out;
    }
}
