// Stand-in for the Flutter engine: its loader and JNI, and a messenger that keeps what is sent.
package io.flutter.embedding.engine

import channels.Messenger
import messaging.Reply
import java.nio.ByteBuffer

class FlutterJNI {
    var fontManagerPrefetches = 0

    fun prefetchDefaultFontManager() { fontManagerPrefetches++ }
}

class FlutterLoader(val flutterJni: FlutterJNI)

class DartMessenger : Messenger {
    val sent = ArrayList<Pair<String, ByteBuffer?>>()

    /**
     * Only records the message; unlike Flutter, nothing reaches Dart and reply never runs.
     */
    override fun send(channel: String, message: ByteBuffer?, reply: Reply?) { sent.add(channel to message) }
}
