/*
 * Creates view models by finding the initializer registered for the requested class and running it
 * with the provider's creation extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(private vararg val initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last initializer registered for the class wins
        val viewmodel = initializers.fold(null as ViewModel?) { acc, initializer ->
            if (initializer.clazz == modelClass) {
                initializer.initializer(extras) as? ViewModel
            } else {
                acc
            }
        }
        // A class with no registered initializer fails the ViewModelProvider lookup with this
        // exception.
        if (viewmodel == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        } else {
            // The unchecked cast holds because matching compares clazz with modelClass exactly. A
            // request for a subclass never matches its parent's initializer.
            return viewmodel as T
        }
    }
}
