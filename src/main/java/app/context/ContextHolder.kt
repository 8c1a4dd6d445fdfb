/*
 * A TypeHolder that may also carry a naming Context, possibly null.
 */
package app.context

import app.naming.Context

interface ContextHolder : TypeHolder {
    val context: Context?
}
