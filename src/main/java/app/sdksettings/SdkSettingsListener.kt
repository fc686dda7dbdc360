/*
 * Receives published settings.
 */
package app.sdksettings

internal interface SdkSettingsListener
