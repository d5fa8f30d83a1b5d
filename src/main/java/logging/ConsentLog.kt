/*
 * Writes debug log lines under one fixed tag, with an optional throwable.
 */
package logging

import android.util.Log

object ConsentLog {
    fun debug(message: String, throwable: Throwable?) { Log.d("UserMessagingPlatform", message, throwable) }
}
