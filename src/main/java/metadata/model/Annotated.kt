/*
 * Lets a declaration expose its annotations, look one up by FqName, and report whether it is
 * deprecated.
 */
package metadata.model

import naming.FqName

interface Annotated : DeclarationDescriptor {
    val annotations: Collection<ClassDescriptor>

    fun findAnnotation(fqName: FqName): ClassDescriptor?

    val isDeprecated: Boolean
}
