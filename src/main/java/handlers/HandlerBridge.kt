/*
 * Pairs an opcode and a target with a callback that starts null and is set later.
 */
package handlers

import callbacks.Callback

class HandlerBridge(val opcode: Int, val target: Any?) {
    var callback: Callback? = null
}
