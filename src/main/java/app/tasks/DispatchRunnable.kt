/*
 * Packs many unrelated two-operand actions into one Runnable, so they can be posted to executors,
 * handlers or future listeners without a separate class for each. The constructor stores an
 * integer opcode, a target and an argument. run() switches on the opcode, casts both operands to
 * the types that branch expects and performs the action. Each opcode must therefore be paired with
 * operands of exactly those types, or run() throws ClassCastException. Instances share no state,
 * and any opcode outside 0 to 27 reaches the final job-finish branch.
 */
package app.tasks

import activity.ActivityCallback
import activity.ObservableHost
import android.animation.Animator
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.graphics.Typeface
import android.os.StrictMode
import android.view.View
import android.widget.Toast
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.work.BasicMessageCall
import app.work.WorkSpec
import callbacks.Callback
import channels.Messenger
import collections.Codec
import com.appodeal.ads.M2_2
import com.appodeal.ads.j2_2
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.r2_2
import com.appodeal.ads.s1_2
import com.appodeal.ads.t0_2
import com.appodeal.ads.utils.Log
import com.appodeal.ads.v_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import completion.Completer
import components.Collector
import components.Provider
import constraints.Listener
import consumers.Acceptor
import coroutines.Reply
import events.Event
import executors.ThreadConfig
import fonts.FontCallback
import futures.CancelledValue
import futures.SettableFuture
import inject.Supplier
import io.appmetrica.analytics.billing.impl.j_2
import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.impl.n_2
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.Db
import io.appmetrica.analytics.impl.L0_2
import io.appmetrica.analytics.impl.V_2
import io.appmetrica.analytics.impl.cd
import io.appmetrica.analytics.impl.hg
import io.appmetrica.analytics.impl.ig
import io.appmetrica.analytics.impl.sg
import io.appmetrica.analytics.plugins.PluginErrorDetails
import jobs.ForegroundJob
import jobs.LoadCallback
import listenable.ListenableFuture
import messaging.RemoteJob
import messaging.ReplyHandler
import observers.ObserverAdapter
import registry.Registry
import resolvable.Futures
import trackers.Dispatcher
import webview.InstanceManager
import webview.JsChannelHost
import worker.RetryResult
import workmanager.WorkQueue
import workmanager.WorkerFuture
import java.lang.ref.Reference
import java.util.concurrent.Callable
import taskapi.TaskSource

// Runs one of several small tasks on a target and an argument; `opcode` selects which one.
class DispatchRunnable(
    val opcode: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {

    /**
     * Secondary constructor for the load-error path: it selects opcode 12 and stores the callback
     * as target and the error as argument. The request parameter is accepted but not stored, since
     * opcode 12 reads only the callback and the error.
     */
    constructor(callback: t0_2, adRequest: M2_2, error: LoadingError) : this(12, callback, error)

    /**
     * Every cast below is unchecked, so a mismatched opcode and operand pair fails here at run
     * time rather than when the task is built.
     */
    override fun run() {
        when (opcode) {
            0 -> (target as FontCallback).onFontLoaded(argument as Typeface)
            1 -> j_2.a(target as j_2, argument as ProductInfo)
            2 -> {
                val messaging = target as FirebaseMessaging
                val taskSource = argument as TaskSource
                // Any Exception from the messaging call goes to setException instead of escaping
                // run(). That way whoever waits on the task source gets a failure rather than
                // losing the error on the executor thread.
                try { taskSource.setResult(messaging.a()) } catch (e: Exception) { taskSource.setException(e) }
            }
            3 -> {
                val job = target as RemoteJob
                val taskSource = argument as TaskSource
                // Same pattern as opcode 2: the fetch result or its Exception completes the task
                // source.
                try { taskSource.setResult(job.fetch()) } catch (e: Exception) { taskSource.setException(e) }
            }
            4 -> n_2.a(target as n_2, argument as RequestConfig)
            5 -> (target as WorkQueue).enqueue(argument as WorkSpec, false)
            6 -> {
                val holder = target as WorkerFuture
                val future = argument as ListenableFuture<*>
                // Cancellation is pushed down only when the holder's own result is already
                // cancelled, with interruption allowed (true). In any other state this listener
                // does nothing to the inner future.
                if (holder.resultFuture.value is CancelledValue) future.cancel(true)
            }
            7 -> {
                val list = target as List<Listener>
                val dispatcher = argument as Dispatcher
                for (listener in list) {
                    val state = dispatcher.value
                    listener.value = state
                    // Each listener first caches the dispatcher's current value in its own field
                    // and is then notified with its own key and that same value.
                    listener.dispatch(listener.key, state)
                }
            }
            8 -> {
                val job = target as ForegroundJob
                val future = argument as SettableFuture<Any?>
                // Foreground info is forwarded only while the job's future is not cancelled. Once
                // it is cancelled, the settable future is cancelled too, so its waiters get an
                // outcome either way.
                if (job.future.value !is CancelledValue) future.set(job.worker.foregroundInfoAsync)
                else future.cancel(true)
            }
            9 -> {
                val registry = target as Registry
                val callback = argument as Callback
                // onReady runs before the callback joins the listener list, so the callback is not
                // yet in registry.listeners while onReady executes.
                callback.onReady()
                registry.listeners.add(callback)
            }
            10 -> {
                val worker = target as ConstraintTrackingWorker
                val future = argument as ListenableFuture<*>
                // This is the listener that TaskRunnable opcode 9 attaches to the delegate's
                // startWork future. It takes the same lock b that opcode 9 uses in its failure
                // path, so the two decisions on d never interleave. When c is true, d gets a
                // RetryResult and the delegate future is left unused; otherwise the future itself
                // is handed to d.set.
                synchronized(worker.b) {
                    if (worker.c) {
                        worker.d.setResult(RetryResult())
                    } else {
                        worker.d.set(future)
                    }
                }
            }
            11 -> {
                val context = target as Context
                val message = argument as String
                // Toast.makeText throws on a thread without a Looper, so this branch relies on
                // being run on such a thread.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            12 -> {
                val callback = target as t0_2
                // Field a is the LoadCallback that TaskRunnable opcode 20 stores in this listener
                // before starting a load, so this branch routes the error back to the original
                // requester.
                val error = argument as LoadingError
                (callback.a as LoadCallback).onError(error)
            }
            13 -> {
                val adRenderer = target as j2_2
                val ad = argument as v_2
                try {
                    // The current view is read from the weak reference g. TaskRunnable opcode 19
                    // replaces g with an empty reference, after which this branch only logs a
                    // skip.
                    val view = adRenderer.g.get() as View?
                    if (view == null) {
                        Log.debug("ViewAdRenderer", "UnRender", "skip: no current ad view")
                    } else {
                        val pendingCallback = adRenderer.m
                        if (pendingCallback != null) {
                            // Any runnable held in m is removed from q and m is cleared before the
                            // view is hidden, so it cannot fire against a view that is going away.
                            j2_2.q.removeCallbacks(pendingCallback)
                            adRenderer.m = null
                        }
                        val adRequest: M2_2? = ad.v as r2_2?
                        if (adRequest != null) {
                            val adObject = adRequest.r
                            if (adObject != null) (adObject as s1_2).f?.onHide()
                        }
                        view.visibility = View.GONE
                        val animatorRef: Reference<*>? = adRenderer.l
                        // l is read as a Reference whose referent, if still present, is cancelled
                        // as an Animator; a cleared reference is simply skipped.
                        if (animatorRef != null && animatorRef.get() != null) (animatorRef.get() as Animator).cancel()
                        j2_2.w(view, true, true)
                    }
                } catch (e: Exception) {
                    // Exceptions anywhere in the unrender steps are logged and swallowed, so a
                    // failure here does not propagate out of run().
                    Log.log(e)
                }
            }
            14 -> com.onesignal.internal.c_2.a(target as com.onesignal.internal.c_2, argument as com.onesignal.user.internal.e_2.a_2)
            15 -> com.onesignal.internal.c_2.b(target as com.onesignal.internal.c_2, argument as com.onesignal.user.internal.d_2.a_2)
            16 -> {
                val host = target as ObservableHost
                val callback = argument as ActivityCallback
                host.lifecycle.a(ObserverAdapter(1, callback, host))
            }
            17 -> {
                val host = target as JsChannelHost
                val message = argument as String
                val registrar = host.registrar
                val reply = Reply(10)
                val holder = registrar.holder
                // Nothing is sent unless the host is still registered in the instance manager;
                // otherwise an error with code missing-instance-error is raised through the helper
                // instead.
                if (!(holder.third as InstanceManager).isRegistered(host)) {
                    androidx.fragment.app.w_2.t("missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.", "")
                } else {
                    val messenger = holder.second as Messenger
                    val codec = holder.codec()
                    // The host and message are encoded together as one payload on the postMessage
                    // channel, and the reply is delivered to a ReplyHandler wrapping reply.
                    BasicMessageCall(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null, 2)
                        .send(Codec.encode(host, message), ReplyHandler(27, reply))
                }
            }
            18 -> (target as Acceptor).accept(argument as Event)
            19 -> Db.a(target as Db, argument as V_2)
            20 -> L0_2.a(target as L0_2, argument as PluginErrorDetails)
            21 -> cd.a(target as cd, argument as List<Nothing>)
            22 -> hg.a(target as ig, argument as sg)
            23 -> ig.b(target as sg, argument as Throwable)
            24 -> {
                val provider = target as Provider
                val supplier = argument as Supplier
                // provide may succeed only once: after the first call, delegate is no longer the
                // EMPTY sentinel and any later call throws IllegalStateException.
                if (provider.delegate !== Provider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending handler is taken and cleared, and the supplier installed, in one
                // locked step. Code that also locks the provider therefore cannot see the handler
                // cleared while the delegate is still EMPTY.
                val handler = synchronized(provider) {
                    val pending = provider.pendingHandler
                    provider.pendingHandler = null
                    provider.delegate = supplier
                    pending
                }
                // The handler is invoked after the lock is released, so its code runs without
                // holding the provider's monitor.
                handler!!(supplier)
            }
            25 -> {
                val collector = target as Collector
                val supplier = argument as Supplier
                synchronized(collector) {
                    // While values is null the supplier is queued in pending unresolved. Once
                    // values exists, each supplier is resolved immediately with get(). Both paths
                    // hold the collector's lock, so the null check and the add happen as one step
                    // for any other code that also locks the collector.
                    if (collector.values == null) {
                        collector.pending.add(supplier)
                    } else {
                        collector.values.add(supplier.get())
                    }
                }
            }
            26 -> {
                val config = target as ThreadConfig
                val runnable = argument as Runnable
                // Priority and the optional StrictMode policy are applied to the current thread
                // before the wrapped runnable runs, and both stay on that thread afterwards. A
                // null policy leaves the thread's existing policy as it was.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                runnable.run()
            }
            27 -> {
                val callable = target as Callable<*>
                val completer = argument as Completer
                try {
                    val result = callable.call()
                    val slot = completer.future
                    // A null result is replaced by the Futures.NULL sentinel, so a null slot can
                    // keep meaning "not yet completed".
                    val value = result ?: Futures.NULL
                    // compareAndSet from null lets only the first completion win. If the slot
                    // already holds a value, for example a cancellation, the result is dropped and
                    // waiters are not released a second time.
                    if (Futures.UPDATER.compareAndSet(slot, null, value)) {
                        Futures.releaseWaiters(slot)
                    }
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }
            else -> {
                val service: JobService = target as JobInfoSchedulerService
                val params = argument as JobParameters
                // jobFinished with false tells the job scheduler the work is complete and should
                // not be rescheduled.
                service.jobFinished(params, false)
            }
        }
    }
}
