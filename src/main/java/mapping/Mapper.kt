/*
 * Maps one value to another; the interface has a single method and can be written as a lambda.
 */
package mapping

fun interface Mapper {
    fun map(value: Any?): Any?
}
