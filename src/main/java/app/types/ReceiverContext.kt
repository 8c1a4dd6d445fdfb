/*
 * Adds no members to ReceiverBase; it exists only as a distinct subtype.
 */
package app.types

interface ReceiverContext : ReceiverBase
