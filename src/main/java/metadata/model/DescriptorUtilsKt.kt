/*
 * True only for a NullableType that has an inner type and whose isDefinitelyNotNullType is false.
 */
package metadata.model

fun Type.isDefinitelyNotNull(): Boolean = this is NullableType && innerType != null && !isDefinitelyNotNullType
