/*
 * Wraps a settable future; setException completes it with the throwable itself as its value.
 */
package completion

import futures.SettableFuture

class Completer {
    val future = SettableFuture<Any?>()

    fun setException(e: Throwable) = future.complete(e)
}
