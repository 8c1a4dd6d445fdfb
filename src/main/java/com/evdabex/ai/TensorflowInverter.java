/*
 * Scores a signal with an inversion model file stored in the app's files directory. It narrows the
 * doubles to floats, runs NeuralSuite, and wraps the single prediction in a Result.
 */
package com.evdabex.ai;

import android.content.Context;

import com.evdabex.neuralsuite.NeuralSuite;

import java.io.File;

import storage.FileStorage;

class TensorflowInverter implements InversionProcessor {
    private final Context context;
    private final String modelName = "inversion.tensorflow";

    public TensorflowInverter(Context context) {
        // Keeps the application context rather than the context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Result infer(double[] signal) {
        // Each double is narrowed to float, so values lose precision beyond float range and
        // resolution.
        float[] floatSignal = new float[signal.length];
        for (int i = 0; i < floatSignal.length; i++) {
            floatSignal[i] = (float) signal[i];
        }
        // The model path is resolved on every call from FileStorage's files directory and the
        // fixed name.
        String path = new File(FileStorage.getFilesDir(), modelName).getAbsolutePath();
        float prediction = NeuralSuite.runInversionModel(floatSignal, path);
        return new Result(prediction);
    }
}
