/*
 * Holds the process-wide work database and the named constraint trackers, made on the first
 * getInstance. WorkQueue records each enqueued spec together with its flag, in call order.
 */
package workmanager

import android.content.Context
import androidx.work.impl.WorkDatabase_Impl
import app.work.WorkSpec
import trackers.Dispatcher

class WorkManagerHolder(val workDatabase: WorkDatabase_Impl, val trackers: MutableMap<String, Dispatcher>) {
    companion object {
        private var instance: WorkManagerHolder? = null

        @Synchronized
        fun getInstance(context: Context): WorkManagerHolder =
            instance ?: WorkManagerHolder(WorkDatabase_Impl(), HashMap()).also { instance = it }
    }
}

class WorkQueue {
    val enqueued = ArrayList<Pair<WorkSpec, Boolean>>()

    @Synchronized
    fun enqueue(spec: WorkSpec, flag: Boolean) { enqueued.add(spec to flag) }
}
