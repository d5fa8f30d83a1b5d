/*
 * Packs its arguments into a list in call order, keeping nulls.
 */
package collections

object Codec {
    fun encode(vararg items: Any?): List<Any?> = items.toList()
}
