package com.evdabex.ai;

import com.evdabex.ecgcore.ECGSignalATC;
import com.evdabex.ecgcore.MainsFrequency;
import com.evdabex.kardia_ai.StandardOfflineFilter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

import storage.FileStorage;

public class SignalUtils {
    /**
     * Any mains setting other than 60 Hz is filtered as 50 Hz. Samples are converted to millivolts
     * for the filter and back to stored form afterwards.
     */
    public static short[] filterSignal(short[] samples, int srate, int mainsFreq) {
        StandardOfflineFilter filter = new StandardOfflineFilter();
        return FileStorage.wrap(FileStorage.fromMillivolts(filter.filter(new ECGSignalATC(samples, srate).getMVSamples(), srate,
                MainsFrequency.fromHz(mainsFreq)), 500));
    }
    /**
     * Gets the enum constant whose field carries the given SerializedName value.
     *
     * @param enumType the enum
     * @param serializedName name of the serialized named
     * @param <E> the type of the enum
     * @return null if the serialized name is not found
     */
    public static <E extends Enum<E>> E enumForSerializedName(Class<E> enumType, String serializedName) {
        // getFields lists public fields, and every enum constant is one. Fields without
        // @SerializedName are skipped.
        Field[] declaredFields = enumType.getFields();
        if (declaredFields != null && declaredFields.length > 0) {
            for (Field field : declaredFields) {
                SerializedName name = field.getAnnotation(SerializedName.class);
                if (name != null) {
                    // The input is lower-cased before comparing, so only lowercase annotation
                    // values can match. A null input throws.
                    if (name.value().equals(serializedName.toLowerCase())) {
                        return Enum.valueOf(enumType, field.getName());
                    }
                }
            }
        }
        return null;
    }
}
