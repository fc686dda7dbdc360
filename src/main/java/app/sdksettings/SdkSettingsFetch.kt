/*
 * Fetches and publishes the default settings entry without the version tracker, so only
 * publishSettings' version ordering decides storage.
 */
package app.sdksettings

import app.remoteconfig.RemoteConfigTopic
import app.remoteconfig.TopicEntries

internal class SdkSettingsFetch(private val ownerManager: SdkSettingsManager) {
    suspend operator fun invoke() {
        // The version is read before the fetch, so a concurrent version bump leaves these settings
        // under the older version.
        val attemptVersion = ownerManager.configuration.configVersion.get()

        val signedSettings: TopicEntries? =
            ownerManager.configuration.getTopic(RemoteConfigTopic.SdkSettings)
        val defaultSettings = signedSettings?.get("default")
        val parsedSettings = SdkSettingsManager.parseSettings(defaultSettings)

        ownerManager.listener?.let { ownerManager.publishSettings(attemptVersion, parsedSettings, it) }
    }
}
