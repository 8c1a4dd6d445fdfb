/*
 * Holds a read channel on a WAV file, opened in the constructor, together with a byte buffer of
 * the requested size. open() closes any existing channel before opening a new FileInputStream
 * channel. A failure to open is logged rather than thrown, so a missing file still yields an
 * object. close() nulls the channel, so a second call does nothing.
 */
package app.audio2;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class InputAudioFile {
    private final File file;
    private FileChannel channel;
    private final ByteBuffer buffer;
    private final List<Object> items = new ArrayList<Object>();
    public InputAudioFile(final File wavFile, final int bufferSize) {
        this.file = wavFile;
        // Allocated with exactly bufferSize bytes; ByteBuffer.allocate throws
        // IllegalArgumentException for a negative size.
        this.buffer = ByteBuffer.allocate(bufferSize);
        open();
    }
    public File getFile() {
        return file;
    }
    public void open() {
        Logger2.d("init(): called");
        // close any open channel first.
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignore) {
            }
        }
        // then open.
        try {
            channel = new FileInputStream(file).getChannel();
        } catch (IOException e) {
            Logger2.error("Failed to open output file", e);
        }
    }
    public void close() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignore) {
            }
            channel = null;
        }
    }
}
