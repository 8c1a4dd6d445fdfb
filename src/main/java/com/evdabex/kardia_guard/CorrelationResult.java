/*
 * Holds one cross-correlation outcome between two ECG metric sets. KardiaGuard.getCrossCorrelation
 * returns it, and AlertValidator's first and second detection checks take it as input. It stores a
 * Status, a version string and four arrays. equals and hashCode work by value and compare the
 * arrays by content. Arrays are kept and handed out by reference, with no copying, so changing one
 * after passing it in or reading it out changes this object.
 */
package com.evdabex.kardia_guard;

import java.util.Arrays;
import java.util.Objects;

public class CorrelationResult {
    private Status status;
    private String version;
    private double[] medianBeatsA;
    private double[] medianBeatsB;
    private double[] bestRx;
    private int[] startRx;

    public CorrelationResult() { }

    /**
     * Arrays.equals treats two null arrays as equal and otherwise compares element by element, so
     * results built from separate but identical arrays are equal. status is compared through
     * Status.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CorrelationResult result = (CorrelationResult) o;
        return Objects.equals(status, result.status)
                && Objects.equals(version, result.version)
                && Arrays.equals(medianBeatsA, result.medianBeatsA)
                && Arrays.equals(medianBeatsB, result.medianBeatsB)
                && Arrays.equals(bestRx, result.bestRx)
                && Arrays.equals(startRx, result.startRx);
    }

    public double[] getBestRx() {
        return bestRx;
    }

    public double[] getMedianBeatsA() {
        return medianBeatsA;
    }

    public double[] getMedianBeatsB() {
        return medianBeatsB;
    }

    public int[] getStartRx() {
        return startRx;
    }

    public Status getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Matches equals: it starts from the hash of status and version and folds in each array's
     * content hash with the usual 31 multiplier. Mutating an array while the object is a hash key
     * makes the key unfindable.
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(status, version);
        result = 31 * result + Arrays.hashCode(medianBeatsA);
        result = 31 * result + Arrays.hashCode(medianBeatsB);
        result = 31 * result + Arrays.hashCode(bestRx);
        result = 31 * result + Arrays.hashCode(startRx);
        return result;
    }

    public void setBestRx(double[] bestRx) {
        this.bestRx = bestRx;
    }

    public void setMedianBeatsA(double[] medianBeatsA) {
        this.medianBeatsA = medianBeatsA;
    }

    public void setMedianBeatsB(double[] medianBeatsB) {
        this.medianBeatsB = medianBeatsB;
    }

    public void setStartRx(int[] startRx) {
        this.startRx = startRx;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Leaves out both median-beat arrays and prints only status, version, bestRx and startRx.
     */
    @Override
    public String toString() {
        return "CorrelationResult{" +
                "status=" + status +
                ", version='" + version + '\'' +
                ", bestRx=" + Arrays.toString(bestRx) +
                ", startRx=" + Arrays.toString(startRx) +
                '}';
    }

    public CorrelationResult(Status status, String version, double[] medianBeatsA,
                             double[] medianBeatsB, double[] bestRx, int[] startRx) {
        this.status = status;
        this.version = version;
        this.medianBeatsA = medianBeatsA;
        this.medianBeatsB = medianBeatsB;
        this.bestRx = bestRx;
        this.startRx = startRx;
    }
}
