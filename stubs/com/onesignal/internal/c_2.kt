// Stand-in for the push SDK's user manager: keeps the models it is handed.
package com.onesignal.internal

import com.onesignal.user.internal.d_2
import com.onesignal.user.internal.e_2

class c_2 {
    var got: Any? = null

    companion object {
        fun a(target: c_2, model: e_2.a_2) { target.got = model }

        fun b(target: c_2, model: d_2.a_2) { target.got = model }
    }
}
