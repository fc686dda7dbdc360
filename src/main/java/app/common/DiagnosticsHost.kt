/*
 * The host's diagnostics switch, handed in by the library's caller.
 */
package app.common

internal interface DiagnosticsHost {
    val diagnosticsToggle: DiagnosticsToggle?
}

internal interface DiagnosticsToggle {
    fun setEnabled(enabled: Boolean?)
}
