package com.evdabex.ai;

/**
 * Runs the inversion network on a lead 1 signal in millivolts.
 */
public interface InversionProcessor {

    Result infer(double[] signal);

    /**
     * One inference. A prediction that is not a number, as from a failed run, is not valid.
     */
    class Result {
        public final float prediction;
        public final InversionData data;

        public Result(float prediction) {
            this.prediction = prediction;
            this.data = new InversionData(prediction);
        }

        public boolean isValid() {
            return !Float.isNaN(prediction) && prediction >= 0f && prediction <= 1f;
        }

        @Override
        public String toString() {
            return "Result{prediction=" + prediction + ", data=" + data + '}';
        }
    }
}
