/*
 * Carries the eleven tuning values that AlertValidator passes to createAlertValidator: a
 * morphology cap, four thresholds on heart rate minus baseline, two on mean heart rate, an
 * invalid-ECG cap and three correlation-score thresholds. It is a plain mutable holder with no
 * checks, so values are kept exactly as given, whether negative, zero or out of order. Fill it
 * through the full constructor or the setters before handing it to the AlertValidator constructor.
 */
package com.evdabex.kardia_guard;

public class Config {
    private int nbMorphologiesMax;         // number of morphology max
    private double dHR_bl_th1;             // threshold on (HR-BL)
    private double dHR_bl_th2;             // second threshold on (HR-BL)
    private double dHR_bl_th3;             // threshold on (HR-BL)
    private double dHR_bl_th4;             // threshold on (HR-BL)
    private double hrMeanTh1;              // First threshold based on HR value
    private double hrMeanTh2;              // Second threshold based on HR value
    /**
     * An integer cap kept apart from the double thresholds; it has no lower bound and is stored as
     * given.
     */
    private int nbInvalidECGMax;
    private double qrsBaseTh;              // threshold on qrs correlation score with baseline
    private double stBaseTh;               // threshold on st correlation score with baseline
    private double stPrevTh;               // threshold on ST correlation score with index-1 elt.

    /**
     * Leaves every field at Java's default of 0 or 0.0, so any threshold that is never set reaches
     * createAlertValidator as zero.
     */
    public Config() {
    }

    public double getHrMeanTh1() {
        return hrMeanTh1;
    }

    public double getHrMeanTh2() {
        return hrMeanTh2;
    }

    public int getNbInvalidECGMax() {
        return nbInvalidECGMax;
    }

    public int getNbMorphologiesMax() {
        return nbMorphologiesMax;
    }

    public double getQrsBaseTh() {
        return qrsBaseTh;
    }

    public double getStBaseTh() {
        return stBaseTh;
    }

    public double getStPrevTh() {
        return stPrevTh;
    }

    public double getdHR_bl_th1() {
        return dHR_bl_th1;
    }

    public double getdHR_bl_th2() {
        return dHR_bl_th2;
    }

    public double getdHR_bl_th3() {
        return dHR_bl_th3;
    }

    public double getdHR_bl_th4() {
        return dHR_bl_th4;
    }

    public void setHrMeanTh1(double hrMeanTh1) {
        this.hrMeanTh1 = hrMeanTh1;
    }

    public void setHrMeanTh2(double hrMeanTh2) {
        this.hrMeanTh2 = hrMeanTh2;
    }

    public void setNbInvalidECGMax(int nbInvalidECGMax) {
        this.nbInvalidECGMax = nbInvalidECGMax;
    }

    public void setNbMorphologiesMax(int nbMorphologiesMax) {
        this.nbMorphologiesMax = nbMorphologiesMax;
    }

    public void setQrsBaseTh(double qrsBaseTh) {
        this.qrsBaseTh = qrsBaseTh;
    }

    public void setStBaseTh(double stBaseTh) {
        this.stBaseTh = stBaseTh;
    }

    public void setStPrevTh(double stPrevTh) {
        this.stPrevTh = stPrevTh;
    }

    public void setdHR_bl_th1(double dHR_bl_th1) {
        this.dHR_bl_th1 = dHR_bl_th1;
    }

    public void setdHR_bl_th2(double dHR_bl_th2) {
        this.dHR_bl_th2 = dHR_bl_th2;
    }

    public void setdHR_bl_th3(double dHR_bl_th3) {
        this.dHR_bl_th3 = dHR_bl_th3;
    }

    public void setdHR_bl_th4(double dHR_bl_th4) {
        this.dHR_bl_th4 = dHR_bl_th4;
    }

    /**
     * Arguments follow the order in which the fields are declared. The int parameters come first
     * and eighth, and every value between them is a positional double. Swapping, say, dHR_bl_th2
     * and dHR_bl_th3 still compiles but silently changes the configuration.
     */
    public Config(int nbMorphologiesMax, double dHR_bl_th1, double dHR_bl_th2, double dHR_bl_th3,
                  double dHR_bl_th4, double hrMeanTh1, double hrMeanTh2, int nbInvalidECGMax,
                  double qrsBaseTh, double stBaseTh, double stPrevTh) {
        this.nbMorphologiesMax = nbMorphologiesMax;
        this.dHR_bl_th1 = dHR_bl_th1;
        this.dHR_bl_th2 = dHR_bl_th2;
        this.dHR_bl_th3 = dHR_bl_th3;
        this.dHR_bl_th4 = dHR_bl_th4;
        this.hrMeanTh1 = hrMeanTh1;
        this.hrMeanTh2 = hrMeanTh2;
        this.nbInvalidECGMax = nbInvalidECGMax;
        this.qrsBaseTh = qrsBaseTh;
        this.stBaseTh = stBaseTh;
        this.stPrevTh = stPrevTh;
    }
}
