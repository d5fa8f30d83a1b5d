/*
 * Packs many unrelated adapters into one class: the integer kind picks the role, and owner and
 * state hold that role's collaborators as untyped values that are cast back at each use. Each
 * constructor fixes kind and fills owner and state for one role. The methods then cast those
 * fields to the types their role expects, so calling a method that belongs to another kind fails
 * with a ClassCastException. Roles include a lock-guarded map of run tokens keyed by work, a
 * time-ordered store of touch events, coroutine bridges for SDK and flow callbacks, reflective
 * access to a repeated message field, and assembly of a consent request from app, device and
 * screen state.
 */
package app.work

import embedding.EmbeddingHost
import embedding.TouchEventId

import base.ConsentError
import base.ConsentForm
import base.ConsentValues
import base.ContextHolder
import base.CutoutRect
import base.DebugDevices
import base.DebugFeature
import base.FieldMethods

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.view.MotionEvent

import androidx.work.impl.WorkDatabase_Impl

import com.appodeal.ads.AdNetworkInitializationListener
import com.appodeal.ads.AdNetworkMediationParams
import com.appodeal.ads.Appodeal
import com.appodeal.ads.RestrictedData
import com.appodeal.ads.ext.asSuccess
import com.appodeal.ads.f0_2
import com.appodeal.ads.g2_2
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.w0_2

import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicBoolean

import core.BuilderBase
import core.FieldAccessor
import core.GeneratedMessage
import core.MessageBuilder
import core.ValueProvider

import org.json.JSONObject

import adapters.MappingSink
import callbacks.Callback
import channels.BinaryHandler
import channels.CallCodecs
import channels.MessageHandler
import channels.PlatformChannel
import clocks.WallClock
import compat.GeocoderCompat
import device.DeviceInfo
import display.ScreenInfo
import events.EventSchema
import events.EventStore
import events.EventStoreConfig
import factory.Component
import factory.ComponentBuilder
import flows.FlowSink
import flows.FlowSource
import flows.ForwardingSink
import geocode.GeocodeCallback
import geocode.GeocodeListener
import handlers.HandlerBridge
import info.AppInfo
import inject.Provider
import keys.ComponentKeys
import listeners.ConsentFormLoadListener
import logging.ConsentLog
import mapping.Mapper
import messaging.Messenger
import messaging.Reply
import model.ConsentRequest
import model.RunToken
import providers.InstanceFactory
import storage.LocalStorage
import storage.StorageOptions
import timers.UptimeClock
import transforms.Transform
import views.ViewHost

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implements several callback and factory interfaces at once, but an instance can only serve the
 * calls that match the kind it was built with.
 */
class TaskAdapter : BinaryHandler, FlowSource, AdNetworkInitializationListener, AdNetworkMediationParams, ConsentFormLoadListener, ComponentBuilder, FieldAccessor, InstanceFactory {

    // Selects which of the roles below this instance plays
    val kind: Int
    /**
     * The concrete types of owner and state depend on the constructor used. The context
     * constructor leaves state null, and geocodeAddress reads that as "use the default locale".
     */
    val owner: Any?
    var state: Any? = null

    constructor(kind: Int, owner: Any?, state: Any?) {
        this.kind = kind
        this.owner = owner
        this.state = state
    }

    constructor(database: WorkDatabase_Impl) {
        this.kind = 0
        this.owner = database
        // The database is kept in owner, and a WorkInsertAdapter built over the same database is
        // kept in state.
        this.state = WorkInsertAdapter(database, 3)
    }

    constructor(context: Context) {
        this.kind = 5
        this.owner = context
    }

    constructor(viewHost: ViewHost, bridge: HandlerBridge) {
        this.kind = 7
        this.owner = viewHost
        this.state = bridge
        // Putting this instance in the bridge's callback lets the bridge call back into this
        // adapter once kind 7 is set.
        bridge.callback = Callback(29, this)
    }

    /**
     * Kind 16 builds a LocalStorage from the holder's context and from options fetched from the
     * provider at call time. Any other kind builds an EventStore, so each call creates a new
     * object rather than reusing one.
     */
    override fun get(): Any {
        return when (kind) {
            16 -> {
                val ctx = (owner as ContextHolder).context
                val options = (state as ValueProvider).get() as StorageOptions
                LocalStorage(ctx, options)
            }
            else -> {
                val wallClock = WallClock()
                val uptimeClock = UptimeClock()
                val eventSchema = (owner as Provider).get() as EventSchema
                // The package-name provider is passed on as the Provider itself, not as a resolved
                // string.
                val packageName = state as Provider
                val config = EventStoreConfig.DEFAULT
                EventStore(wallClock, uptimeClock, config, eventSchema, packageName)
            }
        }
    }

    /**
     * getRestrictedData and getSessionId read these two fields. The session id is null when any
     * link in its lookup chain is null.
     */
    constructor(restrictedData: f0_2, sessionManager: com.appodeal.ads.utils.session.d_2) {
        this.kind = 12
        this.owner = restrictedData
        this.state = sessionManager
    }

    /**
     * Returns the event stored under the id's nanosecond value and forgets it, and also discards
     * every event queued with an earlier time. Example: with queued times 10, 20 and 30, a request
     * for 20 removes the event at 10, polls 20 and returns its event, while 30 stays queued. An id
     * with no stored event yields null.
     */
    fun pollEvent(eventId: TouchEventId): MotionEvent? {
        val nanos = eventId.id
        val trackedEvents = owner as LongSparseArray<MotionEvent>
        val pendingTimes = state as PriorityQueue<Long>
        // Drop events older than the requested one
        while (!pendingTimes.isEmpty() && pendingTimes.peek() < nanos) {
            trackedEvents.remove(pendingTimes.poll())
        }
        // The matching time is polled only when it is at the head, so the queue entry for the
        // requested id is removed once.
        if (!pendingTimes.isEmpty() && pendingTimes.peek() == nanos) {
            pendingTimes.poll()
        }
        // The lookup and removal run even when the time was not queued, so an event stored without
        // a queue entry can still be taken.
        val ev = trackedEvents[nanos]
        trackedEvents.remove(nanos)
        return ev
    }

    constructor(channel: ChannelSpec, handler: MessageHandler) {
        this.kind = 6
        this.state = channel
        this.owner = handler
    }

    /**
     * The AtomicBoolean lets only the first of the two initialization callbacks resume the
     * continuation, and any later one is ignored, because resuming a continuation twice throws. A
     * failure reaches the suspended caller as an IllegalStateException carrying the error's text.
     */
    override fun onInitializationFailed(error: LoadingError?) {
        if ((owner as AtomicBoolean).compareAndSet(false, true)) {
            val cont = state as Continuation<Unit>
            cont.resumeWithException(IllegalStateException(error.toString()))
        }
    }

    override fun onInitializationFinished() {
        if ((owner as AtomicBoolean).compareAndSet(false, true)) {
            val continuation = state as Continuation<Unit>
            continuation.resume(Unit)
        }
    }

    /**
     * Clears the list field of [builder] and adds every element of [value] to it.
     */
    override fun replaceList(builder: MessageBuilder, value: Any?) {
        // The field is cleared before value is cast. A value that is not a List therefore fails
        // after the old elements are already gone.
        val clearMethod = (state as FieldMethods).clearer
        GeneratedMessage.invokeMethod(builder, clearMethod, arrayOf<Any?>())
        // Each element then goes through addItem, so the adder runs once per element in list
        // order. An empty list leaves the field cleared.
        for (fieldValue in value as List<*>) {
            addItem(builder, fieldValue)
        }
    }

    /**
     * Invokes the adder reflectively with the single value, which appends it to the repeated field
     * of builder.
     */
    override fun addItem(builder: MessageBuilder, value: Any?) {
        GeneratedMessage.invokeMethod(builder, (state as FieldMethods).adder, arrayOf<Any?>(value))
    }

    override fun getToken(): JSONObject {
        return w0_2.c()
    }
    override fun hasField(message: GeneratedMessage): Boolean {
        throw UnsupportedOperationException("hasField() called on a repeated field.")
    }

    /**
     * Looks up the component registered under the MAIN key with the name kept in state. The cast
     * throws if the registry returns something that is not a Component.
     */
    override fun build(): Component {
        val name = state as String
        val bridge = (owner as ComponentRegistry).lookup(ComponentKeys.MAIN, name)
        return bridge as Component
    }

    override fun hasRepeatedField(builder: MessageBuilder): Boolean {
        throw UnsupportedOperationException("hasField() called on a repeated field.")
    }

    /**
     * Reads through the builder-side getter, whereas readField uses the message-side getter of the
     * same FieldMethods.
     */
    override fun getFieldValue(builder: MessageBuilder): Any? {
        return GeneratedMessage.invokeMethod(builder, (state as FieldMethods).builderGetter, arrayOf<Any?>())
    }

    override fun newBuilderForField(): BuilderBase {
        throw UnsupportedOperationException("newBuilderForField() called on a non-Message type.")
    }
    override fun isTestMode(): Boolean {
        return g2_2.b()
    }

    /**
     * Forwards collection to the upstream flow in owner and wraps the downstream sink, so each
     * value passes through the transform or mapper held in state. A COROUTINE_SUSPENDED result is
     * returned unchanged so the caller suspends; any other result means collection has finished
     * and becomes Unit.
     */
    override fun collect(sink: FlowSink, cont: Continuation<Unit>): Any? {
        when (this.kind) {
            8 -> {
                // A new reference is made for each collection, so separate collections never share
                // the ForwardingSink's slot.
                val ref = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                val ret = (owner as SourceFlow)
                    .collect(ForwardingSink(ref, sink, state as Transform), cont)
                return if (ret === COROUTINE_SUSPENDED) ret else Unit
            }
            else -> {
                val mappingSink = MappingSink(sink, state as Mapper, 0)
                val ret = (owner as FlowSource)
                    .collect(mappingSink, cont)
                return if (ret === COROUTINE_SUSPENDED) ret else Unit
            }
        }
    }

    override fun getRestrictedData(): RestrictedData {
        return owner as f0_2
    }

    /**
     * hasEntry, removeEntry, takeAllByWorkSpecId and getOrCreateProgress all synchronize on the
     * same owner object, so their reads and updates of the shared map never interleave.
     */
    fun hasEntry(key: WorkKey): Boolean {
        return synchronized(owner as Any) { (state as LinkedHashMap<Any?, Any?>).containsKey(key) }
    }

    override fun getSessionId(): String? {
        return (state as com.appodeal.ads.utils.session.d_2).f()?.b?.b
    }

    override fun getSegmentId(): Long {
        return Appodeal.getSegmentId()
    }

    override fun getFrameworkVersion(): String {
        return Appodeal.getEngineVersion()
    }

    override fun getFramework(): String {
        return Appodeal.getFrameworkName()
    }

    /**
     * On API 33 and later, the lookup uses the callback-based compat call. Earlier versions call
     * the blocking getFromLocationName on the calling thread, ask for at most 5 results, and pass
     * an IOException's message to the listener.
     */
    fun geocodeAddress(addressString: String, listener: GeocodeListener) {
        val geocoder = state?.let { Geocoder(owner as Context, it as Locale?) } ?: Geocoder(owner as Context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            GeocoderCompat.geocode(geocoder, addressString, GeocodeCallback(listener, 0))
        } else {
            try {
                listener.onGeocode(geocoder.getFromLocationName(addressString, 5))
            } catch (e: IOException) {
                listener.onError(e.message)
            }
        }
    }

    fun removeEntry(key: WorkKey): RunToken? {
        return synchronized(owner as Any) { (state as LinkedHashMap<Any?, Any?>).remove(key) as RunToken? }
    }

    /**
     * Removes and returns every entry whose key has the given workSpecId, in the map's insertion
     * order. Matches are copied first and removed in a second loop, because removing entries while
     * iterating the map would throw ConcurrentModificationException. Example: with entries for
     * specs a, b and a in that order, id a returns the first and third values and leaves only the
     * b entry. No match returns an empty list.
     */
    fun takeAllByWorkSpecId(workSpecId: String): List<Any?> {
        val map = state as LinkedHashMap<WorkKey, Any?>
        return synchronized(owner as Any) {
            val accumulator = LinkedHashMap<Any?, Any?>()

            for ((key, value) in map) {
                if (key.workSpecId == workSpecId) {
                    accumulator[key] = value
                }
            }

            for (key in accumulator.keys) {
                map.remove(key)
            }

            accumulator.values.toList()
        }
    }

    /**
     * Creates a RunToken only the first time a key is seen. Later calls with an equal key return
     * that same token for as long as it stays in the map.
     */
    fun getOrCreateProgress(key: WorkKey): RunToken {
        val map = state as LinkedHashMap<WorkKey, Any?>
        return synchronized(owner as Any) {
            map.getOrPut(key) { RunToken(key) } as RunToken
        }
    }

    /**
     * The loaded form is stored on the owner before the continuation resumes, so code running
     * after resumption finds it there.
     */
    override fun onConsentFormLoaded(consentForm: ConsentForm) {
        (owner as com.appodeal.consent.ump.d_2).c = consentForm
        ConsentLog.debug("[UMP] UmpConsentForm - OnConsentFormLoadSuccessListener", null)
        (state as Continuation<Result<Unit>>).resume(Unit.asSuccess())
    }

    override fun readField(message: GeneratedMessage): Any? {
        return GeneratedMessage.invokeMethod(message, (state as FieldMethods).messageGetter, arrayOf<Any?>())
    }

    /**
     * Builds the consent request parameters from the app, device and screen state.
     */
    fun buildConsentParams(activity: Activity, options: com.google.android.gms.internal.play_billing.a_2): ConsentRequest {
        val app = owner as Application
        val testDeviceHashedIds = ArrayList<String>()
        val isTestDevice = DebugDevices.forceDebug() || testDeviceHashedIds.contains(
            DebugDevices.deviceId(app.applicationContext)
        )

        val builder = ConsentRequest()
        builder.storedValues = Collections.emptyMap<Any?, Any?>()
        builder.debugFeatures = Collections.emptyList<Any?>()

        builder.appId = if (!TextUtils.isEmpty(null)) {
            null
        } else {
            // The application ID comes from the manifest metadata. A missing package or an empty
            // value ends in a ConsentError with code 3 rather than a request without an ID.
            var metaDataBundle: Bundle? = null
            try {
                metaDataBundle = app.packageManager
                    .getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
            } catch (e: PackageManager.NameNotFoundException) {
                // Missing metadata is reported below
            }
            val appId = metaDataBundle?.getString("com.google.android.gms.ads.APPLICATION_ID")
            if (TextUtils.isEmpty(appId)) {
                throw ConsentError(3, "The UMP SDK requires a valid application ID in your AndroidManifest.xml through a com.google.android.gms.ads.APPLICATION_ID meta-data tag.\nExample AndroidManifest:\n    <meta-data\n        android:name=\"com.google.android.gms.ads.APPLICATION_ID\"\n        android:value=\"ca-app-pub-0000000000000000~0000000000\">")
            }
            appId
        }
        // Debug preview messages are requested only when the device counts as a test device.
        builder.debugFeatures = if (!isTestDevice) Collections.emptyList<Any?>() else arrayListOf(DebugFeature.PREVIEWING_DEBUG_MESSAGES)
        builder.storedValues = (state as ConsentValues).readAll()
        builder.requestOption = options.a
        builder.languageTag = Locale.getDefault().toLanguageTag()
        val device = DeviceInfo(3)
        device.deviceType = 1
        val sdkInt = Build.VERSION.SDK_INT
        device.sdkVersion = sdkInt
        device.model = Build.MODEL
        device.deviceType = 2
        builder.device = device

        val config = app.resources.configuration
        val screen = ScreenInfo()
        // cutouts starts empty. It is replaced by a new list only when API 28 or later is running
        // and the activity's window reports a display cutout through its root insets.
        var cutouts: List<CutoutRect> = Collections.emptyList()
        screen.cutouts = cutouts
        screen.widthDp = config.screenWidthDp
        screen.heightDp = config.screenHeightDp
        screen.density = app.resources.displayMetrics.density.toDouble()

        if (sdkInt >= Build.VERSION_CODES.P) {
            val decorView = activity.window?.decorView
            val insets = decorView?.rootWindowInsets
            insets?.displayCutout?.let { cutout ->
                val rects = ArrayList<CutoutRect>()
                cutouts = rects

                cutout.boundingRects.forEach { r: Rect? ->
                    if (r != null) {
                        rects.add(
                            CutoutRect().apply {
                                left = r.left
                                right = r.right
                                top = r.top
                                bottom = r.bottom
                            }
                        )
                    }
                }
            }
        }
        // screen.cutouts is set again because the lambda binds cutouts to a new list instead of
        // filling the list assigned earlier.
        screen.cutouts = cutouts
        builder.screen = screen

        // A missing package yields null, and the app info then leaves version unset instead of
        // failing the whole request.
        val packageInfo: PackageInfo? = try {
            app.packageManager.getPackageInfo(app.packageName, 0)
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }

        builder.appInfo = AppInfo(20, false).apply {
            packageName = app.packageName
            label = app.packageManager.getApplicationLabel(app.applicationInfo)?.toString()
            if (packageInfo != null) {
                // The version is written as a decimal string, using longVersionCode on API 28 and
                // later and the int versionCode before that. For example, versionCode 42 gives
                // "42".
                version = java.lang.Long.toString(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                )
            }
        }
        builder.sdkInfo = com.appodeal.ads.utils.reflection.a_2()
        return builder
    }

    /**
     * Kind 2 gets the event array and time queue used by pollEvent. Every other kind gets a plain
     * lock object and an empty insertion-ordered map, which the synchronized map methods use.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
                this.owner = LongSparseArray<MotionEvent>()
                this.state = PriorityQueue<Long>()
            }
            else -> {
                this.owner = Any()
                this.state = LinkedHashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Creates the platform channel on the given messenger and installs a HandlerBridge that points
     * back to this instance, so incoming calls reach this adapter.
     */
    constructor(messenger: Messenger) {
        this.kind = 4
        val handler = HandlerBridge(20, this)
        val channel = PlatformChannel(messenger, "flutter/platform_views_2", CallCodecs.DEFAULT, null)
        this.owner = channel
        channel.setHandler(handler)
    }

    /**
     * Decodes the message with the channel's codec and passes it to the handler, together with a
     * forwarder for the reply. A RuntimeException from decoding or handling is logged under the
     * channel name and answered with a null reply instead of being thrown.
     */
    override fun handleMessage(message: ByteBuffer?, reply: Reply) {
        val info = state as ChannelSpec
        try {
            val decoded = info.codec.decodeMessage(message)
            (owner as MessageHandler).onMessage(decoded, ReplyForwarder(this, reply))
        } catch (e: RuntimeException) {
            Log.e("BasicMessageChannel#" + info.name, "Failed to handle message", e)
            reply.reply(null)
        }
    }

    /**
     * state is assigned first because owner is derived from it: owner holds the return type of the
     * repeated-field getter.
     */
    constructor(fieldName: String, messageClass: Class<*>, builderClass: Class<*>) {
        this.kind = 15
        this.state = FieldMethods(fieldName, messageClass, builderClass)
        this.owner = (state as FieldMethods).repeatedGetter.returnType

    }

    companion object{

        @JvmField
        var instance: TaskAdapter? = null

        @JvmField
        var host: EmbeddingHost? = null

    }

}
