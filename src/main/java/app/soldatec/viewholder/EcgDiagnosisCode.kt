/*
 * Enumerates ECG diagnosis codes; AFIBv2 and AFIB, like SINUS_RHYTHM and NORMAL, are distinct
 * constants.
 */
package app.soldatec.viewholder

enum class EcgDiagnosisCode {
    AFIBv2,
    AFIB,
    SINUS_RHYTHM_WIDE_QRS,
    SINUS_RHYTHM_PVCS,
    SINUS_RHYTHM_PACS,
    BRADYCARDIA,
    TACHYCARDIA,
    UNCLASSIFIED,
    SINUS_RHYTHM,
    NORMAL,
    NO_ANALYSIS,
    SHORT,
    UNREADABLE
}
