package com.evdabex.neuralsuite;

/**
 * Runs the TensorFlow models of the native library on a signal, with the model read from the given
 * file.
 */
public class NeuralSuite {

    /**
     * Filled by native code. status 0 means the model ran.
     */
    public static class IdentityResult {
        public int status;
        public boolean identityMatched;
        public float probability;
    }

    public static native float runInversionModel(float[] signal, String modelPath);

    public static native IdentityResult runIdentity(float[] signal, String modelPath);
}
