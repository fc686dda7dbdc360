/*
 * The settings read from the SDK settings topic (EMPTY has nothing set).
 */
package app.sdksettings

internal data class SdkSettings(
    val diagnostics: DiagnosticsSettings? = null,
) {
    companion object {
        val EMPTY = SdkSettings()
    }
}
