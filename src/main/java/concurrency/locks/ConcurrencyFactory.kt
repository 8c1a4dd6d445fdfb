/*
 * Declares how to build the package's suppliers, thunks, transformers, predicates, caches and
 * memoizers. computeNow is the only member that returns a supplier's result directly rather than a
 * wrapper around it.
 */
package concurrency.locks

/**
 * Factory interface to construct concurrency primitives.
 */
interface ConcurrencyFactory {

	fun <K, V> newMemoizer(): Memoizer<K, V>

	fun <T> newThunk(supplier: () -> T): Thunk<T>

	fun <T> newCheckedSupplier(supplier: () -> T): CheckedSupplier<T>

	fun <K, V> newTransformer(function: (K) -> V): Transformer<K, V>

	fun <T> computeNow(supplier: () -> T): T

	fun <T> newValidated(supplier: () -> T,
		isValidProvider: (Boolean) -> T,
		validationHandler: (T) -> Unit): CheckedSupplier<T>

	fun <K, V> newCache(): Cache<K, V>

	fun <K, V> newPredicate(predicate: (K) -> V): PredicateFunction<K, V>

	fun <T> newDefaulted(supplier: () -> T, defaultValue: T): CheckedSupplier<T>
}
