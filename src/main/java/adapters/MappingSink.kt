/*
 * Wraps a flow sink so that every value is passed through the mapper before it is emitted
 * downstream with the same continuation.
 */
package adapters

import flows.FlowSink
import mapping.Mapper
import kotlin.coroutines.Continuation

class MappingSink(val downstream: FlowSink, val mapper: Mapper, val flags: Int) : FlowSink {
    override fun emit(value: Any?, cont: Continuation<Unit>) = downstream.emit(mapper.map(value), cont)
}
