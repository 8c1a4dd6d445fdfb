/*
 * Pairs a value parameter with its TypeInfo; name is read on every access.
 */
package app.metadata.types

import s9.X_2

class ValueParameterInfo(private val kmValueParameter: X_2, val type: TypeInfo) {
    val name: String
        get() = kmValueParameter.e()
}
