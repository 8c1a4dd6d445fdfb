/*
 * Defines an Error subclass carrying only a message, so catch blocks for Exception miss it.
 */
package reflection

class ReflectionError(message: String) : Error(message)
