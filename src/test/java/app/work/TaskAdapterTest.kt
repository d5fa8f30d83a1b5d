/*
 * Robolectric tests for TaskAdapter, a single class whose constructors each set it up for a
 * different job: progress tokens kept by work key, polled touch events, ad-network start-up
 * callbacks, a repeated message field, mediation and consent parameters, folded or mapped flows,
 * geocoding and platform-channel messages. Each test builds one adapter through one constructor,
 * drives it, and checks what it returns, emits, resumes or stores. rec captures every Result a
 * continuation receives and sink captures every flow emission, so a test can check both the values
 * and how many times they arrived. The tests share no state except the SDK objects and static
 * fields they write, and Geocoder lookups go through GeoShadow only in the test that enables it.
 */
package app.work

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.util.LongSparseArray
import android.view.MotionEvent
import base.ConsentError
import base.ConsentForm
import base.ConsentValues
import base.ContextHolder
import base.DebugFeature
import callbacks.Callback
import channels.CallCodecs
import channels.MessageHandler
import channels.PlatformChannel
import com.appodeal.ads.Appodeal
import com.appodeal.ads.f0_2
import com.appodeal.ads.g2_2
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.utils.session.d_2
import com.appodeal.ads.w0_2
import core.GeneratedMessage
import core.MessageBuilder
import embedding.TouchEventId
import events.EventSchema
import events.EventStore
import factory.Component
import flows.FlowSink
import flows.FlowSource
import geocode.GeocodeListener
import handlers.HandlerBridge
import io.flutter.embedding.engine.DartMessenger
import keys.ComponentKeys
import mapping.Mapper
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import providers.InstanceFactory
import storage.LocalStorage
import storage.StorageOptions
import transforms.Transform
import views.ViewHost
import java.nio.ByteBuffer
import java.util.Locale
import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Message whose getItemsList is the list that readField must return, as repeatedFieldAccessor
 * checks with ["x", "y"].
 */
class Msg(private val v: List<String>) : GeneratedMessage() {
    fun getItemsList() = v
    fun getItems(i: Int) = v[i]
}

/**
 * v is public so the test can see exactly what replaceList left behind: after addItem put "a" in,
 * replacing with ["p", "q"] must leave only ["p", "q"], so the earlier item has to be removed.
 */
class Bld : MessageBuilder() {
    val v = ArrayList<String>()
    fun getItemsList(): List<String> = v
    fun addItems(s: String) { v += s }
    fun clearItems() = v.clear()
}

// One address named after the query, in the geocoder's locale.
@Implements(Geocoder::class)
class GeoShadow {
    /**
     * The Geocoder being shadowed; its mLocale field is copied into the returned Address, which
     * shows the test the locale the adapter built its Geocoder with.
     */
    @RealObject lateinit var real: Geocoder

    /**
     * Answers synchronously and ignores max, so the listener already holds the single address when
     * geocodeAddress returns.
     */
    @Implementation
    fun getFromLocationName(name: String, max: Int, l: Geocoder.GeocodeListener) =
        l.onGeocode(mutableListOf(Address(ReflectionHelpers.getField(real, "mLocale")).apply { featureName = name }))
}

@RunWith(RobolectricTestRunner::class)
class TaskAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Continuation that appends each Result it is resumed with to out, so a test can count
     * resumptions and tell success from failure.
     */
    private fun <T> rec(out: MutableList<Result<T>>) = Continuation<T>(EmptyCoroutineContext) { out += it }
    /**
     * Keeps every emitted value in order and never suspends; cont is ignored.
     */
    private fun sink(out: MutableList<Any?>) = object : FlowSink {
        override fun emit(value: Any?, cont: Continuation<Unit>) { out += value }
    }
    /**
     * Pushes 1, 2, 3 into the sink synchronously; both collect cases transform this sequence.
     */
    private val oneTwoThree = object : FlowSource {
        override fun collect(sink: FlowSink, cont: Continuation<Unit>) = listOf(1, 2, 3).forEach { sink.emit(it, cont) }
    }

    @Test fun runTokensByWorkKey() {
        val a = TaskAdapter(1)
        val k = WorkKey("a", 0)
        // A second lookup of the same key must return the identical token, not a new one.
        val t = a.getOrCreateProgress(k)
        assertSame(t, a.getOrCreateProgress(k))
        assertTrue(a.hasEntry(k))
        // removeEntry hands back the removed token and forgets the key.
        assertSame(t, a.removeEntry(k))
        assertFalse(a.hasEntry(k))
        // takeAllByWorkSpecId returns the tokens of every key with that id in insertion order, so
        // a1 (added first) comes before a0 rather than being sorted by the number; it removes them
        // and leaves the "b" entry untouched.
        val a1 = a.getOrCreateProgress(WorkKey("a", 1))
        a.getOrCreateProgress(WorkKey("b", 0))
        val a0 = a.getOrCreateProgress(WorkKey("a", 0))
        assertEquals(listOf(a1, a0), a.takeAllByWorkSpecId("a"))
        assertFalse(a.hasEntry(WorkKey("a", 1)))
        assertTrue(a.hasEntry(WorkKey("b", 0)))
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun pollEvent() {
        val a = TaskAdapter(2)
        // In this role owner holds the id-to-event map and state holds the ordered queue of
        // pending ids.
        val events = a.owner as LongSparseArray<MotionEvent>
        val ids = a.state as PriorityQueue<Long>
        val ev = (1L..3L).associateWith { MotionEvent.obtain(0, it, MotionEvent.ACTION_DOWN, 0f, 0f, 0) }
        ev.forEach { (id, e) -> events.put(id, e); ids.add(id) }
        // Polling id 2 returns its event and also drops older ids: from queue [1, 2, 3], event 1
        // leaves the map and only 3 stays queued, with its event kept.
        assertSame(ev[2], a.pollEvent(TouchEventId(2)))
        // Once polled, the same id yields null.
        assertNull(a.pollEvent(TouchEventId(2)))
        assertNull(events[1])
        assertEquals(listOf(3L), ids.toList())
        assertSame(ev[3], events[3])
    }

    @Test fun initListenerResumesOnce() {
        val out = mutableListOf<Result<Unit>>()
        val a = TaskAdapter(1, AtomicBoolean(), rec(out))
        // Only the first callback counts: the failure resumes the continuation with
        // IllegalStateException, and the later finish adds nothing, leaving one result.
        a.onInitializationFailed(LoadingError.InternalError)
        a.onInitializationFinished()
        assertEquals(1, out.size)
        assertTrue(out[0].exceptionOrNull() is IllegalStateException)
        val ok = mutableListOf<Result<Unit>>()
        // With no earlier failure, finishing resumes with success.
        TaskAdapter(1, AtomicBoolean(), rec(ok)).onInitializationFinished()
        assertEquals(listOf(Result.success(Unit)), ok)
    }

    @Test fun repeatedFieldAccessor() {
        // An accessor for the field named Items of Msg and Bld.
        val a = TaskAdapter("Items", Msg::class.java, Bld::class.java)
        assertEquals(listOf("x", "y"), a.readField(Msg(listOf("x", "y"))))
        val b = Bld()
        a.addItem(b, "a")
        assertEquals(listOf("a"), a.getFieldValue(b))
        a.replaceList(b, listOf("p", "q"))
        assertEquals(listOf("p", "q"), b.v)
        // Presence checks and builder creation are not supported by this accessor and throw.
        assertThrows(UnsupportedOperationException::class.java) { a.hasField(Msg(emptyList())) }
        assertThrows(UnsupportedOperationException::class.java) { a.hasRepeatedField(b) }
        assertThrows(UnsupportedOperationException::class.java) { a.newBuilderForField() }
    }

    @Test fun mediationParams() {
        val data = f0_2()
        Appodeal.segment = 7; Appodeal.framework = "fw"; Appodeal.engine = "1.2"
        w0_2.token = JSONObject(); g2_2.testMode = true
        // The SDK values are set before the adapter is built, so the getters see them whether they
        // are read at construction or at call time; the session id comes from the session's info,
        // "s1".
        val a = TaskAdapter(data, d_2(d_2.Session(d_2.Info("s1"))))
        assertSame(data, a.getRestrictedData())
        assertEquals("s1", a.getSessionId())
        assertEquals(7L, a.getSegmentId())
        assertEquals("fw", a.getFramework())
        assertEquals("1.2", a.getFrameworkVersion())
        assertSame(w0_2.token, a.getToken())
        assertTrue(a.isTestMode())
    }

    @Test fun buildComponent() {
        val reg = ComponentRegistry()
        val c = Component()
        // Components are stored under the pair (ComponentKeys.MAIN, name); build returns the one
        // under the name given to the adapter.
        reg.components[ComponentKeys.MAIN to "n"] = c
        assertSame(c, TaskAdapter(1, reg, "n").build())
    }

    @Test fun collectFoldsOrMaps() {
        val folded = mutableListOf<Any?>()
        // With a Transform each value is folded into the running accumulator, null counting as 0,
        // and every intermediate result is emitted: 1, then 1+2=3, then 3+3=6.
        TaskAdapter(8, oneTwoThree, Transform { acc, v -> (acc as Int? ?: 0) + v as Int }).collect(sink(folded), rec(mutableListOf()))
        assertEquals(listOf(1, 3, 6), folded)
        val mapped = mutableListOf<Any?>()
        // With a Mapper each value is emitted converted, one for one.
        TaskAdapter(1, oneTwoThree, Mapper { "v$it" }).collect(sink(mapped), rec(mutableListOf()))
        assertEquals(listOf("v1", "v2", "v3"), mapped)
    }

    @Config(shadows = [GeoShadow::class])
    @Test fun geocodeAddress() {
        val got = mutableListOf<Address>()
        val l = object : GeocodeListener {
            override fun onGeocode(addresses: List<Address>?) { got += addresses!! }
            override fun onError(message: String?) = fail(message)
        }
        val a = TaskAdapter(app)
        a.geocodeAddress("here", l)
        // Setting state changes the locale for later lookups: "here" comes back with the default
        // locale, "there" with JAPAN.
        a.state = Locale.JAPAN
        a.geocodeAddress("there", l)
        assertEquals(listOf("here" to Locale.getDefault(), "there" to Locale.JAPAN), got.map { it.featureName to it.locale })
    }

    @Test fun consentFormLoaded() {
        val ump = com.appodeal.consent.ump.d_2()
        val form = ConsentForm()
        val out = mutableListOf<Result<Result<Unit>>>()
        // Loading a form stores it in the holder's c field and resumes with a nested success: the
        // continuation's Result wraps a Result<Unit>.
        TaskAdapter(1, ump, rec(out)).onConsentFormLoaded(form)
        assertSame(form, ump.c)
        assertEquals(listOf(Result.success(Result.success(Unit))), out)
    }

    @Test fun consentParams() {
        // commit rather than apply, so the entry is written before the adapter reads the
        // preferences.
        val prefs = app.getSharedPreferences("consent", 0).apply { edit().putString("k", "v").commit() }
        val a = TaskAdapter(1, app, ConsentValues(prefs))
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val opt = com.google.android.gms.internal.play_billing.a_2("o")
        // Without the APPLICATION_ID meta-data the build fails with ConsentError code 3.
        assertEquals(3, assertThrows(ConsentError::class.java) { a.buildConsentParams(act, opt) }.code)
        // Robolectric's package info is edited in place to add the app id and version code 42 that
        // the next build reads.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            applicationInfo!!.metaData = Bundle().apply { putString("com.google.android.gms.ads.APPLICATION_ID", "id~1") }
            longVersionCode = 42
        }
        val r = a.buildConsentParams(act, opt)
        assertEquals("id~1", r.appId)
        assertEquals(mapOf("k" to "v"), r.storedValues)
        assertEquals("o", r.requestOption)
        assertEquals(Locale.getDefault().toLanguageTag(), r.languageTag)
        assertEquals(35 to Build.MODEL, r.device!!.sdkVersion to r.device!!.model)
        val cfg = app.resources.configuration
        assertEquals(cfg.screenWidthDp to cfg.screenHeightDp, r.screen!!.widthDp to r.screen!!.heightDp)
        // The version is the long version code as text: 42 becomes "42".
        assertEquals(app.packageName to "42", r.appInfo!!.packageName to r.appInfo!!.version)
        assertEquals(emptyList<Any>(), r.debugFeatures)
        // With the default fingerprint the debug features were empty; after the change to
        // "generic/x" the same call yields PREVIEWING_DEBUG_MESSAGES.
        ShadowBuild.setFingerprint("generic/x")
        assertEquals(listOf(DebugFeature.PREVIEWING_DEBUG_MESSAGES), a.buildConsentParams(act, opt).debugFeatures)
    }

    @Test fun channelMessage() {
        val codec = CallCodecs.DEFAULT
        val call = BasicMessageCall(DartMessenger(), "ch", codec, null, 0)
        val seen = mutableListOf<Any?>()
        val replies = mutableListOf<ByteBuffer?>()
        // The message is decoded with the call's codec before the handler sees it, and the
        // handler's reply is encoded back into the ByteBuffer passed to the reply callback.
        TaskAdapter(call, MessageHandler { m, r -> seen += m; r.reply("ok") })
            .handleMessage(codec.encodeMessage("hi")) { replies += it }
        assertEquals(listOf("hi"), seen)
        assertEquals("ok", codec.decodeMessage(replies.single()))
        replies.clear()
        // A handler that throws does not let the exception escape: the adapter replies with null
        // instead.
        TaskAdapter(call, MessageHandler { _, _ -> throw IllegalStateException() })
            .handleMessage(codec.encodeMessage("hi")) { replies += it }
        assertEquals(listOf(null), replies)
    }

    @Test fun platformViewsChannel() {
        val a = TaskAdapter(DartMessenger())
        val ch = a.owner as PlatformChannel
        // Building the adapter opens the flutter/platform_views_2 channel on the messenger and
        // registers itself as its handler through a HandlerBridge.
        assertEquals("flutter/platform_views_2", ch.name)
        assertSame(a, (ch.handler as HandlerBridge).target)
    }

    @Test fun viewBridgeCallsBack() {
        val bridge = HandlerBridge(0, null)
        val a = TaskAdapter(ViewHost(), bridge)
        // Building the adapter installs on the bridge a Callback whose target is the adapter.
        assertSame(a, (bridge.callback as Callback).target)
    }

    @Test fun getStorageOrEventStore() {
        val opts = StorageOptions("n")
        // get() builds a LocalStorage whose options are the exact object the factory returned.
        assertSame(opts, (TaskAdapter(16, ContextHolder(app), InstanceFactory { opts }).get() as LocalStorage).options)
        val schema = EventSchema()
        val pkg = InstanceFactory { "pkg" }
        // Here get() yields an EventStore with the schema the first factory produced, while
        // packageName holds the second factory itself, not its value.
        val store = TaskAdapter(1, InstanceFactory { schema }, pkg).get() as EventStore
        assertSame(schema, store.schema)
        assertSame(pkg, store.packageName)
    }
}
