package app.work

import data.ProgressData

/**
 * A progress entry for a work spec.
 */
class WorkProgress(
    val workSpecId: String,
    val progress: ProgressData
)
