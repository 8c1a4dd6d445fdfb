/*
 * Declares an empty internal marker interface, which @PublishedApi lets public inline functions
 * reference.
 */
package reflection

@PublishedApi
internal interface Marker
