/*
 * Holds an export's outcome: a success flag and, when it failed, an error guarded by lock.
 */
package export

class ExportResult(val isSuccess: Boolean) {
    val lock = Any()

    // Set under lock.
    var error: Throwable? = null
}
