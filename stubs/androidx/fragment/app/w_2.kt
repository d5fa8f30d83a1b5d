// Stand-in for the error reporter of the web view plug-in: keeps each reported error.
package androidx.fragment.app

class w_2 {
    companion object {
        val reported = ArrayList<List<Any?>>()

        fun t(code: String, message: String, details: Any?) { reported.add(listOf(code, message, details)) }
    }
}
