/*
 * Runs TaskRunnable under Robolectric, where an opcode or the constructor's argument types pick
 * one action on the target. Every test builds its target, runs the task on the test thread and
 * checks the target's state afterwards. Response and FailedExportException give the export log an
 * HTTP failure to describe, and Delegate is the worker whose start outcome each
 * constraint-tracking case controls.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.H_2
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.n_2
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.work.WorkSpec
import com.appodeal.ads.AdObject
import com.appodeal.ads.I_2
import com.appodeal.ads.K_2
import com.appodeal.ads.M2_2
import com.appodeal.ads.O1_2
import com.appodeal.ads.adapters.iab.unified.VideoPlayerActivity
import com.appodeal.ads.context.g_2
import com.appodeal.ads.j2_2
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.t0_2
import com.appodeal.ads.utils.m_2
import com.appodeal.ads.v_2
import com.my.tracker.campaign.CampaignService
import com.my.tracker.obfuscated.e_2
import com.my.tracker.obfuscated.m2_2
import com.my.tracker.obfuscated.v0_2
import com.onesignal.common.threading.d_2
import com.onesignal.core.internal.startup.c_2
import controllers.Tracker
import data.ProgressData
import engine.Owner
import export.ExportResult
import futures.CancelledValue
import futures.SettableFuture
import holders.Holder
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.FlutterLoader
import jobs.LoadCallback
import messaging.IntentHandler
import messaging.IntentTask
import org.json.JSONException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import serial.SerialExecutor
import telemetry.Marker
import trackers.Dispatcher
import views.ViewWrapper
import worker.FailureResult
import worker.RetryResult
import workmanager.WorkManagerHolder
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

/**
 * A fixed failing HTTP response whose status, message and body the export log prints as text.
 */
class Response {
    fun statusCode() = 503
    fun statusMessage() = "Service Unavailable"
    fun responseBody() = "oops".toByteArray()
}

class FailedExportException { class HttpExportException(val response: Response?) : Exception("x") }

// The worker that opcode 9 delegates to; `start` gives its outcome or throws.
class Delegate(c: Context, p: WorkerParameters) : ListenableWorker(c, p) {
    /**
     * setResult stores a null outcome as Futures.NULL; if start throws, startWork throws before
     * any future is returned.
     */
    override fun startWork() = SettableFuture<Any?>().apply { setResult(start()) }

    /**
     * start is shared through the companion and track sets it before every run, so runs must not
     * overlap.
     */
    companion object { var start: () -> Any? = { null } }
}

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The inline executor keeps the worker's own code on the test thread.
     */
    private fun params(data: Map<String, Any?> = mapOf()) =
        WorkerParameters(UUID.randomUUID(), ProgressData(data), Executor { it.run() }, WorkerFactory())

    /**
     * Built from a handler and an intent, the task passes the intent to handleIntent; handled is
     * shared, so only its last entry is checked.
     */
    @Test fun handleIntent() {
        val intent = Intent("go")
        TaskRunnable(IntentHandler(), intent).run()
        assertSame(intent, IntentHandler.handled.last())
    }

    /**
     * Opcode 2 writes each deque item followed by the separator and saves the text under the key;
     * the Holder slots hold prefs, key, separator and deque. "a", "b" becomes "a,b,", and an empty
     * deque saves "", which replaces the earlier value.
     */
    @Test fun saveDeque() {
        val prefs = app.getSharedPreferences("t", 0)
        fun save(vararg s: String) = TaskRunnable(2, Holder(prefs, "k", ",", ArrayDeque(s.toList()))).run()
        save("a", "b")
        assertEquals("a,b,", prefs.getString("k", null))
        save()
        assertEquals("", prefs.getString("k", null))
    }

    /**
     * Opcode 3 completes the task's future with null; getNow(Unit) would give Unit while the
     * future was still pending, so null shows it completed with null.
     */
    @Test fun intentTimeout() {
        val done = CompletableFuture<Any?>()
        TaskRunnable(3, IntentTask(Intent("go"), done)).run()
        assertNull(done.getNow(Unit))
    }

    /**
     * Opcode 5 has the service stop itself, which the shadow records.
     */
    @Test fun stopService() {
        val svc = Robolectric.buildService(CampaignService::class.java).create().get()
        TaskRunnable(5, svc).run()
        assertTrue(shadowOf(svc).isStoppedBySelf)
    }

    /**
     * The wrapped executor only records trips, and the loop runs them one at a time, taking a
     * snapshot of ran after each. One execute call leads to four trips for four tasks, in first-in
     * order, with the added task last; the throwing third task adds nothing, yet the drain still
     * goes on to the fourth.
     */
    @Test fun serialDrain() {
        val trips = ArrayDeque<Runnable>()
        val ran = ArrayList<Int>()
        val s = SerialExecutor { trips.add(it) }
        s.tasks.addAll(listOf(Runnable { ran += 1 }, Runnable { ran += 2 }, Runnable { error("x") }))
        s.execute { ran += 3 }
        val seen = ArrayList<List<Int>>()
        // runCatching swallows the third task's error so that the loop reaches the last trip.
        while (trips.isNotEmpty()) { runCatching { trips.poll().run() }; seen += ran.toList() }
        assertEquals(listOf(listOf(1), listOf(1, 2), listOf(1, 2), listOf(1, 2, 3)), seen)
    }

    /**
     * Opcode 7 detaches the wrapped view from its parent. The second run, on a view with no
     * parent, must not throw.
     */
    @Test fun removeView() {
        val v = View(app)
        FrameLayout(app).addView(v)
        TaskRunnable(7, ViewWrapper(v)).run()
        assertNull(v.parent)
        TaskRunnable(7, ViewWrapper(v)).run()
    }

    /**
     * Opcode 8 has the engine prefetch fonts through the loader's JNI, exactly once.
     */
    @Test fun prefetchFonts() {
        val jni = FlutterJNI()
        TaskRunnable(8, Owner(FlutterLoader(jni))).run()
        assertEquals(1, jni.fontManagerPrefetches)
    }

    /**
     * Builds a ConstraintTrackingWorker and starts it. A null name leaves the class name out of
     * the input. met is the state of a tracker named after the work id, and null registers neither
     * spec nor tracker. cancel cancels d first. start becomes Delegate's outcome and is given the
     * tracking worker.
     */
    private fun track(name: String? = Delegate::class.java.name, met: Boolean? = true, cancel: Boolean = false,
                      start: (ConstraintTrackingWorker) -> Any? = { "done" }): ConstraintTrackingWorker {
        val p = params(if (name == null) mapOf() else mapOf(
            "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME" to name))
        val w = ConstraintTrackingWorker(app, p)
        // The holder is shared by the whole process, so each spec and tracker is keyed by a fresh
        // random work id to keep runs apart.
        if (met != null) WorkManagerHolder.getInstance(app).apply {
            workDatabase.workSpecs[p.id.toString()] = WorkSpec(p.id.toString(), setOf("${p.id}"))
            trackers["${p.id}"] = Dispatcher(met)
        }
        if (cancel) w.d.cancel(true)
        Delegate.start = { start(w) }
        w.startWork()
        return w
    }

    /**
     * Cancelled before the start: d holds a CancelledValue and e stays null. A missing class name,
     * an unknown class or no spec gives FailureResult. When constraints are met, e is a Delegate
     * and its "done" reaches d unchanged. Setting c during the start turns either a result or a
     * throw into RetryResult; a throw without c gives FailureResult, and an unmet constraint gives
     * RetryResult.
     */
    @Test fun constraintTracking() {
        val cancelled = track(cancel = true)
        assertTrue(cancelled.d.value is CancelledValue)
        assertNull(cancelled.e)
        assertTrue(track(name = null).d.value is FailureResult)
        assertTrue(track(name = "no.Such").d.value is FailureResult)
        assertTrue(track(met = null).d.value is FailureResult)
        val met = track()
        assertTrue(met.e is Delegate)
        assertEquals("done", met.d.value)
        assertTrue(track { it.c = true; "done" }.d.value is RetryResult)
        assertTrue(track { it.c = true; error("x") }.d.value is RetryResult)
        assertTrue(track { error("x") }.d.value is FailureResult)
        assertTrue(track(met = false).d.value is RetryResult)
    }

    /**
     * Opcode 10 counts the latch down once.
     */
    @Test fun latch() {
        val latch = CountDownLatch(1)
        TaskRunnable(10, latch).run()
        assertEquals(0, latch.count)
    }

    /**
     * With b at its start value, opcode 11 sends ON_PAUSE and then ON_STOP to f and sets c and d;
     * with b set to 1 it sends nothing.
     */
    @Test fun pauseStop() {
        val h = H_2(LifecycleRegistry())
        TaskRunnable(11, h).run()
        assertEquals(listOf(n_2.ON_PAUSE, n_2.ON_STOP), h.f.events)
        assertTrue(h.c && h.d)
        val resumed = H_2(LifecycleRegistry()).apply { b = 1 }
        TaskRunnable(11, resumed).run()
        assertTrue(resumed.f.events.isEmpty())
    }

    /**
     * Built from an export result and a marker, the task logs a single line. It says success, or
     * failed followed by the status, message and body for an HttpExportException, the exception's
     * message for any other error, and unknown when there is no error.
     */
    @Test fun exportLog() {
        fun log(ok: Boolean, error: Throwable? = null): String {
            TaskRunnable(ExportResult(ok).apply { this.error = error }, Marker()).run()
            // The captured log keeps growing across calls, so only its newest entry is read.
            return ShadowLog.getLogsForTag("OneSignalOtel").last().msg
        }
        val failed = "OTEL export response received: failed - "
        assertEquals("OTEL export response received: success", log(true))
        assertEquals(failed + "status=503 message=Service Unavailable body=oops",
            log(false, FailedExportException.HttpExportException(Response())))
        assertEquals(failed + "boom", log(false, Exception("boom")))
        assertEquals(failed + "unknown", log(false))
    }

    /**
     * Each opcode listed here calls one method on its own target. The targets count their calls,
     * which are read by reflection through getCalls, or getShows for opcode 13, and every count
     * must be exactly 1.
     */
    @Test fun handOffs() {
        val worker = object : CoroutineWorker(app, params()) { override fun startWork() = SettableFuture<Any?>() }
        val targets = mapOf(4 to worker, 13 to AdObject(), 18 to com.appodeal.ads.adapters.iab.utils.b_2(),
            21 to m_2(), 22 to e_2(), 23 to m2_2(), 24 to v0_2(), 25 to d_2(),
            26 to com.onesignal.core.internal.purchases.impl.a_2(), 27 to c_2(),
            28 to com.onesignal.debug.internal.crash.b_2(), 99 to com.onesignal.notifications.activities.a_2())
        targets.forEach { (op, t) -> TaskRunnable(op, t).run() }
        targets.forEach { (op, t) ->
            assertEquals("op $op", 1, t.javaClass.getMethod(if (op == 13) "getShows" else "getCalls").invoke(t))
        }
    }

    /**
     * Opcode 14 starts a load for the tracker callback's f; the load recorded in H_2.d then has
     * adType "banner".
     */
    @Test fun adTypeLoad() {
        TaskRunnable(14, Tracker(mapOf(), v_2().apply { f = "banner" })).run()
        assertEquals("banner", (com.appodeal.ads.H_2.d.value as O1_2).adType)
    }

    /**
     * Opcode 15 adjusts y and sets the context from the values given. y 80000 with price 1.0
     * becomes 100000, and y 1000 with price 0.0 becomes 500. The context stays null when the prefs
     * flag is false and is the application when prefs is null or true.
     */
    @Test fun targetPrice() {
        // Gives the task the application to read through g_2.b.
        g_2.b.a = app
        fun price(y: Int, v: Double, prefs: I_2.Prefs? = I_2.Prefs(false)) = I_2().also {
            it.a().apply { this.y = y; w = 1.5; x = 0.5; price = v; this.prefs = prefs }
            TaskRunnable(15, it).run()
        }.a()
        assertEquals(100000, price(80000, 1.0).y)
        val plain = price(1000, 0.0)
        assertEquals(500, plain.y)
        assertNull(plain.context)
        assertSame(app, price(1000, 0.0, null).context)
        assertSame(app, price(1000, 0.0, I_2.Prefs(true)).context)
    }

    /**
     * Opcode 16 calls the native callback once; with no callback set, the run must not throw.
     */
    @Test fun nativeLoaded() {
        var loaded = 0
        TaskRunnable(16, K_2().apply { e = K_2.NativeCallbacks { loaded++ } }).run()
        assertEquals(1, loaded)
        TaskRunnable(16, K_2()).run()
    }

    /**
     * Opcode 17 clears FLAG_KEEP_SCREEN_ON from the activity's window and finishes the activity;
     * the flag is set first so that its clearing can be seen.
     */
    @Test fun closePlayer() {
        val a = Robolectric.buildActivity(VideoPlayerActivity::class.java).create().get()
        a.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        TaskRunnable(17, a).run()
        assertEquals(0, a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertTrue(a.isFinishing)
    }

    /**
     * Opcode 19 clears the weak view reference and empties p.
     */
    @Test fun forgetView() {
        val v = View(app)
        val ad = j2_2().apply { g = WeakReference(v); p += "l" }
        TaskRunnable(19, ad).run()
        assertNull(ad.g.get())
        assertTrue(ad.p.isEmpty())
    }

    /**
     * Opcode 20 loads the ad with the shared g_2.b context, the callback's request and a t0_2 that
     * wraps the callback. A JSONException from the load becomes IncorrectAdunit on the callback,
     * and any other Throwable, even an Error, becomes InternalError.
     */
    @Test fun loadAd() {
        fun load(ad: AdObject) = LoadCallback(ad, M2_2()).also { TaskRunnable(20, it).run() }
        val ad = AdObject()
        val cb = load(ad)
        val (context, request, listener) = ad.loads.single()
        assertSame(g_2.b, context)
        assertSame(cb.adRequest, request)
        assertSame(cb, (listener as t0_2).a)
        fun failing(t: Throwable) = object : AdObject() {
            override fun c(context: g_2, request: M2_2, listener: t0_2) = throw t
        }
        assertEquals(LoadingError.IncorrectAdunit, load(failing(JSONException("x"))).error)
        assertEquals(LoadingError.InternalError, load(failing(Error("x"))).error)
    }
}
