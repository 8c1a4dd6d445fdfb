/*
 * Turns an algorithm evaluation result and a recording result into a pending ECG entity, and also
 * holds two small helpers for strings and browser launches. buildEcgRecord pulls the classifier
 * and inversion data out of the evaluation. It passes the classifier data to toAiResultModel to
 * build the AlgDetail, and reads the determination's serialized name through the getSerializedName
 * extension. Missing classifier or inversion data is only logged as a warning, and the fields that
 * depend on it become null or false.
 */
package sdk.ekg.repository

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.model.AlgDetail
import app.model.PendingEkgEntity
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.ai.AlgorithmUtils
import com.evdabex.ai.ClassifierData
import com.evdabex.ai.EvaluationResult
import com.evdabex.ai.InversionData
import com.evdabex.ecg.record.RecordResult
import com.google.gson.annotations.SerializedName
import logging.Logger2
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object AiResultMapper {
    /**
     * Converts an Alg ClassifierData object into our custom AlgDetail model object
     */
    private fun toAiResultModel(
        classifierResult: ClassifierData?
    ): AlgDetail? {
        classifierResult?.let {
            
            Logger2.logger.debug("kai classifierResult %s", it)

            // Quick and dirty way to check if we have a v1 result or a v2 result
            val firstSetOfRanks = classifierResult.result.text
            // A non-empty result text marks a v1 (KAI) result, and null or empty text marks a v2
            // result.
            val isV1Result = !firstSetOfRanks.isNullOrEmpty()

            // Algsuite version is common
            val algSuiteVersion = "${classifierResult.kardiaAiVersionMajor}.${classifierResult.kardiaAiVersionMinor}.${classifierResult.kardiaAiVersionRev}"
            
            // In the v2 branch each flag is "true" only for its own determination and "unknown"
            // otherwise, never "false". For example, AFIB gives afib "true", noise "unknown" and
            // nsr "unknown".
            return if (!isV1Result) {
                val classification = classifierResult.result.determination
                val afibDetected = if (classification == AlgorithmDetermination.AFIB) "true" else "unknown"
                val noiseDetected = if (classification == AlgorithmDetermination.UNREADABLE) "true" else "unknown"
                val nsrDetected = if (classification == AlgorithmDetermination.NORMAL) "true" else "unknown"

                AlgDetail(
                    algSuiteVersion = algSuiteVersion,
                    afibResult = afibDetected,
                    kaiResult = null,
                    kaiVersion = null,
                    noiseResult = noiseDetected,
                    nsrResult = nsrDetected
                )
            } else {
                // v1/KAI model
                val kaiClassification = classifierResult.result.determination
                // The v1 branch stores the assembled version as kaiVersion and leaves
                // algSuiteVersion null. A constant without a SerializedName annotation gives a
                // null kaiResult.
                val determinationString = kaiClassification?.getSerializedName()
                return AlgDetail(
                    algSuiteVersion = null,
                    kaiVersion = algSuiteVersion,
                    kaiResult = determinationString,
                )
            }
        }
        // Reached only when classifierResult is null.
        return null
    }

    /**
     * Uses reflection to find the enum constant's field by its name and returns its Gson
     * SerializedName value. It gives null when the constant has no such annotation or the field is
     * not found.
     */
    private fun Enum<*>.getSerializedName(): String? = try {
        javaClass.getField(this.name).getAnnotation(SerializedName::class.java)?.value
    } catch (e: NoSuchFieldException) {
        null
    }
    fun buildEcgRecord(ekgRecordResult: RecordResult, input: EvaluationResult): PendingEkgEntity {
        val inputClassifierData: ClassifierData? = input.getData(ClassifierData::class.java)
        val inputInversionData: InversionData? = input.getData(InversionData::class.java)

        if(inputClassifierData == null){
            Logger2.logger.warning("EvaluationData $input did not contain classifier results!")
        }
        if(inputInversionData == null){
            Logger2.logger.warning("EvaluationData $input did not contain an inversion result")
        }

        //Map the classifier data from ALG to our custom data model
        val aiResult = toAiResultModel(inputClassifierData)
        val aiResultStr = inputClassifierData?.result?.text
        val determinationStr = inputClassifierData?.result?.determination?.getSerializedName()
        val enhancedAtcPathInput = input.enhancedAtcPath
        val rawAtcPathInput = input.rawAtcPath
        val averageHeartRateInput = input.averageHeartRate
        // needsInversion is true only when the inversion value equals 1, so missing inversion data
        // gives false.
        val inversionResInput = inputInversionData?.result?.value
        // Determine whether the ECG needs to be inverted
        val needsInversion = inversionResInput == 1

        // Collect ECG-related info from input
        val localId = ekgRecordResult.getLocalRecordingId()
        val bpm = ekgRecordResult.getDisplayBpm()
        // The recording's UTC epoch milliseconds become a DateTime pinned to the UTC zone.
        val time = DateTime(ekgRecordResult.getDateTimeUtcMillis()).withZone(DateTimeZone.UTC)

        //Create the ECG record
        val ekgRecord : PendingEkgEntity =
            PendingEkgEntity(
                algDetail = aiResult,
                algPackage = inputClassifierData?.let { AlgorithmUtils.algorithmVersionOf(it.kardiaAiVersionMajor) },
                algDetermination = determinationStr,
                atcFileEnhanced = enhancedAtcPathInput,
                atcFileOriginal = rawAtcPathInput,
                bpm = averageHeartRateInput,
                inverted = needsInversion,
                localId = localId,
                recDeviceSerialNumber = ekgRecordResult.getRecordingDeviceData()?.serialNumber,
                recordedAt = time,
                requestedQt = false
            )
        return ekgRecord
    }

    /**
     * Removes every "[" and "]" anywhere in the string, not only at the ends, so "[a, [b]]"
     * becomes "a, b".
     */
    fun stripBrackets(str: String): String {
        return str.replace("[", "").replace("]", "")
    }

    //Opens URL in default native browser
    fun openInBrowser(context: Context, url: String) {
        try {
            // A blank URL does nothing. Any exception from parsing the URL or starting the
            // activity, such as no app handling the intent, is logged and not rethrown.
            if (!url.isBlank()) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }catch (e:Exception){
            Logger2.logger.error("openInBrowser: Exception $e")
        }

    }
}
