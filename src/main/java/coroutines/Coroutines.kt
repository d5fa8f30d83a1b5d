/*
 * Keeps a sent message's answer in a volatile field and launches coroutines. Builders.launch
 * treats a null context as empty.
 */
package coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

typealias Scope = CoroutineScope

// Keeps the answer that came back to a sent message.
class Reply(val opcode: Int) {
    @Volatile
    var value: Any? = null
}

object Builders {
    /**
     * The block receives the new coroutine's own scope, not the outer scope passed in, so anything
     * it launches becomes a child of this job.
     */
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend (CoroutineScope) -> Unit, flags: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { block(this) }
}
