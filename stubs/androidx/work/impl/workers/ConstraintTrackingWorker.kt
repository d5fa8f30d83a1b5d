// Stand-in for WorkManager's ConstraintTrackingWorker (androidx.work.impl.workers); its work is TaskRunnable 9.
package androidx.work.impl.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.tasks.TaskRunnable
import futures.SettableFuture

class ConstraintTrackingWorker(context: Context, val a: WorkerParameters) : ListenableWorker(context, a) {
    val b = Any()

    // Set when the constraints become unmet; read under b.
    @Volatile
    var c = false
    val d = SettableFuture<Any?>()
    var e: ListenableWorker? = null

    override fun startWork(): SettableFuture<Any?> {
        backgroundExecutor.execute(TaskRunnable(9, this))
        return d
    }
}
