/*
 * Carries the outcome of a user-identity check: a nested Result with the match flag, its
 * probability and the network generation, plus the version strings held in inherited
 * EvaluationData fields. Instances come from Gson through the no-arg constructor, from a
 * NeuralSuite identity result, or back out of a Parcel. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order: Result first, then major, minor and
 * revision.
 */
package com.evdabex.data.models.ai;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.ai.EvaluationData;
import com.evdabex.neuralsuite.NeuralSuite;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdentityData extends EvaluationData<IdentityData.Result>
                          implements Parcelable, Serializable {

    /**
     * Mirrors writeToParcel field for field; swapping two readString calls would put the minor
     * version into the major field.
     */
    protected IdentityData(Parcel in) {
        // Passes Result's own class loader so Android can locate the nested Result type while
        // reading.
        result = in.readParcelable(Result.class.getClassLoader());
        kardiaAiVersionMajor = in.readString();
        kardiaAiVersionMinor = in.readString();
        kardiaAiVersionRev = in.readString();
    }

    public static final Creator<IdentityData> CREATOR = new Creator<IdentityData>() {
        @Override
        public IdentityData createFromParcel(Parcel in) {
            return new IdentityData(in);
        }

        @Override
        public IdentityData[] newArray(int size) {
            return new IdentityData[size];
        }
    };

    public IdentityData() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "IdentityData{" +
               ", result=" + result +
               ", kardiaAiVersionMajor='" + kardiaAiVersionMajor + '\'' +
               ", kardiaAiVersionMinor='" + kardiaAiVersionMinor + '\'' +
               ", kardiaAiVersionRev='" + kardiaAiVersionRev + '\'' +
               '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(result, i);
        parcel.writeString(kardiaAiVersionMajor);
        parcel.writeString(kardiaAiVersionMinor);
        parcel.writeString(kardiaAiVersionRev);
    }

    /**
     * Builds the stored form from a live NeuralSuite result. Only the match flag and probability
     * are copied, so networkGeneration stays null unless it is set afterwards.
     */
    public IdentityData(NeuralSuite.IdentityResult identityResult) {
        super();
        this.result = new IdentityData.Result();
        IdentityData.Result.assignMatchedUser(result, identityResult.identityMatched);
        IdentityData.Result.assignMatchProbability(result, identityResult.probability);
    }

    /**
     * Gson names the three fields matched_user, match_probability and network_generation. The
     * no-arg constructor leaves them false, 0 and null.
     */
    public static class Result implements Parcelable, Serializable {

        @SerializedName("matched_user")
        private boolean matchedUser;

        @SerializedName("match_probability")
        private float matchProbability;

        @SerializedName("network_generation")
        private String networkGeneration;


        public Result() {
        }

        public Result(boolean matchedUser, float matchProbability, String networkGeneration) {
            this.matchedUser = matchedUser;
            this.matchProbability = matchProbability;
            this.networkGeneration = networkGeneration;
        }

        protected Result(Parcel in) {
            // A boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
            // reads back as true.
            matchedUser = in.readByte() != 0;
            matchProbability = in.readFloat();
            networkGeneration = in.readString();
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        public float getMatchProbability() {
            return matchProbability;
        }

        public String getNetworkGeneration() {
            return networkGeneration;
        }

        public boolean isMatchedUser() {
            return matchedUser;
        }

        public void setMatchProbability(float matchProbability) {
            this.matchProbability = matchProbability;
        }

        public void setMatchedUser(boolean matchedUser) {
            this.matchedUser = matchedUser;
        }

        /**
         * Package-private twins of the setters, used by the IdentityData constructor to fill a
         * fresh Result.
         */
        static void assignMatchProbability(Result result, float matchProbability) {
            result.matchProbability = matchProbability;
        }

        static void assignMatchedUser(Result result, boolean matchedUser) {
            result.matchedUser = matchedUser;
        }

        public void setNetworkGeneration(String networkGeneration) {
            this.networkGeneration = networkGeneration;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeByte((byte) (matchedUser ? 1 : 0));
            parcel.writeFloat(matchProbability);
            parcel.writeString(networkGeneration);
        }

        @Override
        public String toString() {
            return "Result{" +
                   "matchedUser=" + matchedUser +
                   ", matchProbability=" + matchProbability +
                   ", networkGeneration='" + networkGeneration + '\'' +
                   '}';
        }
    }
}
