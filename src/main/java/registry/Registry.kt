/*
 * Keeps callbacks in a concurrent deque, so threads can add callbacks while others iterate over
 * it.
 */
package registry

import callbacks.Callback
import java.util.concurrent.ConcurrentLinkedDeque

class Registry {
    val listeners = ConcurrentLinkedDeque<Callback>()
}
