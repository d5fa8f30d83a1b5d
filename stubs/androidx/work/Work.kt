// Stand-in for WorkManager's worker API (androidx.work), which is not served here.
package androidx.work

import android.content.Context
import data.ProgressData
import futures.SettableFuture
import listenable.ListenableFuture
import java.util.UUID
import java.util.concurrent.Executor

class WorkerParameters(
    val id: UUID,
    val inputData: ProgressData,
    val backgroundExecutor: Executor,
    val workerFactory: WorkerFactory,
)

class WorkerFactory {
    // Makes className through its (Context, WorkerParameters) constructor; null when it cannot.
    fun a(context: Context, className: String, params: WorkerParameters): ListenableWorker? = runCatching {
        Class.forName(className).getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, params) as ListenableWorker
    }.getOrNull()
}

abstract class ListenableWorker(val applicationContext: Context, params: WorkerParameters) {
    val id = params.id
    val inputData = params.inputData
    val backgroundExecutor = params.backgroundExecutor
    val workerFactory = params.workerFactory

    abstract fun startWork(): ListenableFuture<*>

    open val foregroundInfoAsync: ListenableFuture<*> = SettableFuture<Any?>()
}

/**
 * Leaves startWork abstract and has no doWork, unlike androidx CoroutineWorker, whose final
 * startWork runs the suspending doWork.
 */
abstract class CoroutineWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    var calls = 0

    companion object {
        fun a(worker: CoroutineWorker) { worker.calls++ }
    }
}
