// Stand-in for the ad SDK's utilities: its log writes to android.util.Log.
package com.appodeal.ads.utils

object Log {
    enum class LogLevel { verbose }

    fun debug(tag: String, event: String, message: String) { android.util.Log.d(tag, "$event: $message") }

    fun log(tag: String, event: String, level: LogLevel) { android.util.Log.v(tag, event) }

    fun log(e: Throwable) { android.util.Log.w("Appodeal", e) }
}

class m_2 {
    var calls = 0

    fun d() { calls++ }
}
