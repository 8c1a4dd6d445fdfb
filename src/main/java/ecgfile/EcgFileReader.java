package ecgfile;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import logging.Logger2;

/**
 * Reads a recording file (.atc). The file is little-endian: the signature "ATC\0", an int32 file
 * version, then chunks of a four-letter id, an int32 payload length and the payload:
 * <ul>
 * <li>"info": the recording UUID, zero-padded ASCII</li>
 * <li>"fmt ": byte format, byte flags (value 2 set for 60 Hz mains, value 4 for a wide-bandwidth
 * recording), int16 sample rate in Hz, int16 resolution in nV per unit</li>
 * <li>"ecg ", "ecg2" ... "ecg6": the int16 samples of leads 1 to 6</li>
 * <li>"ann ": the int32 sample indices of the beats (R peaks) found while recording</li>
 * </ul>
 * Unknown chunks are skipped.
 */
public class EcgFileReader implements Closeable {

    public enum Lead {
        LEAD_1("ecg "), LEAD_2("ecg2"), LEAD_3("ecg3"), LEAD_4("ecg4"), LEAD_5("ecg5"), LEAD_6("ecg6");

        final String chunkId;

        Lead(String chunkId) {
            this.chunkId = chunkId;
        }
    }

    public static class Header {
        public int format;
        public int flags;
        public int sampleRate;
        public int resolution;
    }

    public static class Info {
        public String recordingUuid;
    }

    public File file;
    public final Header header = new Header();
    public final Info info = new Info();

    /** Samples are stored as 16-bit values. */
    private static final int BITS_PER_SAMPLE = 16;

    private RandomAccessFile input;
    private int[] peaks = new int[0];
    /** Offset and byte length of each lead's samples in the file. */
    private final Map<Lead, long[]> leads = new EnumMap<>(Lead.class);

    public boolean open(String path) {
        return open(new File(path));
    }

    /**
     * Reads the chunk table. Returns false, and stays closed, when the file is missing or is no
     * recording file.
     */
    public boolean open(File file) {
        close();
        this.file = file;
        try {
            input = new RandomAccessFile(file, "r");
            byte[] signature = new byte[4];
            input.readFully(signature);
            if (!"ATC\0".equals(new String(signature, StandardCharsets.US_ASCII))) {
                throw new IOException("Not a recording file: " + file);
            }
            readInt();
            while (input.getFilePointer() + 8 <= input.length()) {
                byte[] id = new byte[4];
                input.readFully(id);
                int length = readInt();
                long start = input.getFilePointer();
                readChunk(new String(id, StandardCharsets.US_ASCII), start, length);
                input.seek(start + length);
            }
            return true;
        } catch (IOException e) {
            Logger2.warn("Could not open %s: %s", file, e.getMessage());
            close();
            return false;
        }
    }

    private void readChunk(String id, long start, int length) throws IOException {
        if ("info".equals(id)) {
            byte[] uuid = new byte[length];
            input.readFully(uuid);
            info.recordingUuid = new String(uuid, StandardCharsets.US_ASCII).trim();
        } else if ("fmt ".equals(id)) {
            byte[] fmt = new byte[length];
            input.readFully(fmt);
            ByteBuffer buffer = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
            header.format = buffer.get() & 0xff;
            header.flags = buffer.get() & 0xff;
            header.sampleRate = buffer.getShort() & 0xffff;
            header.resolution = buffer.getShort() & 0xffff;
        } else if ("ann ".equals(id)) {
            byte[] ann = new byte[length];
            input.readFully(ann);
            peaks = new int[length / 4];
            ByteBuffer.wrap(ann).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(peaks);
        } else {
            for (Lead lead : Lead.values()) {
                if (lead.chunkId.equals(id)) {
                    leads.put(lead, new long[]{start, length});
                }
            }
        }
    }

    private int readInt() throws IOException {
        return Integer.reverseBytes(input.readInt());
    }

    /**
     * The lead's length as the recording kit counts it, two for each 16-bit sample (30 s at 300 Hz
     * count 18000, as RecordingRepository reads it); 0 when the file has none.
     */
    public long sampleCount(Lead lead) {
        long[] chunk = leads.get(lead);
        return chunk == null ? 0 : chunk[1];
    }

    /** Samples in lead I. */
    public int getTotalSamples() {
        return (int) sampleCount(Lead.LEAD_1) / 2;
    }

    public int getSampleRate() {
        return header.sampleRate;
    }

    /**
     * Mains frequency in Hz that the recording was filtered for: 60 when flag bit 2 is set, else 50.
     */
    public int getMainsFrequency() {
        return (header.flags & 2) != 0 ? 60 : 50;
    }

    public int getBitsPerSample() {
        return BITS_PER_SAMPLE;
    }

    public boolean isWideBandwidth() {
        return (header.flags & 4) != 0;
    }

    public int getPeakCount() {
        return peaks.length;
    }

    public int[] getPeaks() {
        return peaks;
    }

    public short[] readLead(Lead lead) throws IOException {
        long[] chunk = leads.get(lead);
        if (chunk == null || input == null) {
            return new short[0];
        }
        byte[] bytes = new byte[(int) chunk[1]];
        input.seek(chunk[0]);
        input.readFully(bytes);
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    @Override
    public void close() {
        leads.clear();
        peaks = new int[0];
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignore) {
            }
            input = null;
        }
    }
}
