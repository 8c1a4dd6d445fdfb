package com.evdabex.ai;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the Kardia AI classifier found in one recording: the determination with its rhythm modifier,
 * and through EvaluationData the versions, beats, intervals and average beat.
 */
public class ClassifierData extends EvaluationData<ClassifierData.Result> implements Serializable {

    public ClassifierData() {
        super();
    }

    public ClassifierData(AlgorithmDetermination determination, RhythmModifier rhythmModifier, String versionLabel) {
        super();
        this.result = new Result();
        this.result.setDetermination(determination);
        this.result.setRhythmModifier(rhythmModifier);
        this.result.setVersionLabel(versionLabel);
    }

    @Override
    public String toString() {
        return "ClassifierData{" +
               "result=" + result +
               ", kardiaAiVersionMajor='" + kardiaAiVersionMajor + '\'' +
               ", kardiaAiVersionMinor='" + kardiaAiVersionMinor + '\'' +
               ", kardiaAiVersionRev='" + kardiaAiVersionRev + '\'' +
               ", inverted=" + inverted +
               '}';
    }

    /**
     * Serialized as "determination", "rhythm_modifier", "probability", "version_label" and "text".
     * Text is set only by version 1 results.
     */
    public static class Result implements Serializable {

        @SerializedName("determination")
        private AlgorithmDetermination determination;

        @SerializedName("rhythm_modifier")
        private RhythmModifier rhythmModifier;

        @SerializedName("probability")
        private Float probability;

        @SerializedName("version_label")
        private String versionLabel;

        @SerializedName("text")
        private String text;

        public AlgorithmDetermination getDetermination() {
            return determination;
        }

        public void setDetermination(AlgorithmDetermination determination) {
            this.determination = determination;
        }

        public RhythmModifier getRhythmModifier() {
            return rhythmModifier;
        }

        public void setRhythmModifier(RhythmModifier rhythmModifier) {
            this.rhythmModifier = rhythmModifier;
        }

        public void setProbability(Float probability) {
            this.probability = probability;
        }

        public void setVersionLabel(String versionLabel) {
            this.versionLabel = versionLabel;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "Result{" +
                   "determination=" + determination +
                   ", rhythmModifier=" + rhythmModifier +
                   ", probability=" + probability +
                   ", versionLabel='" + versionLabel + '\'' +
                   '}';
        }
    }
}
