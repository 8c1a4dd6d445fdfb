/*
 * Describes a function member: its parameters, an optional return type, a suspend flag and any
 * linked property.
 */
package metadata.model

interface FunctionDescriptor : MemberDescriptor, DeclarationDescriptorNonRoot {
    val valueParameters: List<ValueParameter>
    val correspondingProperty: CallableDescriptor?
    val isSuspend: Boolean
    val returnType: Type?
}
