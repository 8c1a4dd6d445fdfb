package reflection

import classloading.classLoaderOf
import runtime.KClassImpl
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Values are held weakly so unused KClassImpl instances can be collected. Cleared entries are
 * removed on lookup.
 */
private val cache: ConcurrentMap<ClassLoaderKey, WeakReference<KClassImpl>> = ConcurrentHashMap()

internal fun Class<*>.kClassOf(): KClassImpl {
    val loader = classLoaderOf()
    val key = ClassLoaderKey(loader)
    cache[key]?.let { cachedRef ->
        cachedRef.get()?.let { cachedKClass ->
            return cachedKClass
        } ?: run {
            // There is a stale ref which should be removed
            cache.remove(key, cachedRef)
        }
    }

    val newKClass = KClassImpl.create(loader)

    try {
        while (true) {
            // A null result means our value was stored. A live value from another thread wins. A
            // cleared one is removed and the store is retried.
            cache.putIfAbsent(key, WeakReference(newKClass))?.let { oldRef ->
                oldRef.get()?.let { oldValue ->
                    return oldValue
                } ?: run {
                    cache.remove(key, oldRef)
                }
            } ?: return newKClass
        }
    } finally {
        // Drop the key's strong reference so the class loader can still be garbage collected
        key.setLoaderReference(null)
    }

}
