/*
 * Encodes web view messages with kept objects written as numeric ids. InstanceManager gives every
 * object it is handed an id, and ChannelHolder's codec swaps each kept object for its id before
 * JSON encoding. A Registrar builds the holder from a messenger and the manager, and a
 * JsChannelHost reaches both through its registrar.
 */
package webview

import channels.CallCodecs
import channels.MessageCodec
import holders.Holder
import messaging.Messenger
import java.nio.ByteBuffer
import java.util.IdentityHashMap

// Gives each instance it keeps a numeric id.
class InstanceManager {
    private val ids = IdentityHashMap<Any?, Long>()

    @Synchronized
    fun add(instance: Any): Long = ids.getOrPut(instance) { ids.size.toLong() }

    @Synchronized
    fun idOf(instance: Any?): Long? = ids[instance]

    /**
     * Takes its lock through idOf rather than holding one itself.
     */
    fun isRegistered(instance: Any) = idOf(instance) != null
}

class JsChannelHost(val registrar: Registrar)

class Registrar(messenger: Messenger, instances: InstanceManager) {
    val holder = ChannelHolder(messenger, instances)
}

// second: the messenger, third: the instance manager.
class ChannelHolder(messenger: Messenger, instances: InstanceManager) : Holder(null, messenger, instances, null) {
    // Writes a kept instance as its id, all else as the default codec does.
    fun codec(): MessageCodec = object : MessageCodec {
        // Ids are swapped in before JSON wrapping, so a kept object goes out as a bare number.
        override fun encodeMessage(message: Any?) = CallCodecs.DEFAULT.encodeMessage(ids(message))

        override fun decodeMessage(message: ByteBuffer?) = CallCodecs.DEFAULT.decodeMessage(message)

        // Lists are walked element by element, so [host, "hi"] becomes [0, "hi"] when host has id
        // 0. Maps and other collections are not walked, and null or unknown values pass through as
        // they are.
        fun ids(value: Any?): Any? = if (value is List<*>) value.map(::ids) else (third as InstanceManager).idOf(value) ?: value
    }
}
