// Stand-in for the push SDK's application service task: counts its runs on the waiter.
package com.onesignal.core.internal.application.impl

import com.onesignal.common.threading.d_2

class a_2 {
    companion object {
        fun a(waiter: d_2) { waiter.calls++ }
    }
}
