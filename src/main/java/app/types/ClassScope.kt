/*
 * Declares no members of its own; its whole contract comes from ScopeBase.
 */
package app.types

interface ClassScope : ScopeBase
