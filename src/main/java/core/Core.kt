/*
 * Provides base types for generated messages and builders, a reflective call that rethrows the
 * invoked method's own exception, and FieldAccessor, through which one field of a message and its
 * builder is read, tested and written.
 */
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
            // With no cause the wrapper itself is thrown; IllegalAccessException and
            // IllegalArgumentException from invoke pass out unchanged, and a checked cause is
            // thrown though Kotlin declares none.
            throw e.cause ?: e
        }
    }
}

open class MessageBuilder

open class BuilderBase

// Reads and writes one field of a generated message and its builder.
interface FieldAccessor {
    fun readField(message: GeneratedMessage): Any?

    fun getFieldValue(builder: MessageBuilder): Any?

    fun addItem(builder: MessageBuilder, value: Any?)

    fun replaceList(builder: MessageBuilder, value: Any?)

    fun hasField(message: GeneratedMessage): Boolean

    fun hasRepeatedField(builder: MessageBuilder): Boolean

    fun newBuilderForField(): BuilderBase
}
