/*
 * Turns the remote config's SDK settings topic into SdkSettings and pushes diagnostics changes to
 * a host. Version events arrive through the topic listener. updateVersion feeds the version
 * tracker. scheduleRefresh launches refreshSettings on an IO coroutine scope, which fetches
 * through fetchSettingsIfNeeded and hands the result to publishSettings. The tracker lets an
 * already handled version be skipped, while cachedSettings, guarded by lock, keeps older versions
 * from overwriting newer settings. Nothing is published while listener is null.
 */
package app.sdksettings

import app.common.DiagnosticsHost
import app.common.JsonTools
import app.common.LogLevel
import app.logging.currentLogHandler
import app.logging.currentLogLevel
import app.remoteconfig.RemoteConfig
import app.remoteconfig.RemoteConfigTopic
import app.remoteconfig.RemoteConfigTopicListener
import app.remoteconfig.TopicEntries
import app.remoteconfig.TopicEntry
import app.remoteconfig.VersionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable

internal class SdkSettingsManager(
    val configuration: RemoteConfig,
) : RemoteConfigTopicListener {

    companion object {
        /**
         * A missing entry yields SdkSettings.EMPTY, and a missing or JSON-null diagnostics field
         * yields null diagnostics.
         */
        fun parseSettings(defaultPart: TopicEntry?): SdkSettings = defaultPart?.let {
            SdkSettings(
                diagnostics = it.fields["diagnostics"]?.let { raw ->
                    try {
                        JsonTools.json.decodeFromJsonElement(DiagnosticsSettings.serializer().nullable, raw)
                    } catch (e: IllegalArgumentException) {
                        currentLogHandler.warn("Ignoring the 'diagnostics' SDK setting: it could not be parsed.", e)
                        null
                    }
                },
            )
        } ?: SdkSettings.EMPTY
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val versionGate = VersionTracker()

    /**
     * Holds the last stored version with its settings, and is null until the first publish.
     */
    private var cachedSettings: Pair<Int, SdkSettings>? = null
    private val lock = Object()

    @Volatile
    var listener: DiagnosticsHost? = null

    override fun scheduleRefresh(version: Int) {
        scope.launch {
            refreshSettings(version)
        }
    }

    override fun updateVersion(version: Int) {
        versionGate.update(version)
    }

    // Stores the settings unless they belong to an older version than the stored ones;
    // the listener is notified only when the stored settings actually changed.
    fun publishSettings(version: Int, settings: SdkSettings, listener: DiagnosticsHost) {
        var changed = false
        synchronized(lock) {
            val last = cachedSettings
            // Equal versions replace too: with 3 stored, publishing 2 is ignored, while publishing
            // 3 or 4 is stored.
            if (last == null || version >= last.first) {
                cachedSettings = Pair(version, settings)
                // Skip when unchanged: no log and no callback
                changed = last?.second != settings
            }
        }
        // Logging and the callback run after the lock is released.
        if (changed) {
            val level = LogLevel.DEBUG
            if (currentLogLevel <= level) {
                currentLogHandler.debug("[Purchases] - ${level.name}", "SDK settings changed: $settings.")
            }
            listener.diagnosticsToggle?.setEnabled(settings.diagnostics?.enabled)
        }
    }

    // Returns null when the version was already handled, fetching is not possible,
    // or the version changed while fetching.
    suspend fun fetchSettingsIfNeeded(version: Int): SdkSettings? {
        if (versionGate.isHandled(version)) return null
        if (!configuration.canFetch()) return null
        val signedSettings: TopicEntries? = configuration.getTopic(
            RemoteConfigTopic.SdkSettings,
        )
        val defaultSettings = signedSettings?.get("default")
        val settings = parseSettings(defaultSettings)
        // Even an absent topic parses to EMPTY and can be marked handled. The result is dropped if
        // the config version moved on or markHandled returns false.
        return settings.takeIf { configuration.configVersion.get() == version && versionGate.markHandled(version, it) }
    }

    suspend fun refreshSettings(version: Int) {
        // Settings are discarded when no listener is set at this moment.
        fetchSettingsIfNeeded(version)?.let { settings ->
            listener?.let { publishSettings(version, settings, it) }
        }
    }
}
