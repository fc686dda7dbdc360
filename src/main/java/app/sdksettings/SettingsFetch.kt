/*
 * Runs the manager's gated fetch for the given version and discards the result.
 */
package app.sdksettings

internal class SettingsFetch(
    private val fetcher: SdkSettingsManager,
    private val version: Int,
) {
    suspend operator fun invoke() {
        fetcher.fetchSettingsIfNeeded(version)
    }
}
