/*
 * Holds algorithm results for a recording; the result strings default to "unknown", the
 * probabilities to 0 and errors to null.
 */
package app.model

data class AlgDetail (
        val afibResult: String? = "unknown",
        val algSuiteVersion: String?,
        val errors: String? = null,
        val kaiResult: String?,
        val kaiVersion: String?,
        val noiseProbability: Int? = 0,
        val noiseResult: String? = "unknown",
        val nsrResult: String? = "unknown",
        val nsrProbability: Int? = 0
)
