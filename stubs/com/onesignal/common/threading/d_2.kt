// Stand-in for the push SDK's waiter.
package com.onesignal.common.threading

class d_2 {
    var calls = 0
}
