/*
 * Holds a delegate that starts as the EMPTY sentinel, and a handler taken when the delegate is
 * provided.
 */
package components

import inject.Supplier

class Provider {
    @Volatile
    var delegate: Any? = EMPTY

    // Taken once, when the delegate is provided, and handed the supplier.
    var pendingHandler: ((Supplier) -> Unit)? = {}

    companion object {
        val EMPTY = Any()
    }
}
