// Stand-in for the ad SDK's internals (com.appodeal.ads), which cannot be had: plain holders that keep what they get.
package com.appodeal.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.appodeal.ads.context.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.lang.ref.Reference
import java.lang.ref.WeakReference

open class AdObject {
    var shows = 0
    val loads = ArrayList<List<Any?>>()

    fun i() { shows++ }

    open fun c(context: g_2, request: M2_2, listener: t0_2) { loads.add(listOf(context, request, listener)) }
}

// Ad-load settings: y the target price, scaled by w or x.
class I_2 {
    private val settings = Settings()

    fun a() = settings

    class Settings {
        var prefs: Prefs? = null
        var context: Context? = null
        var price = 0.0
        var y = 0
        var w = 1.0
        var x = 1.0

        fun t() = prefs

        fun p(context: Context) { this.context = context }

        fun v() = price
    }

    class Prefs(val expired: Boolean) {
        fun e() = expired
    }
}

class K_2 {
    var e: NativeCallbacks? = null

    fun interface NativeCallbacks {
        fun onNativeLoaded()
    }
}

open class M2_2 {
    var r: Any? = null
}

class r2_2 : M2_2()

class O1_2 {
    val a = lazy { CoroutineScope(Dispatchers.Unconfined) }
    var adType: Any? = null
}

class H_2 {
    companion object {
        val d = lazy { O1_2() }
    }
}

// The ad-type load block.
class j0_2(val o: O1_2, val adType: Any?, val cont: Any?, val flags: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { o.adType = adType }
}

// A view ad renderer: g the shown view, m its pending runnable, l its animator, p its listeners.
class j2_2 {
    var g: WeakReference<View?> = WeakReference(null)
    var m: Runnable? = null
    var l: Reference<*>? = null
    val p = ArrayList<Any>()

    companion object {
        val q = Handler(Looper.getMainLooper())
        var hidden = 0

        fun w(view: View, b1: Boolean, b2: Boolean) { hidden++ }
    }
}

class v_2 {
    var v: Any? = null
    var f: Any? = null
}

class s1_2 {
    var f: Callbacks? = null

    fun interface Callbacks {
        fun onHide()
    }
}

class t0_2 {
    var a: Any? = null
}

interface AdNetworkInitializationListener {
    fun onInitializationFailed(error: com.appodeal.ads.networking.LoadingError?)

    fun onInitializationFinished()
}

interface RestrictedData

class f0_2 : RestrictedData

interface AdNetworkMediationParams {
    fun getRestrictedData(): RestrictedData

    fun getToken(): JSONObject

    fun isTestMode(): Boolean

    fun getSessionId(): String?

    fun getSegmentId(): Long

    fun getFrameworkVersion(): String

    fun getFramework(): String
}

// Values the app set.
object Appodeal {
    var segment = 0L
    var engine = ""
    var framework = ""

    fun getSegmentId() = segment

    fun getEngineVersion() = engine

    fun getFrameworkName() = framework
}

object g2_2 {
    var testMode = false

    fun b() = testMode
}

object w0_2 {
    var token = JSONObject()

    fun c() = token
}
