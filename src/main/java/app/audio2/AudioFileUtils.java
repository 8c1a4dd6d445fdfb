/*
 * Locates the cached WAV and AAC files for an ECG by public ID, checks that a WAV source is
 * present before encoding, and writes transcription status through the database repository.
 * encodeAac opens the WAV for reading and creates the AAC target, validates, then closes both. It
 * does no encoding itself, so its result only says whether the WAV exists and is non-empty. The
 * repository is looked up from the Hilt entry point on each call.
 */
package app.audio2;

import android.content.Context;

import app.database.wrapper.AliveDaoFacade;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.data.models.TranscriptionStatus;

import logging.Logger2;

import storage.FileStorage;

import java.io.File;

/**
 * Utilities for ECG audio files: file locations, input validation and transcription status updates.
 */
public final class AudioFileUtils {
    /**
     * Returns false when the input file is missing or has zero length, logging which case applied;
     * otherwise returns true.
     */
    private static boolean validateInputFile(final InputAudioFile inputFile, final OutputAudioFile outFile, final File tempInputFile,
                                             final int READ_BUFFER_SIZE) {
        if (!inputFile.getFile().exists()) {
            Logger2.error("encodeAac() inputFile doesn't exist: " + inputFile.getFile());
            Logger2.error("encodeAac(): Input File Parent Dir %s exists? %b", inputFile.getFile().getParentFile(), inputFile.getFile().getParentFile().exists());
            return false;
        }
        if (inputFile.getFile().length() == 0) {
            Logger2.error("encodeAac() inputFile is empty: " + inputFile.getFile());
            return false;
        }
        Logger2.d("encodeAac(): Skipping encode.");
        return true;
    }
    /**
     * Constructing OutputAudioFile deletes and recreates aacFile, so any earlier AAC at that path
     * is emptied even when validation then fails. Both files are closed before the result is
     * returned.
     */
    public static boolean encodeAac(final File wavFile, final File aacFile, final File tempInputFile, final int bufferSize) {
        final InputAudioFile sourceFile = new InputAudioFile(wavFile, 1024);
        final OutputAudioFile outFile = new OutputAudioFile(aacFile);
        final boolean valid = validateInputFile(sourceFile, outFile, tempInputFile, bufferSize);
        sourceFile.close();
        outFile.close();
        return valid;
    }
    public interface DbRepositoryProvider {
        AliveDaoFacade dBRepository();
    }
    /**
     * @param publicId ECG public ID
     * @return Encoded AAC audio file.
     */
    public static File aacFile(final Context context, final String publicId) {
        return new File(cacheDir(context), String.format("voice-%s.aac", publicId));
    }
    public static AliveDaoFacade repository() {
        // Hilt resolves the DbRepositoryProvider entry point from the application component, so
        // AliveECGApp.getAppContext() has to return a context by the time this runs.
        final DbRepositoryProvider p = dagger.hilt.android.EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), DbRepositoryProvider.class);
        return p.dBRepository();
    }
    public static File getWavFile(Context context, String publicId) {
        return wavFile(context, publicId);
    }
    /**
     * @param publicId ECG public ID
     * @return WAV file to be encoded as AAC.
     */
    public static File wavFile(final Context context, final String publicId) {
        return new File(cacheDir(context), String.format("ecg-%s.wav", publicId));
    }
    /**
     * The location comes from FileStorage.getFilesDir(), whatever context is passed.
     */
    public static File cacheDir(Context context) {
        return FileStorage.getFilesDir();
    }
    public static int updateTranscriptionStatus(final TranscriptionStatus status, final long ecgId) {
        Logger2.d("CodecUTilsupdateTranscriptionStatus");
        // The enum ordinal is what gets stored, so reordering the TranscriptionStatus constants
        // changes the meaning of rows already written. The count returned is whatever the
        // repository reports as updated.
        final int count = repository().updateTranscriptionStatus(status.ordinal(), ecgId);
        Logger2.d("updateTranscriptionStatus() Updated " + count + " rows");
        return count;
    }
}
