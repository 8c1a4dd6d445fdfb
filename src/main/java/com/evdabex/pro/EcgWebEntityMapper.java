/*
 * Converts a stored ECG entity into the upload body by copying its fields and reading the raw and
 * enhanced files for its local id into Base64 strings. An IOException from either file read
 * escapes to the caller, where EcgRepository's map turns it into an upload error.
 */
package com.evdabex.pro;

import android.util.Base64;

import storage.FileStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EcgWebEntityMapper {
    public static EcgWebEntity toWebEntity(KardiaEcgEntity source) throws IOException {
        EcgWebEntity webEntity = new EcgWebEntity();
        EcgWebEntity.KaiResult algorithmDetail = new EcgWebEntity.KaiResult();
        algorithmDetail.setKaiResult(source.getFinalDetermination());
        algorithmDetail.setKaiVersion(source.getAlgorithmVersion());
        webEntity.setAlgorithmDetail(algorithmDetail);
        webEntity.setBpm(source.getAverageHeartRate());
        webEntity.setLocalId(source.getLocalId());
        webEntity.setInverted(source.isInverted());
        // Joda's toString gives an ISO 8601 string. A null recordedAt throws NullPointerException
        // here.
        webEntity.setDateString(source.getRecordedAt().toString());
        // The final determination is sent twice: inside algorithmDetail and again as
        // algorithmDetermination.
        webEntity.setAlgorithmDetermination(source.getFinalDetermination());
        webEntity.setAlgorithmPackage(source.getSourceName());

        File originalATC = FileStorage.getRawAtcFile(source.getLocalId());
        File enhancedATC = FileStorage.getEnhancedAtcFile(source.getLocalId());
        webEntity.setOriginalAtcFileData(Base64.encodeToString(readFileBytes(originalATC), Base64.NO_WRAP));
        webEntity.setEnhancedAtcFileData(Base64.encodeToString(readFileBytes(enhancedATC), Base64.NO_WRAP));
        return webEntity;
    }

    public static byte[] readFileBytes(File file) throws IOException {
        try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
            // Sizes the buffer from file.length() and issues a single read. If fewer bytes arrive,
            // a warning is logged and the unread tail of the array stays zero.
            byte[] bytes = new byte[(int) file.length()];
            int bytesRead = stream.read(bytes);
            if (bytesRead != file.length()) {
                timber.log.Timber.w("Read %d bytes but expected %d", bytesRead, file.length());
            }
            return bytes;
        }
    }
}
