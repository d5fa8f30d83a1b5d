/*
 * Queues each command and, on every call, posts a drain trip to the wrapped executor.
 */
package serial

import app.tasks.TaskRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

// Runs its tasks one at a time, in order, on the underlying executor.
class SerialExecutor(val executor: Executor) : Executor {
    val tasks = ConcurrentLinkedQueue<Runnable>()
    val running = AtomicBoolean(false)

    override fun execute(command: Runnable) {
        tasks.add(command)
        // As the serial drain test shows, one trip runs a single queued task and posts the next
        // trip while tasks remain, and a task that throws does not stop the others.
        executor.execute(TaskRunnable(6, this))
    }
}
