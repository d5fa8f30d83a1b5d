package trackers

// A constraint tracker; value is its current state.
class Dispatcher(@Volatile var value: Any?)
