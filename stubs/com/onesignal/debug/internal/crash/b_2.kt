// Stand-in for the push SDK's crash uploader: counts its runs.
package com.onesignal.debug.internal.crash

class b_2 {
    var calls = 0

    companion object {
        fun a(target: b_2) { target.calls++ }
    }
}
