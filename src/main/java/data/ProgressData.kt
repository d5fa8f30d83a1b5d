/*
 * Wraps a key-value map; b gives the value under a key only when it is a String, and null
 * otherwise.
 */
package data

// Key-value data: a worker's input and its progress.
class ProgressData(val values: Map<String, Any?>) {
    fun b(key: String): String? = values[key] as? String
}
