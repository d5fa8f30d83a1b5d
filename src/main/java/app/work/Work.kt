/*
 * Describes work to run: its spec and required trackers, a key where equal ids with different
 * generations stay distinct, and a database insert adapter.
 */
package app.work

import androidx.work.impl.WorkDatabase_Impl

// constraints: the names of the trackers whose state must be true before the work runs.
class WorkSpec(val id: String, val constraints: Set<String>)

data class WorkKey(val workSpecId: String, val generation: Int)

class WorkInsertAdapter(val database: WorkDatabase_Impl, val kind: Int)
