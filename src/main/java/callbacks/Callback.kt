/*
 * A callback tagged with an opcode whose ready flag is volatile, so a thread other than the one
 * calling onReady still sees it set.
 */
package callbacks

class Callback(val opcode: Int, val target: Any?) {
    @Volatile
    var ready = false

    fun onReady() { ready = true }
}
