/*
 * Wraps an optional inner type and flags definitely-not-null types.
 */
package metadata.model

interface NullableType : Type {
    val innerType: Type?
    val isDefinitelyNotNullType: Boolean
}
