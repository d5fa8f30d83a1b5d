/*
 * Sends messages on a named channel and answers handled messages. BasicMessageCall encodes each
 * message with its codec and gives the bytes, with an optional reply, to the messenger.
 * ReplyForwarder answers through the codec of the call held as the adapter's state.
 */
package app.work

import channels.MessageCodec
import messaging.Messenger
import messaging.Reply

typealias ChannelSpec = BasicMessageCall

class BasicMessageCall(val messenger: Messenger, val name: String, val codec: MessageCodec, val taskQueue: Any?, val flags: Int) {
    fun send(message: Any?, reply: Reply?) = messenger.send(name, codec.encodeMessage(message), reply)
}

// Answers a message that the adapter's channel handled, in that channel's codec.
class ReplyForwarder(val adapter: TaskAdapter, val reply: Reply) {
    /**
     * The cast throws ClassCastException when the adapter's state is not a ChannelSpec.
     */
    fun reply(value: Any?) = reply.reply((adapter.state as ChannelSpec).codec.encodeMessage(value))
}
