/*
 * Holds the decoded diagnostics setting; enabled stays null when the JSON omits it.
 */
package app.sdksettings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.revenuecat.purchases.common.sdksettings.DiagnosticsSettings")
internal data class DiagnosticsSettings(
    val enabled: Boolean? = null,
)
