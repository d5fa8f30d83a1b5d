/*
 * Logs messages filtered by level, through one shared instance at debug level, and defines empty
 * types for failure and retry results.
 */
package worker

import android.util.Log

class Logger(val level: Int) {
    /**
     * Android log levels rise from VERBOSE to ASSERT, so a message prints only when its level is
     * at least the logger's level; at ERROR, debug lines are dropped.
     */
    fun debug(tag: String, message: String) { if (level <= Log.DEBUG) Log.d(tag, message) }

    fun error(tag: String, message: String) { if (level <= Log.ERROR) Log.e(tag, message) }

    companion object {
        private val logger = Logger(Log.DEBUG)

        fun get() = logger
    }
}

class FailureResult

class RetryResult
