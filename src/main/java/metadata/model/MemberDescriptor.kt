/*
 * Marks a named, annotated, modifiable declaration that belongs to one owning ClassData.
 */
package metadata.model

interface MemberDescriptor : Annotated, Modifiable, Named {
    val ownerClass: ClassData
}
