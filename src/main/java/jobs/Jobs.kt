/*
 * Pairs a worker with a future for its foreground info, and keeps the error reported for an ad
 * load; onError replaces any earlier error.
 */
package jobs

import androidx.work.ListenableWorker
import futures.SettableFuture

class ForegroundJob(val worker: ListenableWorker) {
    val future = SettableFuture<Any?>()
}

open class LoadCallback(val adObject: Any?, val adRequest: Any?) {
    var error: Any? = null

    open fun onError(error: Any?) { this.error = error }
}
