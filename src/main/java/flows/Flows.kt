/*
 * Defines push-based flow interfaces: a source collects into a sink, and the sink gets each value
 * with a continuation. ForwardingSink folds every value into a shared ref before passing the fold
 * downstream.
 */
package flows

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import transforms.Transform

interface FlowSink {
    fun emit(value: Any?, cont: Continuation<Unit>): Any?
}

interface FlowSource {
    fun collect(sink: FlowSink, cont: Continuation<Unit>): Any?
}

// Emits the running fold of the values it gets; ref keeps the fold between them.
class ForwardingSink(val ref: Ref.ObjectRef<Any?>, val downstream: FlowSink, val transform: Transform) : FlowSink {
    override fun emit(value: Any?, cont: Continuation<Unit>): Any? {
        // With a summing transform, ref starting at 0 and values 1, 2, 3, downstream gets 1, 3 and
        // 6; the first apply sees whatever the caller put in ref.
        ref.element = transform.apply(ref.element, value)
        // Returns the downstream emit's result unchanged, so the caller sees what downstream
        // returned.
        return downstream.emit(ref.element, cont)
    }
}
