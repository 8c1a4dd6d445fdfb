/*
 * Describes a class constructor as a member whose parameter list may be null.
 */
package metadata.model

interface ConstructorDescriptor : MemberDescriptor, DeclarationDescriptorNonRoot {
    val valueParameters: List<ValueParameter>?
}
