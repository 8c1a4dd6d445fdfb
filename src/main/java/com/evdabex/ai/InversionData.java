package com.evdabex.ai;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Output of the inversion network: a value of 1 means the recording is upside down.
 */
public class InversionData extends EvaluationData<InversionData.Result> implements Serializable {

    public InversionData(float prediction) {
        super();
        this.result = new Result(prediction);
    }

    @Override
    public String toString() {
        return "InversionData{result=" + result + '}';
    }

    /**
     * Serialized as "value" (1 inverted, 0 upright) and "probability", the network's raw output.
     */
    public static class Result implements Serializable {

        @SerializedName("value")
        private int value;

        @SerializedName("probability")
        private float probability;

        Result(float prediction) {
            this.probability = prediction;
            this.value = prediction >= 0.5f ? 1 : 0;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Result{value=" + value + ", probability=" + probability + '}';
        }
    }
}
