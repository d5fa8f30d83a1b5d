// Stand-in for the ad SDK's session manager: f() is the current session, b.b its id.
package com.appodeal.ads.utils.session

class d_2(private val session: Session?) {
    fun f() = session

    class Session(val b: Info?)

    class Info(val b: String?)
}
