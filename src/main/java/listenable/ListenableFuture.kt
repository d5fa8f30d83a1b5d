/*
 * Describes a cancellable future that runs each listener on its given executor once the future
 * completes.
 */
package listenable

import java.util.concurrent.Executor

interface ListenableFuture<V> {
    fun addListener(listener: Runnable, executor: Executor)

    fun cancel(mayInterruptIfRunning: Boolean): Boolean
}
