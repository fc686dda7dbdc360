/*
 * The host's diagnostics switch, handed in by the library's caller.
 */
package app.common

import app.sdksettings.SdkSettingsListener

internal interface DiagnosticsHost : SdkSettingsListener {
    val diagnosticsToggle: DiagnosticsToggle?
}

internal interface DiagnosticsToggle {
    fun setEnabled(enabled: Boolean?)
}
