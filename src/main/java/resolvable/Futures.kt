/*
 * Holds the state shared by slot-based futures: an atomic updater for a slot's value, a sentinel
 * for null results, and the routine that runs pending listeners. SettableFuture stores its outcome
 * through UPDATER and then calls releaseWaiters.
 */
package resolvable

import executors.Slot
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

object Futures {
    /**
     * newUpdater fails when the class is initialized if Slot has no volatile reference field named
     * value that is reachable from here.
     */
    @JvmField
    val UPDATER: AtomicReferenceFieldUpdater<Slot, Any?> =
        AtomicReferenceFieldUpdater.newUpdater(Slot::class.java, Any::class.java, "value")

    // Stands for a null result, since null in a slot means "not completed".
    @JvmField
    val NULL = Any()

    // Each pending listener is polled off the queue, so it runs once however often this is called.
    fun releaseWaiters(slot: Slot) {
        while (true) {
            // poll removes one entry atomically, so two threads releasing at once split the
            // listeners between them rather than both running one.
            val (listener, executor) = slot.listeners.poll() ?: return
            // If an executor throws, the exception leaves the loop and the remaining listeners
            // stay queued until the next release.
            executor.execute(listener)
        }
    }
}
