/*
 * Mutable value object holding a correlation outcome: a status, a version string and four number
 * lists. The constructor and setters store list references without copying them, and the getters
 * hand back those same references, so callers share the lists. equals, hashCode and toString all
 * cover the same six fields.
 */
package com.evdabex.kardia_guard;

import java.util.List;
import java.util.Objects;

public class Result {
    private Status status;
    private String version;
    private List<Number> bestRx;
    private List<Number> bestSegStartRx;
    private List<Number> medianBeatsA;
    private List<Number> medianBeatsB;

    /**
     * The parameter order differs from the field order: the median beat lists come before bestRx
     * and bestSegStartRx, so arguments must follow this order.
     */
    public Result(Status status, String version, List<Number> medianBeatsA, List<Number> medianBeatsB, List<Number> bestRx, List<Number> bestSegStartRx) {
        this.status = status;
        this.version = version;
        this.medianBeatsA = medianBeatsA;
        this.medianBeatsB = medianBeatsB;
        this.bestRx = bestRx;
        this.bestSegStartRx = bestSegStartRx;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // Result.
        if (o == null || getClass() != o.getClass()) return false;
        Result result = (Result) o;
        // Objects.equals counts two null fields as equal, and lists compare element by element, so
        // an Integer 1 and a Double 1.0 make two Results unequal.
        return Objects.equals(status, result.status) &&
                Objects.equals(version, result.version) &&
                Objects.equals(bestRx, result.bestRx) &&
                Objects.equals(bestSegStartRx, result.bestSegStartRx) &&
                Objects.equals(medianBeatsA, result.medianBeatsA) &&
                Objects.equals(medianBeatsB, result.medianBeatsB);
    }

    public List<Number> getBestRx() {
        return bestRx;
    }

    public List<Number> getBestSegStartRx() {
        return bestSegStartRx;
    }

    public List<Number> getMedianBeatsA() {
        return medianBeatsA;
    }

    public List<Number> getMedianBeatsB() {
        return medianBeatsB;
    }

    public Status getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so changing a field or list content after using a
        // Result as a hash key breaks lookup.
        return Objects.hash(status, version, bestRx, bestSegStartRx, medianBeatsA, medianBeatsB);
    }

    public void setBestRx(List<Number> bestRx) {
        this.bestRx = bestRx;
    }

    public void setBestSegStartRx(List<Number> bestSegStartRx) {
        this.bestSegStartRx = bestSegStartRx;
    }

    public void setMedianBeatsA(List<Number> medianBeatsA) {
        this.medianBeatsA = medianBeatsA;
    }

    public void setMedianBeatsB(List<Number> medianBeatsB) {
        this.medianBeatsB = medianBeatsB;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Result{" +
                "status=" + status +
                ", version='" + version + '\'' +
                ", bestRx=" + bestRx +
                ", bestSegStartRx=" + bestSegStartRx +
                ", medianBeatsA=" + medianBeatsA +
                ", medianBeatsB=" + medianBeatsB +
                '}';
    }
}
