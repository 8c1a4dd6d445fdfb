/*
 * Describes a typed member with a vararg flag; ClassData lists these as properties.
 */
package metadata.model

interface ReceiverParameter : MemberDescriptor {
    val type: Type
    val isVararg: Boolean
}
