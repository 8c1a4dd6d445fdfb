/*
 * Declares a Type that also carries a second Type, its expanded form.
 */
package metadata.model

interface AbbreviatedType : Type {
    val expandedType: Type
}
