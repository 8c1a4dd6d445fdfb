/*
 * Turns ECG rhythm findings into display resources: colour values, string resource IDs and
 * localized text. Findings arrive in one of four forms: an EcgRecord, an AlgorithmDetermination
 * enum, a stored determination string, or a HealthKit-style rhythm string that
 * parseAppleDetermination converts to a RhythmClassification. For a record, the algorithm
 * determination is used when it is present. When neither it nor the raw determination is set,
 * colour and tag are derived from the record's own flags, duration and heart rate, checked in a
 * fixed order. The object holds no state, and the string-based methods log unknown values and fall
 * back to an unsupported or default result.
 */
package analytics

import analytics.ViewUtils.getAppString
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.RhythmClassification
import com.evdabex.aliveecg.DialogStyles
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.R
import logging.Logger2
import com.evdabex.telecommunication.ColorIds
object DeterminationMapper {

    // ==================== ALGO 分析颜色 ====================

    /**
     * 根据算法判定返回颜色资源 ID
     */
    fun getRecordAnalysisColor(record: EcgRecord): Int {
        // Fallback for a record that has neither an algorithm nor a raw determination. The
        // branches are tried top to bottom and the first match wins, so a record shorter than 30
        // 000 ms is unreadable even if afibDetected is true. Example: 45 s, afibDetected null,
        // noisy false, normalSinusRhythm and undetermined null, heartRate 42 gives
        // otherRhythmColor through the below-50 rule.
        if (record.algorithmDetermination == null && record.rawDetermination == null) {
            // 无算法结果时的降级逻辑
            return when {
                record.durationMs < 30 * 1000 -> DialogStyles.unreadableColor
                record.afibDetected == true -> DialogStyles.afibColor
                record.noisy == true -> DialogStyles.unreadableColor
                record.normalSinusRhythm == true -> DialogStyles.normalColor
                record.undetermined == true -> DialogStyles.otherRhythmColor
                // Heart rates from 50 to 100 inclusive reach else and are shown in the unreadable
                // colour, as is any record whose flags are all null or false.
                record.heartRate < 50 -> DialogStyles.otherRhythmColor
                record.heartRate > 100 -> DialogStyles.otherRhythmColor
                else -> DialogStyles.unreadableColor
            }
        }
        // Reached only when at least one determination is set. A HealthKit record with neither one
        // still gets the fallback colours above, because that check comes first.
        if (record.isHealthKit) {
            return ColorIds.healthKitTextColor
        }
        // Here only rawDetermination is set. It is logged with the record uuid and shown in the
        // default colour, since this method has no mapping for raw values.
        if (record.algorithmDetermination == null) {
            Logger2.warn("getEcgAnalysisColor: Unsupported raw finding %s for ecg %s",
                record.rawDetermination, record.uuid)
            return DialogStyles.defaultColor
        }
        // AFIB and SINUS_RHYTHM_WIDE_QRS share the AFib colour. The same grouping appears in
        // getEcgAnalysisColorByString.
        return when (record.algorithmDetermination) {
            AlgorithmDetermination.UNREADABLE,
            AlgorithmDetermination.SHORT,
            AlgorithmDetermination.LONG,
            AlgorithmDetermination.NO_ANALYSIS -> DialogStyles.unreadableColor

            AlgorithmDetermination.AFIB,
            AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS -> DialogStyles.afibColor

            AlgorithmDetermination.NORMAL,
            AlgorithmDetermination.SINUS_RHYTHM -> DialogStyles.normalColor

            AlgorithmDetermination.UNCLASSIFIED,
            AlgorithmDetermination.BRADYCARDIA,
            AlgorithmDetermination.TACHYCARDIA,
            AlgorithmDetermination.SINUS_RHYTHM_PVCS,
            AlgorithmDetermination.SINUS_RHYTHM_PACS -> DialogStyles.otherRhythmColor

            else -> DialogStyles.defaultColor
        }
    }

    // ==================== ALGO 分析标签 ====================

    fun getRecordAnalysisTag(record: EcgRecord): Int {
        // HealthKit records are checked first here, unlike in getRecordAnalysisColor. They get
        // their tag from resolveDetermination() and the heart rate through
        // getAppleDeterminationTag.
        if (record.isHealthKit) {
            return getAppleDeterminationTag(record.resolveDetermination(), record.heartRate)
        } else if (record.algorithmDetermination == null && record.rawDetermination == null) {
            // Same order and thresholds as the colour fallback. For example, a 60 s record with hr
            // 105 and all flags null or false gives R.string.tachycardia, which matches
            // otherRhythmColor.
            val hr = record.heartRate
            return when {
                record.durationMs < 30 * 1000 -> R.string.no_analysis
                record.afibDetected == true -> R.string.afib2
                record.noisy == true -> R.string.no_analysis
                record.normalSinusRhythm == true -> R.string.normal_sinus_rhythm
                record.undetermined == true -> R.string.unclassified
                hr < 50 -> R.string.bradycardia
                hr > 100 -> R.string.tachycardia
                else -> R.string.no_analysis
            }
        }
        // Only rawDetermination is set, so it is logged and shown as unsupported.
        if (record.algorithmDetermination == null) {
            Logger2.warn("getEcgAnalysisTag: Unsupported raw finding %s for ecg %s",
                record.rawDetermination, record.uuid)
            return R.string.unsupported_determination
        }
        // algorithmPackage is passed on because the AFib tag depends on it.
        return getEcgAnalysisTag(record.algorithmDetermination, record.algorithmPackage)
    }

    /**
     * Maps an algorithm determination to a string resource ID, and null is logged and mapped to
     * unsupported_determination. NORMAL and SINUS_RHYTHM share sinus_rhythm2.
     */
    fun getEcgAnalysisTag(
        determination: AlgorithmDetermination?,
        algorithmPackage: String?
    ): Int {
        return when (determination) {
            AlgorithmDetermination.SHORT -> R.string.ecg_short
            AlgorithmDetermination.LONG -> R.string.ecg_long
            AlgorithmDetermination.UNREADABLE -> R.string.unreadable
            AlgorithmDetermination.NO_ANALYSIS -> R.string.no_analysis
            AlgorithmDetermination.UNCLASSIFIED -> R.string.unclassified
            AlgorithmDetermination.AFIB -> {
                // The package is compared ignoring case, so "kaiv2" also selects afib2_1. A null
                // package makes ?. yield null, which is not true, so afib2 is used.
                if (algorithmPackage?.equals("KAIv2", true) == true) {
                    R.string.afib2_1
                } else {
                    R.string.afib2
                }
            }
            AlgorithmDetermination.TACHYCARDIA -> R.string.tachycardia
            AlgorithmDetermination.BRADYCARDIA -> R.string.bradycardia
            AlgorithmDetermination.SINUS_RHYTHM -> R.string.sinus_rhythm2
            AlgorithmDetermination.NORMAL -> R.string.sinus_rhythm2
            AlgorithmDetermination.SINUS_RHYTHM_PVCS -> R.string.ectopics
            AlgorithmDetermination.SINUS_RHYTHM_PACS -> R.string.pacs
            AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS -> R.string.widq

            null -> run {
                Logger2.warn("getEcgAnalysisTag: Unsupported Finding %s")
                R.string.unsupported_determination
            }
        }
    }

    // ==================== ALGO 判定文本 ====================

    /**
     * 根据数据库 algorithmDetermination 字符串返回可读文本
     */
    fun getAlgorithmDeterminationText(determination: String): String {
        // Handled before valueOf, which accepts only exact constant names and throws
        // IllegalArgumentException for anything else. "AFIBv2" gets the afib2_1 text rather than
        // afib2.
        if (determination == "AFIBv2") {
            return getAppString(R.string.afib2_1)
        }

        try {
            // valueOf is case-sensitive, so "afib" or " AFIB" ends up in the catch below.
            val algoEnum = AlgorithmDetermination.valueOf(determination)
            return when (algoEnum) {
                AlgorithmDetermination.SHORT -> getAppString(R.string.ecg_short)
                AlgorithmDetermination.LONG -> getAppString(R.string.ecg_long)
                AlgorithmDetermination.UNREADABLE -> getAppString(R.string.unreadable)
                AlgorithmDetermination.AFIB -> getAppString(R.string.afib2)
                AlgorithmDetermination.TACHYCARDIA -> getAppString(R.string.tachycardia)
                AlgorithmDetermination.BRADYCARDIA -> getAppString(R.string.bradycardia)
                AlgorithmDetermination.UNCLASSIFIED -> getAppString(R.string.unclassified)
                AlgorithmDetermination.NORMAL -> getAppString(R.string.sinus_rhythm2)
                AlgorithmDetermination.NO_ANALYSIS -> getAppString(R.string.no_analysis)
                // PVC and PAC findings use the longer *_description strings here, whereas
                // getEcgAnalysisTag uses ectopics and pacs.
                AlgorithmDetermination.SINUS_RHYTHM_PVCS -> getAppString(R.string.ectopics_description)
                AlgorithmDetermination.SINUS_RHYTHM_PACS -> getAppString(R.string.pacs_description)
                AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS -> getAppString(R.string.widq)
                AlgorithmDetermination.SINUS_RHYTHM -> getAppString(R.string.sinus_rhythm2)

                else -> run {
                    Logger2.warn("getAlgorithmDeterminationText: Unsupported Finding %s")
                    getAppString(R.string.unsupported_determination)
                }
            }
        } catch (e: Exception) {
            // Every failure, including an unknown name, is logged and sent to ErrorReporter with
            // the offending string. It is then shown as unsupported instead of being propagated.
            val message = "Exception thrown while getting the AlgorithmDetermination by string " +
                determination + " from db and exception is " + e
            Logger2.error(message)
            ErrorReporter.report(message)
            return getAppString(R.string.unsupported_determination)
        }
    }

    // ==================== Apple 判定映射 ====================

    private fun parseAppleDetermination(determination: String): RhythmClassification {
        // Matches the rhythm string exactly and case-sensitively. "notSet" and any unrecognised
        // spelling both become NOT_SET, so callers cannot tell them apart.
        return try {
            when (determination) {
                "atrialFibrillation" -> RhythmClassification.ATRIAL_FIBRILLATION
                "sinusRhythm" -> RhythmClassification.SINUS_RHYTHM
                "inconclusiveHighHeartRate" -> RhythmClassification.INCONCLUSIVE_HIGH
                "inconclusiveLowHeartRate" -> RhythmClassification.INCONCLUSIVE_LOW
                "inconclusiveOther" -> RhythmClassification.INCONCLUSIVE_OTHER
                "inconclusivePoorReading" -> RhythmClassification.INCONCLUSIVE_POOR
                "unrecognized" -> RhythmClassification.UNRECOGNIZED
                "notSet" -> RhythmClassification.NOT_SET
                else -> RhythmClassification.NOT_SET
            }
        } catch (e: Exception) {
            Logger2.error("getHealthKitDetermination: Unsupported Finding %s")
            RhythmClassification.NOT_SET
        }
    }

    /**
     * Unknown strings become NOT_SET in the parser and reach defaultColor through else, as
     * UNRECOGNIZED does.
     */
    fun getAppleAnalysisColor(determination: String): Int {
        return try {
            when (parseAppleDetermination(determination)) {
                RhythmClassification.ATRIAL_FIBRILLATION -> DialogStyles.afibColor
                RhythmClassification.SINUS_RHYTHM -> DialogStyles.normalColor
                // The high, low and other inconclusive results share otherRhythmColor, while a
                // poor reading is coloured like an unreadable ECG.
                RhythmClassification.INCONCLUSIVE_HIGH,
                RhythmClassification.INCONCLUSIVE_LOW,
                RhythmClassification.INCONCLUSIVE_OTHER -> DialogStyles.otherRhythmColor
                RhythmClassification.INCONCLUSIVE_POOR -> DialogStyles.unreadableColor
                else -> DialogStyles.defaultColor
            }
        } catch (e: Exception) {
            Logger2.error("getAppleAnalysisColor: Unsupported Finding %s", determination)
            DialogStyles.defaultColor
        }
    }

    /**
     * Takes an already parsed classification together with the heart rate, which changes the tag
     * only for SINUS_RHYTHM and INCONCLUSIVE_HIGH.
     */
    fun getAppleDeterminationTag(appleDet: RhythmClassification, hr: Float): Int {
        return when (appleDet) {
            RhythmClassification.ATRIAL_FIBRILLATION -> R.string.afib2_1
            RhythmClassification.SINUS_RHYTHM -> {
                // 120 is inclusive: hr 120 gives the rapid-heart-rate sinus tag, and 119.9 gives
                // plain sinus_rhythm.
                if (hr >= 120F) R.string.sinus_rhythm_rapid_heart_rate_2
                else R.string.sinus_rhythm
            }
            RhythmClassification.INCONCLUSIVE_HIGH -> {
                // 150 is inclusive: hr 150 gives high_heart_rate, and hr 140 gives the same rapid
                // sinus tag as a fast SINUS_RHYTHM.
                if (hr >= 150F) R.string.high_heart_rate
                else R.string.sinus_rhythm_rapid_heart_rate_2
            }
            RhythmClassification.INCONCLUSIVE_LOW -> R.string.low_heart_rate
            RhythmClassification.INCONCLUSIVE_OTHER,
            RhythmClassification.INCONCLUSIVE_POOR -> R.string.inconclusive_reading
            RhythmClassification.UNRECOGNIZED -> R.string.unrecognized
            RhythmClassification.NOT_SET -> R.string.no_analysis
            else -> R.string.no_analysis
        }
    }

    /**
     * Unlike the colour and tag methods, this one sends UNRECOGNIZED and NOT_SET, and so any
     * unknown string, to else, which yields the unsupported text.
     */
    fun getAppleDeterminationText(determination: String): String {
        return try {
            when (parseAppleDetermination(determination)) {
                RhythmClassification.ATRIAL_FIBRILLATION ->
                    getAppString(R.string.atrial_fibrillation)
                RhythmClassification.SINUS_RHYTHM ->
                    getAppString(R.string.sinus_rhythm)
                RhythmClassification.INCONCLUSIVE_HIGH ->
                    getAppString(R.string.healthkit_inconclusive_high)
                RhythmClassification.INCONCLUSIVE_LOW ->
                    getAppString(R.string.healthkit_inconclusive_low)
                RhythmClassification.INCONCLUSIVE_POOR ->
                    getAppString(R.string.healthkit_inconclusive_poor)
                RhythmClassification.INCONCLUSIVE_OTHER ->
                    getAppString(R.string.inconclusive_reading)

                else -> run {
                    Logger2.warn("getAppleDeterminationText: Unsupported Finding %s")
                    getAppString(R.string.unsupported_determination)
                }
            }
        } catch (e: Exception) {
            Logger2.error("getAppleDeterminationText: Unsupported Finding %s")
            return getAppString(R.string.unsupported_determination)
        }
    }

    // ==================== 字符串判定颜色 ====================

    fun getEcgAnalysisColorByString(determination: String): Int {
        // Same special case as getAlgorithmDeterminationText, checked before valueOf; here it is
        // coloured like AFIB.
        if (determination == "AFIBv2") {
            return DialogStyles.afibColor
        }
        try {
            // Unknown or wrongly cased names make valueOf throw and end in the catch, which logs
            // and returns defaultColor without calling ErrorReporter.
            val determinationEnum = AlgorithmDetermination.valueOf(determination)
            return when (determinationEnum) {
                AlgorithmDetermination.NORMAL,
                AlgorithmDetermination.SINUS_RHYTHM -> DialogStyles.normalColor

                AlgorithmDetermination.SINUS_RHYTHM_PACS,
                AlgorithmDetermination.SINUS_RHYTHM_PVCS,
                AlgorithmDetermination.UNCLASSIFIED,
                AlgorithmDetermination.BRADYCARDIA,
                AlgorithmDetermination.TACHYCARDIA -> DialogStyles.otherRhythmColor

                AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS,
                AlgorithmDetermination.AFIB -> DialogStyles.afibColor

                AlgorithmDetermination.UNREADABLE,
                AlgorithmDetermination.SHORT,
                AlgorithmDetermination.LONG,
                AlgorithmDetermination.NO_ANALYSIS -> DialogStyles.unreadableColor

                else -> DialogStyles.defaultColor
            }
        } catch (e: Exception) {
            Logger2.error("getEcgAnalysisColor: Unsupported Finding %s", determination)
            return DialogStyles.defaultColor
        }
    }
}
