/*
 * Tracks the newest announced and the newest handled config version.
 */
package app.remoteconfig

internal class VersionTracker {
    /**
     * Starting at Int.MIN_VALUE means any first version counts as newer.
     */
    private var announced = Int.MIN_VALUE
    private var handled = Int.MIN_VALUE
    private val lock = Object()

    fun update(version: Int) = synchronized(lock) {
        announced = maxOf(announced, version)
    }

    fun isHandled(version: Int): Boolean = synchronized(lock) { handled >= version }

    fun markHandled(version: Int, result: Any?): Boolean = synchronized(lock) {
        // Refuses a version that is already handled or passed by a newer announcement: with 5
        // announced, markHandled(4) returns false.
        if (handled >= version || announced > version) return false
        handled = version
        true
    }
}
