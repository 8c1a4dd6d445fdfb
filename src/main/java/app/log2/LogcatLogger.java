/*
 * Writes tagged messages to the Android log after passing both tag and text through a byte-wise
 * XOR with a settable 64-bit key. Messages whose level fails a threshold check against a settable
 * minimum are dropped. Every level method uses the same filter and transform and then writes at
 * Log.i priority, so the level decides only whether a line is written, not its logcat priority.
 */
package app.log2;

import android.util.Log;

import app.log.Logger2;

public class LogcatLogger implements Logger2 {
    /**
     * Starts at CRITICAL, so until setMinLevel is called only levels whose value does not exceed
     * CRITICAL's value pass isLoggable.
     */
    private LogLevel minLevel = LogLevel.CRITICAL;
    private long xorKey = 0;

    // Helper method to check if the log level is sufficient to output the log message
    private boolean isLoggable(LogLevel level) {
        // A message passes when its level's value is at or below the minimum's value, so a minimum
        // with a higher value admits more levels.
        return level.getValue() <= minLevel.getValue();
    }

    // XORs each byte with the matching byte of the 64-bit key
    private String xorTransform(String input, long key) {
        byte[] data = input.getBytes();
        for (int i = 0; i < data.length; i++) {
            // Byte i is XORed with byte (i % 8) of the key, counted from the low end. For i = 9
            // the shift is (9 % 8) * 8 = 8 bits, so the second-lowest key byte is used, and the
            // cast to byte keeps only those 8 bits.
            data[i] = (byte) (data[i] ^ (key >> ((i % 8) * 8)));
        }
        return new String(data);
    }

    @Override
    public void setXorKey(long key) {
        xorKey = key;
    }

    @Override
    public void logVerbose(String logTag, String message) {
        if (isLoggable(LogLevel.VERBOSE)) {
            Log.i(xorTransform(logTag, xorKey), xorTransform(message, xorKey));
        }
    }

    @Override
    public void logDebug(String logTag, String message) {
        if (isLoggable(LogLevel.DEBUG)) {
            Log.i(xorTransform(logTag, xorKey), xorTransform(message, xorKey));
        }
    }

    @Override
    public void logInfo(String logTag, String message) {
        if (isLoggable(LogLevel.INFO)) {
            Log.i(xorTransform(logTag, xorKey), xorTransform(message, xorKey));
        }
    }

    @Override
    public void logWarning(String logTag, String message) {
        if (isLoggable(LogLevel.WARNING)) {
            Log.i(xorTransform(logTag, xorKey), xorTransform(message, xorKey));
        }
    }

    @Override
    public void logCritical(String logTag, String message) {
        if (isLoggable(LogLevel.CRITICAL)) {
            Log.i(xorTransform(logTag, xorKey), xorTransform(message, xorKey));
        }
    }

    @Override
    public void logCriticalWithThrowable(String logTag, String message, Throwable throwable) {
        if (isLoggable(LogLevel.CRITICAL)) {
            // Same filter and transform as logCritical, but the throwable goes to Log.i as is, so
            // its stack trace is not XORed.
            Log.i(xorTransform(logTag, xorKey), xorTransform(message, xorKey), throwable);
        }
    }


    @Override
    public void logHttp(String message) {
        String logTag = "HttpLoggingInterceptor";
        // Goes through logVerbose, so HTTP lines appear only when VERBOSE passes the minimum
        // level, and they are XORed like every other message.
        logVerbose(logTag, message);
    }

    @Override
    public void setMinLevel(LogLevel level) {
        minLevel = level;
    }
}
