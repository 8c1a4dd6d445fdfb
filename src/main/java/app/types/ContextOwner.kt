/*
 * Adds no members, so any ContextOwner works wherever a ReceiverContext is expected.
 */
package app.types

interface ContextOwner : ReceiverContext
