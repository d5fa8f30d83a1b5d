/*
 * Produces an instance on demand; get is declared non-null.
 */
package providers

fun interface InstanceFactory {
    fun get(): Any
}
