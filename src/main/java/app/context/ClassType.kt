/*
 * Adapts a ClassDescriptor into a TypeHolder: the type is read from the descriptor's defaultType
 * on each access, and equality and hashing follow the descriptor alone.
 */
package app.context

import app.descriptor.ClassDescriptor
import app.typesystem.DefaultType

/**
 * A receiver whose type is the default type of a class.
 */
open class ClassType(
        final override val classDescriptor: ClassDescriptor,
        original: ClassType?)
    : TypeHolder, ClassDescriptorHolder {
    /**
     * A null original makes this instance its own original.
     */
    private val original = original ?: this
    private val descriptor = classDescriptor

    override val type: DefaultType
        get() = classDescriptor.defaultType

    /**
     * The original is ignored, and any argument that is not a ClassType gives false.
     */
    override fun equals(other: Any?): Boolean {
        val otherType = other as? ClassType
        return classDescriptor == otherType?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
