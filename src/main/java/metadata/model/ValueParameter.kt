/*
 * Describes a named, typed parameter that can report whether it has a default value.
 */
package metadata.model

import naming.Name

interface ValueParameter : Annotated {
    val name: Name
    val type: Type

    fun hasDefaultValue(): Boolean
}
