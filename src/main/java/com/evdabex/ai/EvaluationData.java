/*
 * Abstract, Gson-serializable base for one stage's output. It carries the model version as three
 * strings, a typed result, an inversion flag, beat and interval lists and an average beat.
 * Subclasses fix the Result type. EvaluationResult stores at most one instance per concrete
 * subclass.
 */
package com.evdabex.ai;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Super class for evaluation data so that we all have a common set of fields.
 */
public abstract class EvaluationData<Result extends Serializable> implements Serializable {

    /**
     * Returned by AlgorithmUtils.algorithmVersionOf, which parses only the first character. "2.1"
     * gives KAIv2, while "1.5", "" or a null string give KAIv1.
     */
    public static final String ALGORITHM_KAIV1 = "KAIv1";
    public static final String ALGORITHM_KAIV2 = "KAIv2";
    public static final String VALUE_CLASSIFIER_KARDIA_AI_v1 = "KardiaAI v1";
    public static final String VALUE_CLASSIFIER_KARDIA_AI_v2 = "KardiaAI v2";

    /**
     * Versions are kept as strings; EcgEvaluator sets "1", "0", "0" for identity data.
     */
    @SerializedName("version_major")
    protected String kardiaAiVersionMajor;

    @SerializedName("version_minor")
    protected String kardiaAiVersionMinor;

    @SerializedName("version_revision")
    protected String kardiaAiVersionRev;

    /**
     * Bounded by Serializable so the whole object, result included, can be Java-serialized.
     */
    @SerializedName("result")
    protected Result result;

    /**
     * Boxed, so null means "not set" and getInverted may return null; unboxing it needs a null
     * check.
     */
    @SerializedName("inverted")
    protected Boolean inverted;

    @SerializedName("intervals")
    protected List<List<Integer>> intervals;

    /**
     * Like intervals, beats is a list of integer lists; both stay null until their setters are
     * called.
     */
    @SerializedName("beats")
    protected List<List<Integer>> beats;

    /**
     * Samples are held as Short values, so each point fits in 16 bits.
     */
    @SerializedName("average_beat")
    protected List<Short> averageBeat;


    public List<Short> getAverageBeat() {
        return averageBeat;
    }

    public List<List<Integer>> getBeats() {
        return beats;
    }

    public List<List<Integer>> getIntervals() {
        return intervals;
    }

    public Boolean getInverted() {
        return inverted;
    }

    public String getKardiaAiVersionMajor() {
        return kardiaAiVersionMajor;
    }

    public String getKardiaAiVersionMinor() {
        return kardiaAiVersionMinor;
    }

    public String getKardiaAiVersionRev() {
        return kardiaAiVersionRev;
    }

    public Result getResult() {
        return result;
    }

    public void setAverageBeat(List<Short> averageBeat) {
        this.averageBeat = averageBeat;
    }

    public void setBeats(List<List<Integer>> beats) {
        this.beats = beats;
    }

    public void setIntervals(List<List<Integer>> intervals) {
        this.intervals = intervals;
    }

    public void setInverted(Boolean inverted) {
        this.inverted = inverted;
    }

    public void setKardiaAiVersionMajor(String kardiaAiVersionMajor) {
        this.kardiaAiVersionMajor = kardiaAiVersionMajor;
    }

    public void setKardiaAiVersionMinor(String kardiaAiVersionMinor) {
        this.kardiaAiVersionMinor = kardiaAiVersionMinor;
    }

    public void setKardiaAiVersionRev(String kardiaAiVersionRev) {
        this.kardiaAiVersionRev = kardiaAiVersionRev;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
