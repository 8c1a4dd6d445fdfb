package com.evdabex.api;

import android.content.Context;

import com.evdabex.ai.AlgorithmDetermination;

/**
 * The record API's helpers for the kits. init runs in each kit's constructor; getInstance fails
 * before that.
 */
public final class InternalRecordApiUtil {
    private static InternalRecordApiUtil instance;

    private final Context context;
    private final String companyName;

    private InternalRecordApiUtil(Context context, String companyName) {
        this.context = context;
        this.companyName = companyName;
    }

    public static synchronized void init(Context context, String companyName) {
        instance = new InternalRecordApiUtil(context.getApplicationContext(), companyName);
    }

    public static synchronized InternalRecordApiUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("InternalRecordApiUtil is used before a kit is initialized");
        }
        return instance;
    }

    /**
     * Maps a determination key from the record API to the app's determination.
     */
    public AlgorithmDetermination internalDetermination(String determination) {
        return AlgorithmDetermination.getDetermination(determination);
    }
}
