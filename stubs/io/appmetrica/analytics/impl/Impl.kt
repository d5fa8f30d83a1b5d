// Stand-in for the analytics SDK's internals: each keeps what it is handed.
package io.appmetrica.analytics.impl

import io.appmetrica.analytics.plugins.PluginErrorDetails

class V_2

class Db {
    var got: V_2? = null

    companion object {
        fun a(target: Db, value: V_2) { target.got = value }
    }
}

class L0_2 {
    var got: PluginErrorDetails? = null

    companion object {
        fun a(target: L0_2, details: PluginErrorDetails) { target.got = details }
    }
}

class cd {
    var got: List<*>? = null

    companion object {
        fun a(target: cd, items: List<*>) { target.got = items }
    }
}

class sg {
    var got: Throwable? = null
}

class ig {
    var got: sg? = null

    companion object {
        fun b(target: sg, error: Throwable) { target.got = error }
    }
}

class hg {
    companion object {
        fun a(target: ig, value: sg) { target.got = value }
    }
}
