// Stand-in for the tracker SDK's internal jobs: each counts its runs.
package com.my.tracker.obfuscated

class e_2 {
    var calls = 0

    companion object {
        fun a(target: e_2) { target.calls++ }
    }
}

class m2_2 {
    var calls = 0

    fun a() { calls++ }
}

class v0_2 {
    var calls = 0

    fun a() { calls++ }
}
