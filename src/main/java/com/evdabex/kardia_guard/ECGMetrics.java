/*
 * Holds what KardiaGuard.getEcgMetrics reports for one ECG file: a Status, a version, median beat
 * samples, a mean heart rate, a morphology count and an inversion flag. getCrossCorrelation
 * compares instances in pairs, and AlertValidator's baseline and ECG validity checks test them.
 * Equality and hashing work by value, with medianBeats compared by content, and the array is
 * stored and returned by reference.
 */
package com.evdabex.kardia_guard;

import java.util.Arrays;
import java.util.Objects;

public class ECGMetrics {
    private Status status;
    private String version;
    /**
     * Shared by reference, so edits made through the array from getMedianBeats change the results
     * of this object's equals and hashCode.
     */
    private double[]medianBeats;
    private int hrMean;
    private int nbMorphologies;
    private boolean isInverted;

    public ECGMetrics() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ECGMetrics metrics = (ECGMetrics) o;
        return hrMean == metrics.hrMean && nbMorphologies == metrics.nbMorphologies && isInverted == metrics.isInverted  && Objects.equals(status, metrics.status) && Objects.equals(version, metrics.version) && Arrays.equals(medianBeats, metrics.medianBeats);
    }

    public int getHrMean() {
        return hrMean;
    }

    public double[] getMedianBeats() {
        return medianBeats;
    }

    public int getNbMorphologies() {
        return nbMorphologies;
    }

    public Status getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the int and boolean fields. The array is added separately because
        // Objects.hash would use the array's identity hash, not its contents.
        int result = Objects.hash(status, version, hrMean, nbMorphologies, isInverted);
        result = 31 * result + Arrays.hashCode(medianBeats);
        return result;
    }

    public boolean isInverted() {
        return isInverted;
    }

    public void setHrMean(int hrMean) {
        this.hrMean = hrMean;
    }

    public void setInverted(boolean inverted) {
        isInverted = inverted;
    }

    public void setMedianBeats(double[] medianBeats) {
        this.medianBeats = medianBeats;
    }

    public void setNbMorphologies(int nbMorphologies) {
        this.nbMorphologies = nbMorphologies;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints only the sample count, not the samples: a 600-sample array shows as double[600]
        // and a missing one as null.
        return "ECGMetrics{"
                + "status=" + status
                + ", version='" + version + '\''
                + ", hrMean=" + hrMean
                + ", nbMorphologies=" + nbMorphologies
                + ", isInverted=" + isInverted
                + ", medianBeats="
                + (medianBeats != null ? "double[" + medianBeats.length + "]" : "null")
                + '}';
    }

    public ECGMetrics(Status status,
                      String version,
                      double[] medianBeats,
                      int hrMean,
                      int nbMorphologies,
                      boolean isInverted) {
        this.status = status;
        this.version = version;
        this.medianBeats = medianBeats;
        this.hrMean = hrMean;
        this.nbMorphologies = nbMorphologies;
        this.isInverted = isInverted;
    }
}
