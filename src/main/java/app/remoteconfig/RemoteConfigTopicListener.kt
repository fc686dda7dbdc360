/*
 * Told of each newly announced config version.
 */
package app.remoteconfig

internal interface RemoteConfigTopicListener {
    fun updateVersion(version: Int)
    fun scheduleRefresh(version: Int)
}
