package app.context

import app.descriptor.ClassDescriptor
import app.naming.Context
import app.typesystem.ReceiverType

/**
 * A receiver for a class descriptor, carrying an optional [Context].
 */
class ClassReceiverContext(
        private val classDescriptor: ClassDescriptor,
        receiverType: ReceiverType,
        override val context: Context?,
        typeHolder: TypeHolder?
) : ContextBase(receiverType, typeHolder), ContextHolder {
    /**
     * The class descriptor is used only here, to label this receiver in debug output.
     */
    override fun toString(): String = "$type: Ctx { $classDescriptor }"
}
