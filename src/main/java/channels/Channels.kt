/*
 * Defines the channel layer: a messenger sends encoded bytes by channel name, handlers take
 * incoming bytes with a reply, and codecs turn values into bytes and back. CallCodecs.DEFAULT is a
 * JSON codec, and PlatformChannel groups a messenger, a name and a codec with a handler set later.
 */
package channels

import messaging.Reply
import org.json.JSONObject
import org.json.JSONTokener
import java.nio.ByteBuffer

// The engine's side of the message channels.
interface Messenger {
    fun send(channel: String, message: ByteBuffer?, reply: Reply?)
}

interface BinaryHandler {
    fun handleMessage(message: ByteBuffer?, reply: Reply)
}

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: app.work.ReplyForwarder)
}

object CallCodecs {
    // JSON text in UTF-8; null stays null.
    val DEFAULT = object : MessageCodec {
        override fun encodeMessage(message: Any?): ByteBuffer? {
            if (message == null) return null
            val json = JSONObject.wrap(message)
            // wrap keeps a String as it is and turns lists and maps into JSON arrays and objects,
            // so only a bare string needs quote to become a JSON literal: "hi" is sent as
            // "\"hi\"", and listOf(0L, "hi") as [0,"hi"].
            val text = if (json is String) JSONObject.quote(json) else json.toString()
            return ByteBuffer.wrap(text.toByteArray(Charsets.UTF_8))
        }

        // Charset.decode reads every remaining byte and advances the buffer's position, so a
        // buffer decodes only once; nextValue gives a JSONObject, JSONArray, String, number,
        // Boolean or JSONObject.NULL.
        override fun decodeMessage(message: ByteBuffer?): Any? =
            message?.let { JSONTokener(Charsets.UTF_8.decode(it).toString()).nextValue() }
    }
}

class PlatformChannel(val messenger: Messenger, val name: String, val codec: MessageCodec, val taskQueue: Any?) {
    @JvmField
    var handler: Any? = null

    fun setHandler(handler: Any?) { this.handler = handler }
}
