/*
 * Where log lines go; by default to the console, debug lines only below INFO.
 */
package app.logging

import app.common.LogLevel

internal interface LogHandler {
    fun debug(tag: String, message: String)
    fun warn(message: String, throwable: Throwable)
}

internal object ConsoleLogHandler : LogHandler {
    override fun debug(tag: String, message: String) = println("$tag: $message")

    override fun warn(message: String, throwable: Throwable) {
        System.err.println(message)
        throwable.printStackTrace()
    }
}

@Volatile
internal var currentLogHandler: LogHandler = ConsoleLogHandler

@Volatile
internal var currentLogLevel: LogLevel = LogLevel.INFO
