/*
 * Describes a package by its FqName and nested packages, with a lookup that takes a name predicate
 * and returns ClassData entries.
 */
package metadata.model

import naming.FqName
import naming.Name

interface PackageScope : Annotated, DeclarationDescriptor {
    val fqName: FqName
    val subPackages: Collection<PackageScope>

    fun getContributedFunctions(nameFilter: (Name) -> Boolean): Collection<ClassData>
}
