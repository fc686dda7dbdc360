/*
 * Runs the manager's gated fetch with interval as the version and discards the result.
 */
package app.sdksettings

internal class SettingsFetch(
    private val fetcher: SdkSettingsManager,
    private val interval: Int,
) {
    suspend operator fun invoke() {
        fetcher.fetchSettingsIfNeeded(interval)
    }
}
