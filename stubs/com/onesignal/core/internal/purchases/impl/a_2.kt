// Stand-in for the push SDK's purchase tracker: counts its runs; it reports no purchase.
package com.onesignal.core.internal.purchases.impl

class a_2 {
    var calls = 0

    companion object {
        fun a(target: a_2) { target.calls++ }
    }
}
