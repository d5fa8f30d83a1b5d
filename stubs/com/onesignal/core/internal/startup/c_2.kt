// Stand-in for the push SDK's start-up service: counts its runs.
package com.onesignal.core.internal.startup

class c_2 {
    var calls = 0

    companion object {
        fun a(target: c_2) { target.calls++ }
    }
}
