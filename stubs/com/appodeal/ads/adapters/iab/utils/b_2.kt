// Stand-in for the ad SDK's IAB utility task.
package com.appodeal.ads.adapters.iab.utils

class b_2 {
    var calls = 0

    fun b() { calls++ }
}
