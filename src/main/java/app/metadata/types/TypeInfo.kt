/*
 * Wraps an N_2 with its already mapped type arguments. Nullability comes from the marked flag,
 * upperBounds and outerType through toNullability, and it is recomputed on every read.
 */
package app.metadata.types

import A9.d_2
import o9.s_2
import s9.N_2
import s9.a_2
import s9.k_2

class TypeInfo(
    private val kmType: N_2,
    val typeArguments: List<TypeInfo>,
    private val outerType: TypeInfo? = null,
    val upperBounds: List<TypeInfo> = emptyList()
) : HasNullability {
    /**
     * This is null unless the classifier is a k_2.a_2. For example, "a/b/C" becomes "a.b.C".
     */
    val className: String? = (kmType.l() as? k_2.a_2)
        ?.a()
        ?.replace('/', '.')
    private val arguments: List<TypeArgumentInfo> = d_2.a(kmType).map { it.toTypeArgumentInfo() }
    val isNullable: Boolean
        get() = a_2.e(kmType)

    override val nullability: s_2
        get() = toNullability(isNullable, upperBounds, outerType)

}
