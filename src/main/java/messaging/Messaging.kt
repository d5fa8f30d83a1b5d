/*
 * Carries intents and replies. An IntentTask pairs an intent with the future its handling
 * completes, and IntentHandler records every intent it is given. A ReplyHandler stores the
 * answering buffer on a coroutine Reply's volatile value, where another thread can read it.
 */
package messaging

import android.content.Intent
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

typealias Messenger = channels.Messenger

class IntentTask(val intent: Intent, val completer: CompletableFuture<Any?>)

class IntentHandler {
    companion object {
        /**
         * handled is one static list shared by all callers and nothing here clears it, so readers
         * look only at its last entry.
         */
        val handled = ArrayList<Intent>()

        fun handleIntent(intent: Intent) { handled.add(intent) }
    }
}

fun interface RemoteJob {
    fun fetch(): Any?
}

fun interface Reply {
    fun reply(reply: ByteBuffer?)
}

// Hands what comes back to its target.
class ReplyHandler(val opcode: Int, val target: coroutines.Reply) : Reply {
    override fun reply(reply: ByteBuffer?) { target.value = reply }
}
