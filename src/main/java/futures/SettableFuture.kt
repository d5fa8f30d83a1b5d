/*
 * Implements a future that is completed at most once, by compare-and-set on its slot value, and
 * releases its listeners on completion. A null result is stored as Futures.NULL and a cancellation
 * as a new CancelledValue, because a null value means not yet done. complete gives false when
 * another outcome got there first.
 */
package futures

import executors.Slot
import listenable.ListenableFuture
import resolvable.Futures
import java.util.concurrent.Executor

class CancelledValue

class SettableFuture<V> : Slot(), ListenableFuture<V> {
    fun setResult(result: V): Boolean = complete(result ?: Futures.NULL)

    // Completes with the other future's outcome once that one completes.
    fun set(future: ListenableFuture<*>) = future.addListener({ complete((future as Slot).value) }, Runnable::run)

    /**
     * Gives true only if this call was the one that completed the future.
     */
    override fun cancel(mayInterruptIfRunning: Boolean) = complete(CancelledValue())

    override fun addListener(listener: Runnable, executor: Executor) {
        listeners.add(listener to executor)
        // The listener is queued before value is checked, so one added during a concurrent
        // complete is still run. Polling in releaseWaiters runs each listener only once, even when
        // both paths release.
        if (value != null) Futures.releaseWaiters(this)
    }

    fun complete(outcome: Any?): Boolean {
        // Only the first outcome is stored; later calls return false and leave value as it is.
        if (!Futures.UPDATER.compareAndSet(this, null, outcome)) return false
        Futures.releaseWaiters(this)
        return true
    }
}
