// Stand-in for the push SDK's notification-open task: counts its runs.
package com.onesignal.notifications.activities

class a_2 {
    var calls = 0

    companion object a {
        fun b(target: a_2) { target.calls++ }
    }
}
