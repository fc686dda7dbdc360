/*
 * Log levels, from the most verbose; they compare by this order.
 */
package app.common

internal enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
