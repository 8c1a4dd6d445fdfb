/*
 * Opens a write channel on a target file in the constructor and discards any earlier file at that
 * path. open() closes a current channel, deletes the file and creates it empty before opening a
 * FileOutputStream channel. Failures are logged and not thrown. close() nulls the channel, so a
 * repeat call does nothing.
 */
package app.audio2;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class OutputAudioFile {
    private final File file;
    private FileChannel channel;
    public OutputAudioFile(File file) {
        this.file = file;
        open();
    }
    public void open() {
        Logger2.d("init(): called");
        // close any open channel first.
        if (this.channel != null) {
            try {
                channel.close();
            } catch (IOException ignore) {
            }
        }
        // then re-open.
        file.delete();
        try {
            // A false result from createNewFile is only logged. The stream is still opened, and
            // FileOutputStream creates or truncates the file itself.
            if (file.createNewFile()) {
                Logger2.d("init(): File created");
            } else {
                Logger2.error("init(): File NOT created");
            }
            this.channel = new FileOutputStream(file).getChannel();
        } catch (IOException e) {
            Logger2.error("Failed to open output file", e);
        }
    }
    public void close() {
        if (this.channel != null) {
            try {
                channel.close();
            } catch (IOException ignore) {
            }
            this.channel = null;
        }
    }
}
