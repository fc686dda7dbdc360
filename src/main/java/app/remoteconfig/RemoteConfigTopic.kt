/*
 * The topics of the remote config, named as its keys.
 */
package app.remoteconfig

internal enum class RemoteConfigTopic {
    SdkSettings,
}
