/*
 * Enumerates ECG rhythm classifications, with unrecognized and notSet as non-rhythm values.
 */
package app.soldatec.viewholder

enum class Classification {
    atrialFibrillation,
    inconclusiveLowHeartRate,
    inconclusiveHighHeartRate,
    inconclusiveOther,
    sinusRhythm,
    inconclusivePoorReading,
    unrecognized,
    notSet
}
