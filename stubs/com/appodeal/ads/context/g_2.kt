// Stand-in for the ad SDK's context holder: b.a is the application's context, set by the host app.
package com.appodeal.ads.context

import android.content.Context

class g_2 {
    lateinit var a: Context

    companion object {
        val b = g_2()
    }
}
