package core

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

typealias ValueProvider = providers.InstanceFactory

open class GeneratedMessage {
    companion object {
        // Rethrows what the method threw, not its reflection wrapper.
        fun invokeMethod(target: Any?, method: Method, args: Array<Any?>): Any? = try {
            method.invoke(target, *args)
        } catch (e: InvocationTargetException) {
            throw e.cause ?: e
        }
    }
}

open class MessageBuilder

open class BuilderBase

// Reads and writes one field of a generated message and its builder.
interface FieldAccessor {
    fun readField(p0: GeneratedMessage): Any?

    fun getFieldValue(p0: MessageBuilder): Any?

    fun addItem(p0: MessageBuilder, p1: Any?)

    fun replaceList(p0: MessageBuilder, p1: Any?)

    fun hasField2(p0: GeneratedMessage): Boolean

    fun hasRepeatedField(p0: MessageBuilder): Boolean

    fun newBuilderForField(): BuilderBase
}
