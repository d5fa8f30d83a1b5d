/*
 * A single-method consumer of events, usable as a lambda.
 */
package consumers

import events.Event

fun interface Acceptor {
    fun accept(event: Event)
}
