// Stand-in for androidx.lifecycle (Google's Maven only): a registry that keeps its observers and events.
package androidx.lifecycle

enum class n_2 { ON_PAUSE, ON_STOP }

class LifecycleRegistry {
    val observers = ArrayList<Any>()
    val events = ArrayList<n_2>()

    fun a(observer: Any) { observers.add(observer) }

    /**
     * Only records the event; unlike androidx LifecycleRegistry, nothing is dispatched to the
     * observers kept by a.
     */
    fun e(event: n_2) { events.add(event) }
}

// A process's lifecycle counters: a started, b resumed; c pause sent, d stop sent.
class H_2(val f: LifecycleRegistry) {
    var a = 0
    var b = 0
    var c = false
    var d = false
}
