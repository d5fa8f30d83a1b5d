/*
 * Holds the log tag of the constraint-tracking worker.
 */
package workers

object Tags {
    const val TAG = "ConstraintTrkngWrkr"
}
