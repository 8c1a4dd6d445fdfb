/*
 * Exposes the finality, abstractness, static flag and visibility shared by ClassData and every
 * member.
 */
package metadata.model

import descriptors.DescriptorVisibility

interface Modifiable : DeclarationDescriptor {
    val isFinal: Boolean
    val isAbstract: Boolean
    val isStatic: Boolean
    val visibility: DescriptorVisibility
}
