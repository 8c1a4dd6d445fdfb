/*
 * Names a class by ClassId, with optional ClassData; Annotated represents each annotation as one
 * of these.
 */
package metadata.model

import naming.ClassId

interface ClassDescriptor : DeclarationDescriptor {
    val classId: ClassId
    val constructors: Collection<CallableDescriptor>
    val isInner: Boolean
    val isData: Boolean
    val classData: ClassData?
}
