package app.context

import app.descriptor.DeclarationDescriptor
import app.naming.Context
import app.typesystem.ReceiverType

/**
 * A receiver for a declaration descriptor, carrying an optional [Context].
 */
class DeclarationReceiverContext(
    val declarationDescriptor: DeclarationDescriptor,
    receiverType: ReceiverType,
    override val context: Context?,
    typeHolder: TypeHolder?
) : ContextBase(receiverType, typeHolder), ContextHolder {
    /**
     * Unlike the class variant, this string leaves out the receiver type.
     */
    override fun toString() = "Cxt { $declarationDescriptor }"
}
