/*
 * Describes a field member with its type and its lateinit and const flags.
 */
package metadata.model

interface FieldDescriptor : MemberDescriptor {
    val type: Type
    val isLateinit: Boolean
    val isConst: Boolean
}
