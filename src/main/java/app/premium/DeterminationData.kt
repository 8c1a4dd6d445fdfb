/*
 * One breakdown row: a determination name, its count and a source flag.
 */
package app.premium

data class DeterminationData(
    val determinationName: String,
    val determinationCount: Int = 0,
    val isAppleDetermination: Boolean = false
)
