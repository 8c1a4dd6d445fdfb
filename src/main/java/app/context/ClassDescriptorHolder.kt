/*
 * A TypeHolder that also exposes a ClassDescriptor for callers.
 */
package app.context

import app.descriptor.ClassDescriptor

interface ClassDescriptorHolder : TypeHolder {
    val classDescriptor: ClassDescriptor
}
