/*
 * Top-level factories that call the Flag constructors for boolean proto fields and for fields with
 * a given value.
 */
package app.flags2

fun createBooleanFlag(field: ProtoBooleanField): Flag = Flag(field)

fun createFlag(field: ProtoFieldSpec<*>, value: Int): Flag = Flag(field, value)
