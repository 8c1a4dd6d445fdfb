/*
 * Declares Type as an annotated declaration, the base of the other type interfaces here.
 */
package metadata.model

interface Type : Annotated
