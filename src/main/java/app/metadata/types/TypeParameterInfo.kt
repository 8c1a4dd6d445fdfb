/*
 * A type parameter is nullable only when it has bounds and every bound is nullable.
 */
package app.metadata.types

import o9.s_2
import s9.S_2

class TypeParameterInfo(private val kmTypeParameter: S_2, val upperBounds: List<TypeInfo>): HasNullability {
    override val nullability: s_2
        get() = toNullability(false, upperBounds, null)
}
