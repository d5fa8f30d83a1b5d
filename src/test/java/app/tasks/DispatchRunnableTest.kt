/*
 * Drives DispatchRunnable one opcode at a time under Robolectric, checking what each opcode does
 * to its target and argument. The run helper builds the runnable from an opcode, a target and an
 * argument and runs it on the test thread, so every effect can be checked as soon as the call
 * returns. A few tests use other constructors or need shadows to read what happened.
 */
package app.tasks

import activity.*
import android.animation.ValueAnimator
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.w_2
import androidx.lifecycle.LifecycleRegistry
import androidx.work.*
import app.work.WorkSpec
import callbacks.Callback
import com.appodeal.ads.*
import com.appodeal.ads.networking.LoadingError
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.internal.c_2
import com.onesignal.user.internal.*
import completion.Completer
import components.*
import constraints.Listener
import consumers.Acceptor
import data.ProgressData
import events.Event
import executors.ThreadConfig
import fonts.FontCallback
import futures.*
import io.appmetrica.analytics.billing.impl.j_2
import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.impl.n_2
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.*
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.flutter.embedding.engine.DartMessenger
import jobs.*
import messaging.RemoteJob
import observers.ObserverAdapter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import providers.InstanceFactory
import registry.Registry
import resolvable.Futures
import taskapi.TaskSource
import trackers.Dispatcher
import webview.*
import workmanager.*
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.Callable

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun run(op: Int, t: Any?, a: Any?) = DispatchRunnable(op, t, a).run()

    /**
     * Opcode 0 delivers the argument typeface to the target's onFontLoaded.
     */
    @Test fun fontLoaded() {
        var got: Typeface? = null
        run(0, object : FontCallback { override fun onFontLoaded(typeface: Typeface) { got = typeface } }, Typeface.DEFAULT)
        assertSame(Typeface.DEFAULT, got)
    }

    @Test fun handOffs() {
        // Each case runs the opcode and then uses assertSame, so the target must keep the very
        // argument object rather than an equal copy.
        fun <T> handOff(op: Int, t: T, a: Any, got: T.() -> Any?) { run(op, t, a); assertSame(a, t.got()) }
        handOff(1, j_2(), ProductInfo()) { got }
        handOff(4, n_2(), RequestConfig()) { got }
        handOff(14, c_2(), e_2.a_2()) { got }
        handOff(15, c_2(), d_2.a_2()) { got }
        handOff(19, Db(), V_2()) { got }
        handOff(20, L0_2(), PluginErrorDetails()) { got }
        handOff(21, cd(), listOf("x")) { got }
        handOff(22, ig(), sg()) { got }
        handOff(23, sg(), Throwable()) { got }
    }

    /**
     * Opcode 2 writes the target's token into the TaskSource, or an IOException when the token is
     * null. The same source is reused, so the second run replaces the first outcome.
     */
    @Test fun tokenFetch() {
        val source = TaskSource()
        run(2, FirebaseMessaging("tok"), source); assertEquals("tok", source.outcome)
        run(2, FirebaseMessaging(null), source); assertTrue(source.outcome is IOException)
    }

    /**
     * Opcode 3 stores fetch's result, or the exact exception fetch threw, in the TaskSource.
     */
    @Test fun remoteFetch() {
        val source = TaskSource()
        run(3, RemoteJob { "r" }, source); assertEquals("r", source.outcome)
        val e = IOException(); run(3, RemoteJob { throw e }, source); assertSame(e, source.outcome)
    }

    /**
     * Opcode 5 enqueues the argument spec exactly once, with the flag false.
     */
    @Test fun enqueue() {
        val queue = WorkQueue(); val spec = WorkSpec("id", emptySet())
        run(5, queue, spec)
        assertEquals(listOf(spec to false), queue.enqueued)
    }

    /**
     * Opcode 6 passes the holder's result state to the argument: while resultFuture is pending the
     * argument stays unset, and once resultFuture is cancelled the argument ends up holding a
     * CancelledValue.
     */
    @Test fun cancellationCarriedOver() {
        val holder = WorkerFuture(); val future = SettableFuture<Any?>()
        run(6, holder, future); assertNull(future.value)
        holder.resultFuture.cancel(true); run(6, holder, future)
        assertTrue(future.value is CancelledValue)
    }

    /**
     * Opcode 7 sets each listener's value to the dispatcher's state and then dispatches, in list
     * order. Each listener here changes the dispatcher, so the state is read again for every
     * listener: the first sees "a" and sets "b", and the second then sees "b".
     */
    @Test fun stateToListeners() {
        val dispatcher = Dispatcher("a")
        val seen = ArrayList<List<Any?>>()
        fun listener(key: String, next: Any?) = object : Listener(key) {
            override fun dispatch(key: Any?, state: Any?) { seen.add(listOf(key, state, value)); dispatcher.value = next }
        }
        run(7, listOf(listener("k1", "b"), listener("k2", "c")), dispatcher)
        assertEquals(listOf(listOf("k1", "a", "a"), listOf("k2", "b", "b")), seen)
    }

    /**
     * Opcode 8 links the worker's foregroundInfoAsync to the argument future. Setting "info" after
     * the run still reaches the argument, so this is a listener rather than a one-time copy. When
     * the job's own future is already cancelled, the argument gets a CancelledValue even though
     * foregroundInfoAsync already holds "info".
     */
    @Test fun foregroundInfoHandOver() {
        // Runnable::run as the executor keeps any worker callbacks on the test thread.
        val worker = object : ListenableWorker(context, WorkerParameters(UUID.randomUUID(), ProgressData(emptyMap()), Runnable::run, WorkerFactory())) {
            override fun startWork() = SettableFuture<Any?>()
            override val foregroundInfoAsync = SettableFuture<Any?>()
        }
        val future = SettableFuture<Any?>()
        run(8, ForegroundJob(worker), future)
        worker.foregroundInfoAsync.setResult("info")
        assertEquals("info", future.value)
        val job = ForegroundJob(worker).apply { this.future.cancel(true) }; val other = SettableFuture<Any?>()
        run(8, job, other)
        assertTrue(other.value is CancelledValue)
    }

    /**
     * Opcode 9 marks the callback ready and adds it to the registry's listeners.
     */
    @Test fun readyCallbackJoinsRegistry() {
        val registry = Registry(); val callback = Callback(0, null)
        run(9, registry, callback)
        assertTrue(callback.ready)
        assertTrue(callback in registry.listeners)
    }

    /**
     * Opcode 11 shows the argument text as a toast on the target context; ShadowToast records the
     * latest one.
     */
    @Test fun toast() {
        run(11, context, "hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Built from three objects with no opcode, the runnable hands the loading error to the
     * LoadCallback set as t0_2's a.
     */
    @Test fun loadError() {
        val callback = LoadCallback(null, null)
        DispatchRunnable(t0_2().apply { a = callback }, M2_2(), LoadingError.InternalError).run()
        assertEquals(LoadingError.InternalError, callback.error)
    }

    /**
     * Opcode 13 is run twice. With no view, no animator and a bare argument, nothing changes: m
     * keeps the pending runnable and the hidden count stays the same. With a parented view, a
     * running animator and a callback chain, the view is made GONE, the pending runnable is taken
     * off q, m is cleared, the callback fires, the animator stops and hidden goes up by exactly
     * one.
     */
    @Test fun unRender() {
        val pending = Runnable {}; val renderer = j2_2().apply { m = pending }
        // Posting the runnable first lets the test see whether it was later removed.
        j2_2.q.post(pending)
        // hidden is read through the class and is shared across tests, so only its change is
        // checked.
        val hidden = j2_2.hidden
        run(13, renderer, v_2())
        assertSame(pending, renderer.m); assertEquals(hidden, j2_2.hidden)
        val view = View(context).also { FrameLayout(context).addView(it) }
        renderer.g = WeakReference(view)
        var hid = false
        val ad = v_2().apply { v = r2_2().apply { r = s1_2().apply { f = s1_2.Callbacks { hid = true } } } }
        // The long duration keeps the animator running until opcode 13 stops it, so isStarted
        // cannot turn false on its own.
        val animator = ValueAnimator.ofFloat(0f, 1f).apply { duration = 10_000; start() }.also { renderer.l = WeakReference(it) }
        run(13, renderer, ad)
        assertEquals(View.GONE, view.visibility)
        assertFalse(j2_2.q.hasCallbacks(pending))
        assertNull(renderer.m)
        assertTrue(hid)
        assertFalse(animator.isStarted)
        assertEquals(hidden + 1, j2_2.hidden)
    }

    /**
     * Opcode 16 adds exactly one observer to the host lifecycle, an ObserverAdapter wrapping the
     * callback.
     */
    @Test fun lifecycleObserver() {
        val host = ObservableHost(LifecycleRegistry()); val callback = object : ActivityCallback {}
        run(16, host, callback)
        assertSame(callback, (host.lifecycle.observers.single() as ObserverAdapter).callback)
    }

    /**
     * Opcode 17 posts the message through the host's registrar. While the host has no id, it
     * reports "missing-instance-error" and sends nothing. Once the host has been added it sends
     * the JSON [id, message], with the host swapped for its id by ChannelHolder's codec; as the
     * first object added, the host gets id 0, giving [0,"hi"].
     */
    @Test fun jsChannelMessage() {
        val messenger = DartMessenger(); val instances = InstanceManager()
        val host = JsChannelHost(Registrar(messenger, instances))
        // reported is shared across tests, so it is cleared first and single() then sees only this
        // run.
        w_2.reported.clear()
        run(17, host, "hi")
        assertEquals("missing-instance-error", w_2.reported.single()[0])
        assertTrue(messenger.sent.isEmpty())
        val id = instances.add(host)
        run(17, host, "hi")
        val (channel, bytes) = messenger.sent.single()
        assertEquals("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", channel)
        assertEquals("[$id,\"hi\"]", Charsets.UTF_8.decode(bytes!!).toString())
    }

    @Test fun eventToAcceptor() {
        var got: Event? = null; val event = Event()
        run(18, Acceptor { got = it }, event)
        assertSame(event, got)
    }

    /**
     * Opcode 24 stores the supplier as delegate, hands it to the pending handler and clears the
     * handler. A second provide throws IllegalStateException, so a provider takes a delegate only
     * once.
     */
    @Test fun provideOnce() {
        val provider = Provider(); val supplier = InstanceFactory { "v" }
        var handed: Any? = null
        provider.pendingHandler = { handed = it }
        run(24, provider, supplier)
        assertSame(supplier, provider.delegate)
        assertSame(supplier, handed)
        assertNull(provider.pendingHandler)
        assertThrows(IllegalStateException::class.java) { run(24, provider, supplier) }
    }

    /**
     * Before get, opcode 25 only queues the factory. After get has resolved values, a new factory
     * is resolved at once and its value appended, giving ["a", "b"].
     */
    @Test fun collectSupplier() {
        val collector = Collector(); val first = InstanceFactory { "a" }
        run(25, collector, first)
        assertEquals(listOf(first), collector.pending)
        collector.get()
        run(25, collector, InstanceFactory { "b" })
        assertEquals(listOf("a", "b"), collector.values)
    }

    /**
     * Opcode 26 sets the calling thread's priority and StrictMode policy from the config and then
     * runs the runnable on that same thread, so the test reads both back directly.
     */
    @Test fun configuredThreadRun() {
        val old = StrictMode.getThreadPolicy()
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskWrites().penaltyLog().build()
        var ran = false
        run(26, ThreadConfig(Process.THREAD_PRIORITY_BACKGROUND, policy), Runnable { ran = true })
        // The old policy is restored at once so that later tests do not run under this one.
        val now = StrictMode.getThreadPolicy().also { StrictMode.setThreadPolicy(old) }
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority(Process.myTid()))
        // The policies are compared by their text form, not as objects.
        assertEquals(policy.toString(), now.toString())
        assertTrue(ran)
    }

    /**
     * Opcode 27 completes the completer's future with the callable's result, Futures.NULL for
     * null, or the exact exception thrown. The last call reuses a completer that already holds
     * "r", and a future completes only once, so "again" is dropped.
     */
    @Test fun callableIntoFuture() {
        fun call(c: Callable<*>, completer: Completer = Completer()) = completer.also { run(27, c, it) }.future.value
        var released = false
        // The listener is added before the run, so released shows that completing the future runs
        // its waiting listeners.
        val completer = Completer().apply { future.addListener({ released = true }, Runnable::run) }
        assertEquals("r", call({ "r" }, completer))
        assertTrue(released)
        assertSame(Futures.NULL, call({ null }))
        val e = IOException()
        assertSame(e, call({ throw e }))
        assertEquals("r", call({ "again" }, completer))
    }

    /**
     * Opcode 99 finishes the job service's job without asking for a reschedule; JobParameters has
     * no public constructor, so the shadow makes one.
     */
    @Test fun otherOpcodeFinishesJob() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        run(99, service, Shadow.newInstanceOf(JobParameters::class.java))
        assertTrue(shadowOf(service).getIsJobFinished())
        assertFalse(shadowOf(service).getIsRescheduleNeeded())
    }
}
