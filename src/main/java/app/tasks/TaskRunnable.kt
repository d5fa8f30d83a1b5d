/*
 * Packs many single-operand actions into one Runnable: the opcode chooses a branch in run(), and
 * target is cast to whatever that branch needs. Each opcode must be paired with a matching target
 * type, or a ClassCastException follows. Instances hold no state beyond their operand, but some
 * branches create further tasks. Opcode 6 reposts itself to drain a serial queue one task per run.
 * Opcode 9 attaches a DispatchRunnable with opcode 10 to the delegated worker's future, and that
 * listener then settles the outcome. Opcode 20 builds the listener that DispatchRunnable opcode 12
 * later reports errors through.
 */
package app.tasks

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.H_2
import androidx.lifecycle.n_2
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.appodeal.ads.AdObject
import com.appodeal.ads.I_2
import com.appodeal.ads.K_2
import com.appodeal.ads.M2_2
import com.appodeal.ads.O1_2
import com.appodeal.ads.adapters.iab.unified.VideoPlayerActivity
import com.appodeal.ads.j0_2
import com.appodeal.ads.j2_2
import com.appodeal.ads.modules.common.internal.LogConstants
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.t0_2
import com.appodeal.ads.utils.m_2
import com.appodeal.ads.v_2
import com.my.tracker.campaign.CampaignService
import com.my.tracker.obfuscated.m2_2
import com.my.tracker.obfuscated.v0_2
import com.onesignal.notifications.activities.a_2
import controllers.Tracker
import coroutines.Builders
import coroutines.Scope
import engine.Owner
import export.ExportResult
import fonts.FontCallback
import futures.CancelledValue
import holders.Holder
import jobs.LoadCallback
import messaging.IntentHandler
import messaging.IntentTask
import serial.SerialExecutor
import telemetry.Marker
import views.ViewWrapper
import worker.FailureResult
import worker.Logger
import worker.RetryResult
import workers.Tags
import workmanager.WorkManagerHolder
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch
import org.json.JSONException

// Runs one of several small tasks on a target; `opcode` selects which one.
class TaskRunnable(
    val opcode: Int,
    val target: Any?,
) : Runnable {

    /**
     * Builds an opcode 1 task that keeps only the intent; handling goes through the static
     * IntentHandler.handleIntent, so the handler instance is not needed.
     */
    constructor(handler: IntentHandler, intent: Intent) : this(1, intent)

    /**
     * Builds an opcode 12 task that keeps only the export result, which is all the logging branch
     * reads.
     */
    constructor(result: ExportResult, marker: Marker) : this(12, result)

    override fun run() {
        when (opcode) {
            0 -> {
                target as FontCallback
            }
            1 -> { IntentHandler.handleIntent(target as Intent) }
            2 -> {
                val holder = target as Holder
                // The deque itself is the lock, so other code locking it cannot change it during
                // iteration. Each element is written followed by the separator in third: elements
                // a and b with separator "," are stored as "a,b," under the key in second.
                synchronized(holder.fourth as ArrayDeque<*>) {
                    val editor = (holder.first as SharedPreferences).edit()
                    val key = holder.second as String
                    val sb = StringBuilder()
                    for (s in holder.fourth as ArrayDeque<*>) sb.append(s as String).append(holder.third as String)
                    editor.putString(key, sb.toString()).commit()
                }
            }
            3 -> {
                val task = target as IntentTask
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + task.intent.action + " finishing.",
                )
                // Completing with null releases whoever waits on this task, even though the intent
                // may still be in progress.
                task.completer.complete(null)
            }
            4 -> { CoroutineWorker.a(target as CoroutineWorker) }
            5 -> (target as CampaignService).stopSelf()
            6 -> {
                val serial = target as SerialExecutor
                val underlying = serial.executor
                val queue = serial.tasks
                val isExecuting = serial.running
                // compareAndSet(false, true) lets only one drain step run at a time; a concurrent
                // step finds the flag set and returns without running anything.
                if (isExecuting.compareAndSet(false, true)) {
                    try {
                        queue.poll()?.run()
                    } finally {
                        // The flag is cleared before the queue is checked, and this runs in
                        // finally. If work remains, a fresh opcode 6 step is posted even when the
                        // polled task threw, so later tasks still run one per step in poll order.
                        isExecuting.set(false)
                        if (!queue.isEmpty()) {
                            underlying.execute(TaskRunnable(6, serial))
                        }
                    }
                }
            }
            7 -> {
                val view = (target as ViewWrapper).view as View
                val parent = view.parent
                // A parent that is not a ViewGroup, including null once the view is already
                // detached, leaves everything unchanged, so running this twice is harmless.
                if (parent is ViewGroup) parent.removeView(view)
            }
            8 -> {
                (target as Owner).loader.flutterJni.prefetchDefaultFontManager()
            }
            9 -> {
                val worker = target as ConstraintTrackingWorker
                // Nothing happens if d was already cancelled before start.
                if (worker.d.value is CancelledValue) {
                    return
                }
                val className: String? = worker.inputData
                    .b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                val log = Logger.get()
                // A null or empty delegate class name in the input data ends the work with
                // FailureResult.
                if (className.isNullOrEmpty()) {
                    log.error(Tags.TAG, "No worker to delegate to.")
                    worker.d.setResult(FailureResult())
                    return
                }

                worker.e = worker.workerFactory.a(
                    worker.applicationContext,
                    className,
                    worker.a,
                )
                // The factory may return no delegate; that also ends in FailureResult rather than
                // a crash on the !! call further down.
                if (worker.e == null) {
                    log.debug(Tags.TAG, "No worker to delegate to.")
                    worker.d.setResult(FailureResult())
                    return
                }

                val workManager = WorkManagerHolder.getInstance(worker.applicationContext)
                val workSpecDao = workManager.workDatabase.workSpecDao()
                val workSpec = workSpecDao.getWorkSpec(worker.id.toString())
                // Without a stored spec for this worker's id there are no constraints to check, so
                // the work fails.
                if (workSpec == null) {
                    worker.d
                        .setResult(FailureResult())
                    return
                }

                val tracker = Tracker(
                    workManager.trackers,
                    worker,
                )
                // The tracker is loaded with just this one spec, so constraintsMet answers only
                // for this worker's id.
                tracker.replace(java.util.Collections.singletonList(workSpec))
                if (tracker.constraintsMet(worker.id.toString())) {
                    log.debug(Tags.TAG, "Constraints met for delegate $className")
                    try {
                        val future = worker.e!!.startWork()
                        // Outcome handling moves to DispatchRunnable opcode 10 on the background
                        // executor, which chooses between retry and the delegate's result under
                        // lock b.
                        future.addListener(
                            DispatchRunnable(10, worker, future),
                            worker.backgroundExecutor,
                        )
                    } catch (e: Throwable) {
                        val tag = Tags.TAG
                        val message = "Delegated worker $className threw exception in startWork."
                        // The stack trace is written only when the logger's level is DEBUG or
                        // lower.
                        if (log.level <= Log.DEBUG) Log.d(tag, message, e)
                        // Same lock and same c check as DispatchRunnable opcode 10, but here the
                        // alternative to retry is FailureResult, because no delegate future exists
                        // to hand on.
                        synchronized(worker.b) {
                            if (worker.c) {
                                log.debug(tag, "Constraints were unmet, Retrying.")
                                worker.d.setResult(RetryResult())
                            } else {
                                worker.d.setResult(FailureResult())
                            }
                        }
                    }
                } else {
                    log.debug(Tags.TAG, "Constraints not met for delegate $className. Requesting retry.")
                    worker.d.setResult(RetryResult())
                }
            }
            10 -> (target as CountDownLatch).countDown()
            11 -> {
                val state = target as H_2
                val registry = state.f
                // Both checks run in order on every call. With a and b both 0, one run sends
                // ON_PAUSE then ON_STOP to f. With b at 1 and c still false, neither event is
                // sent.
                if (state.b == 0) { state.c = true; registry.e(n_2.ON_PAUSE) }
                if (state.a == 0 && state.c) { registry.e(n_2.ON_STOP); state.d = true }
            }
            12 -> {
                val result = target as ExportResult
                val tag = "OneSignalOtel"
                if (result.isSuccess) {
                    Log.d(tag, "OTEL export response received: success")
                } else {
                    // The error is read under result.lock, so it matches whatever other code
                    // writing under that lock last stored.
                    val error = synchronized(result.lock) { result.error }
                    val message = if (error == null) {
                        "unknown"
                    } else {
                        runCatching {
                            // Only errors whose class name contains HttpExportException are
                            // inspected by reflection for the response's status code, status
                            // message and body. A body is shown as UTF-8 text and omitted when
                            // blank, giving text such as "status=503 message=Service Unavailable".
                            if (error.javaClass.name.contains("FailedExportException\$HttpExportException")) {
                                val response = error.javaClass.getMethod("getResponse").invoke(error)
                                if (response != null) {
                                    val statusCode = response.javaClass.getMethod("statusCode").invoke(response)
                                    val statusMessage = response.javaClass.getMethod("statusMessage").invoke(response)
                                    val responseBody = response.javaClass.getMethod("responseBody").invoke(response) as? ByteArray
                                    val bodyText = responseBody?.toString(Charsets.UTF_8)
                                    buildString {
                                        append("status=").append(statusCode).append(" message=").append(statusMessage)
                                        if (!bodyText.isNullOrBlank()) append(" body=").append(bodyText)
                                    }
                                } else {
                                    error.message ?: "unknown"
                                }
                            } else {
                                error.message ?: "unknown"
                            }
                        }.getOrElse { error.message ?: "unknown" }
                    }
                    Log.e(tag, "OTEL export response received: failed - $message", error)
                }
            }
            13 -> (target as AdObject).i()
            14 -> {
                val tracker = target as Tracker
                val value = com.appodeal.ads.H_2.d.value as O1_2
                val adType = (tracker.callback as v_2).f
                Builders.launch(value.a.value as Scope, null, j0_2(value, adType, null, 3), 3)
            }
            15 -> {
                val ad = target as I_2
                try {
                    val prefs = ad.a().t()
                    // When t() is null or its e() is true, p is first called with the application
                    // context.
                    if (prefs == null || prefs.e()) {
                        ad.a().p(com.appodeal.ads.context.g_2.b.a.applicationContext)
                    }
                    val targetPrice = ad.a()
                    // y is scaled by w when v() is positive, otherwise by x, then truncated to Int
                    // and capped. For example, y=40000 with a factor of 3.0 gives 120000, which is
                    // capped to 100000. Exceptions are logged and leave y as last assigned.
                    if (targetPrice.v() > 0.0) {
                        targetPrice.y = (targetPrice.y * targetPrice.w).toInt()
                    } else {
                        targetPrice.y = (targetPrice.y * targetPrice.x).toInt()
                    }
                    if (targetPrice.y >= 100000) {
                        targetPrice.y = 100000
                    }
                } catch (e: Exception) {
                    com.appodeal.ads.utils.Log.log(e)
                }
            }
            16 -> {
                val nativeCallbacksDispatcher = target as K_2
                com.appodeal.ads.utils.Log.log(
                    "Native",
                    LogConstants.EVENT_NOTIFY_LOADED,
                    com.appodeal.ads.utils.Log.LogLevel.verbose
                )
                val nativeCallbacks = nativeCallbacksDispatcher.e
                // When e is null the loaded event is only logged and no callback runs.
                nativeCallbacks?.onNativeLoaded()
            }
            17 -> {
                val activity = target as VideoPlayerActivity
                // Keep-screen-on is cleared before finish so the flag does not outlive the player.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                activity.finish()
            }
            18 -> (target as com.appodeal.ads.adapters.iab.utils.b_2).b()
            19 -> {
                val ad = target as j2_2
                // After this reset, DispatchRunnable opcode 13 finds no current view and only logs
                // a skip.
                ad.g = WeakReference<View?>(null)
                ad.p.clear()
            }
            20 -> {
                val unifiedLoad = target as LoadCallback
                try {
                    val adObject = unifiedLoad.adObject as AdObject
                    val context = com.appodeal.ads.context.g_2.b
                    val adRequest = unifiedLoad.adRequest as M2_2
                    val loadListener = t0_2()
                    // The new listener's a field points back at this callback, which is how
                    // DispatchRunnable opcode 12 later routes a LoadingError here.
                    loadListener.a = unifiedLoad
                    adObject.c(context, adRequest, loadListener)
                } catch (e: Throwable) {
                    com.appodeal.ads.utils.Log.log(e)
                    // Any Throwable from the casts or from starting the load is reported through
                    // the callback. JSONException maps to IncorrectAdunit and everything else to
                    // InternalError, so a synchronous start failure still reaches the requester.
                    if (e is JSONException) {
                        unifiedLoad.onError(LoadingError.IncorrectAdunit)
                    } else {
                        unifiedLoad.onError(LoadingError.InternalError)
                    }
                }
            }
            21 -> (target as m_2).d()
            22 -> com.my.tracker.obfuscated.e_2.a(target as com.my.tracker.obfuscated.e_2)
            23 -> (target as m2_2).a()
            24 -> (target as v0_2).a()
            25 -> com.onesignal.core.internal.application.impl.a_2.a(target as com.onesignal.common.threading.d_2)
            26 -> com.onesignal.core.internal.purchases.impl.a_2.a(target as com.onesignal.core.internal.purchases.impl.a_2)
            27 -> com.onesignal.core.internal.startup.c_2.a(target as com.onesignal.core.internal.startup.c_2)
            28 -> com.onesignal.debug.internal.crash.b_2.a(target as com.onesignal.debug.internal.crash.b_2)
            else -> a_2.a.b(target as a_2)
        }
    }
}
