/*
 * Describes one class declaration as a classifier with modifiers and a parent. It holds links to
 * its outer class and supertypes, its nested names, constructors, functions, properties and
 * fields, and flags for its kind. Members point back to it through ownerClass, and ObjectMethodsKt
 * reads it as a SimpleType classifier.
 */
package metadata.model

import naming.FqName
import naming.Name

interface ClassData : ClassifierDescriptor, Modifiable, DeclarationDescriptorNonRoot {
    val outerClass: ClassData?
    val sealedSubclasses: Collection<SimpleType>
    val fqName: FqName?
    val nestedClassNames: Collection<Name>
    val functions: Collection<FunctionDescriptor>
    val constructorList: Collection<ConstructorDescriptor>
    /**
     * Nullable, so a class can report no primary constructor while constructorList may still hold
     * others.
     */
    val primaryConstructor: PrimaryConstructorDescriptor?
    val supertypes: Collection<SimpleType>
    val properties: Collection<ReceiverParameter>
    val fields: Collection<FieldDescriptor>
    val isEnum: Boolean
    val isInline: Boolean
    val isFun: Boolean
    val isDataClass: Boolean
    val isSealed: Boolean
    val isCompanion: Boolean
}
