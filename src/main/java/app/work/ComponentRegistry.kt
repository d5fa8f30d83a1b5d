/*
 * Maps a key and a name, taken as a pair, to a component; lookup gives null when the pair is
 * absent.
 */
package app.work

class ComponentRegistry {
    val components = HashMap<Pair<Any, String>, Any?>()

    fun lookup(key: Any, name: String) = components[key to name]
}
