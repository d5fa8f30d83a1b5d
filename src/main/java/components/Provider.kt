package components

class Provider {
    @Volatile
    var delegate: Any? = EMPTY

    // Taken once, when the delegate is provided.
    var pendingHandler: Any? = Any()

    companion object {
        val EMPTY = Any()
    }
}
