package app.log;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WavFile {

    public final File file;
    public final float[] samples;

    public WavFile(Context context, float[] samples) {
        this.file = new File(context.getFilesDir(), System.currentTimeMillis() + ".wav");
        this.samples = samples;

        save();
    }

    public final File save() {
        byte[] data = new byte[samples.length * 2];
        // LITTLE ENDIAN
        for (int i = 0; i < samples.length; i++) {
            short val = (short)(samples[i] * 32768.0);
            val = 1.0==samples[i] ? 32767 : val;
            data[i * 2] = (byte)(val);
            data[i * 2 + 1] = (byte)(val >> 8);
        }


        DataOutputStream output = null;
        try {
            output = new DataOutputStream(new FileOutputStream(file));
            // WAVE header
            output.write("RIFF".charAt(0)); // ChunkID
            output.write("RIFF".charAt(1));
            output.write("RIFF".charAt(2));
            output.write("RIFF".charAt(3));
            writeLittleEndianInt(output, data.length + 44 - 8); // ChunkSize
            output.write("WAVE".charAt(0)); // Format
            output.write("WAVE".charAt(1));
            output.write("WAVE".charAt(2));
            output.write("WAVE".charAt(3)); // Format
            output.write("fmt ".charAt(0)); // Subchunk1ID
            output.write("fmt ".charAt(1));
            output.write("fmt ".charAt(2));
            output.write("fmt ".charAt(3));
            writeLittleEndianInt(output, 16); // Subchunk1Size
            output.write(1); // PCM as we convert floats
            output.write(0); // AudioFormat
            output.write(1); // one channel (mono)
            output.write(0);
            writeLittleEndianInt(output, 44100); // sample rate
            writeLittleEndianInt(output, 44100*1*16/8); // byteRate
            output.write(2); // block alignment
            output.write( 0);
            output.write(16); // bit per sample
            output.write(0);
            output.write("data".charAt(0)); // Subchunk2ID
            output.write("data".charAt(1));
            output.write("data".charAt(2));
            output.write("data".charAt(3));
            writeLittleEndianInt(output, data.length);
            // PCM data
            output.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException err) {
                err.printStackTrace();
            }
        }

        return this.file;
    }

    public static void writeLittleEndianInt(DataOutputStream output, int intVal) throws IOException {
        output.write(intVal >> 0);
        output.write(intVal >> 8);
        output.write(intVal >> 16);
        output.write(intVal >> 24);
    }

}
