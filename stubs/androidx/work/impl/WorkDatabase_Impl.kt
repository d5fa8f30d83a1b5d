// Stand-in for WorkManager's database (androidx.work.impl): work specs kept in memory.
package androidx.work.impl

import app.work.WorkSpec

class WorkDatabase_Impl {
    /**
     * Specs live only in this map; WorkManager keeps them in a Room database.
     */
    val workSpecs = HashMap<String, WorkSpec>()

    fun workSpecDao() = WorkSpecDao(workSpecs)
}

class WorkSpecDao(private val workSpecs: Map<String, WorkSpec>) {
    fun getWorkSpec(id: String) = workSpecs[id]
}
