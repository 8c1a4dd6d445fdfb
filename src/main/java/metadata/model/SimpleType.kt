/*
 * Describes a named type with its classifier, its type arguments and a nullable mark.
 */
package metadata.model

interface SimpleType : Type {
    val simpleName: String
    val fullName: String
    val classifier: ClassifierDescriptor
    val arguments: List<Type>
    val isMarkedNullable: Boolean
}
