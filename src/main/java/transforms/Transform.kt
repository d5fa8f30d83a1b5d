/*
 * Combines the running value with the next one; ForwardingSink applies it to every value it emits.
 */
package transforms

fun interface Transform {
    fun apply(accumulated: Any?, value: Any?): Any?
}
