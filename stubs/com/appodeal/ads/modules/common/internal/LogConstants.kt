// Stand-in for the ad SDK's log event names.
package com.appodeal.ads.modules.common.internal

object LogConstants {
    const val EVENT_NOTIFY_LOADED = "Notify Loaded"
}
