/*
 * Holds the settable future that carries a worker's result.
 */
package workmanager

import futures.SettableFuture

class WorkerFuture {
    val resultFuture = SettableFuture<Any?>()
}
