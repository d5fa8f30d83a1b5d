/*
 * Keeps whatever was set last, result or exception, in one volatile field, so every call replaces
 * the one before it.
 */
package taskapi

// Holds the result or the exception that completed the task.
class TaskSource {
    @Volatile
    var outcome: Any? = null

    fun setResult(result: Any?) { outcome = result }

    fun setException(e: Exception) { outcome = e }
}
