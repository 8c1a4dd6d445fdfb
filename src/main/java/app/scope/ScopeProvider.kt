/*
 * A Tooltips type that can also supply a nullable LogWriter.
 */
package app.scope

import tooltips.Tooltips
import metadata.model.LogWriter

interface ScopeProvider
    : Tooltips
{
    fun getScope(): LogWriter?
}
