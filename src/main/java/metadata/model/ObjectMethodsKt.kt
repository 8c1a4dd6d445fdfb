/*
 * Tells whether a member of a companion class is a function shaped like equals(Object), hashCode()
 * or toString().
 */
package metadata.model

@JvmName("isOverridingObjectMember")
fun MemberDescriptor.isOverridingObjectMember(): Boolean = ownerClass.isCompanion && this is FunctionDescriptor && isEqualsHashCodeOrToString(this)

/**
 * equals matches only if its first parameter is a SimpleType whose ClassData classifier has fqName
 * java.lang.Object, and any failed cast or null gives false. hashCode and toString need no
 * parameters.
 */
private fun isEqualsHashCodeOrToString(f: FunctionDescriptor): Boolean= when (f.name.asString()) {
    "equals" -> f.valueParameters.firstOrNull()?.type?.let { it as? SimpleType }?.classifier?.let { it as? ClassData }
        ?.fqName?.asString() == "java.lang.Object"
    "hashCode", "toString" -> f.valueParameters.isEmpty()
    else -> false
}
