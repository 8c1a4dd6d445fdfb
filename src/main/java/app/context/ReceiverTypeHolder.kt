/*
 * A TypeHolder that also exposes a ReceiverType, which is never null.
 */
package app.context

import app.typesystem.ReceiverType

interface ReceiverTypeHolder : TypeHolder {
    val receiverType: ReceiverType
}
