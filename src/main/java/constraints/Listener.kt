/*
 * A listener with a fixed key; its volatile value can be set by one thread and read by another.
 */
package constraints

abstract class Listener(val key: Any?) {
    @Volatile
    var value: Any? = null

    abstract fun dispatch(key: Any?, state: Any?)
}
