/*
 * Stores a future's state: a value that is set once, and a queue of listener and executor pairs to
 * run when it is set. ThreadConfig holds a thread priority and a StrictMode policy.
 */
package executors

import android.os.StrictMode
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

// A future's storage: value is null until the future completes.
open class Slot {
    @Volatile
    @JvmField
    var value: Any? = null

    /**
     * Entries are drained by Futures.releaseWaiters, and each listener runs on the executor it was
     * paired with.
     */
    @JvmField
    val listeners = ConcurrentLinkedQueue<Pair<Runnable, Executor>>()
}

class ThreadConfig(val priority: Int, val threadPolicy: StrictMode.ThreadPolicy?)
