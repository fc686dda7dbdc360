/*
 * Tests SdkSettingsManager's parsing, its version-gated publishing and fetching, and the path from
 * an announced config version to the diagnostics toggle. Each test routes log output into logged
 * and toggle calls into toggled, and the @AfterTest hook puts back the global log handler and
 * level. Config files are temp JSON files holding one SdkSettings topic with a default entry, so
 * fetching reads real file URLs.
 */
package app.sdksettings

import app.common.DiagnosticsHost
import app.common.DiagnosticsToggle
import app.common.JsonTools
import app.common.LogLevel
import app.logging.LogHandler
import app.logging.currentLogHandler
import app.logging.currentLogLevel
import app.remoteconfig.RemoteConfig
import app.remoteconfig.TopicEntry
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

internal class SdkSettingsTest {
    /**
     * Saved at construction, before init swaps in the capturing handler, so restore can put the
     * originals back.
     */
    private val savedHandler = currentLogHandler
    private val savedLevel = currentLogLevel
    private val logged = mutableListOf<String>()
    private val toggled = mutableListOf<Boolean?>()
    private val toggleCalled = CountDownLatch(1)
    private val host = object : DiagnosticsHost {
        override val diagnosticsToggle = object : DiagnosticsToggle {
            override fun setEnabled(enabled: Boolean?) {
                toggled += enabled
                toggleCalled.countDown()
            }
        }
    }

    init {
        // INFO keeps debug messages out of logged unless a test lowers the level.
        currentLogLevel = LogLevel.INFO
        currentLogHandler = object : LogHandler {
            override fun debug(tag: String, message: String) { logged += message }
            override fun warn(message: String, throwable: Throwable) { logged += message }
        }
    }

    @AfterTest
    fun restore() {
        currentLogHandler = savedHandler
        currentLogLevel = savedLevel
    }

    private fun parse(json: String?) =
        SdkSettingsManager.parseSettings(json?.let { TopicEntry(JsonTools.json.parseToJsonElement(it).jsonObject) })

    private fun config(enabled: Boolean) = RemoteConfig(
        File.createTempFile("config", ".json").apply {
            deleteOnExit()
            // The config holds the SdkSettings topic with a single default entry whose
            // diagnostics.enabled is the given flag.
            writeText("""{"SdkSettings":{"default":{"diagnostics":{"enabled":$enabled}}}}""")
        }.toURI().toURL(),
    )

    private fun settings(enabled: Boolean) = SdkSettings(DiagnosticsSettings(enabled))

    @Test
    fun parseSettings() {
        assertEquals(settings(false), parse("""{"diagnostics":{"enabled":false,"newField":1}}"""))
        assertEquals(SdkSettings(), parse("""{"diagnostics":null}"""))
        assertEquals(SdkSettings(), parse("{}"))
        assertEquals(SdkSettings.EMPTY, parse(null))
        assertTrue(logged.isEmpty())
        // A wrongly typed field gives empty settings and exactly one logged line, while the cases
        // above logged nothing.
        assertEquals(SdkSettings(), parse("""{"diagnostics":{"enabled":"yes"}}"""))
        assertEquals(1, logged.size)
    }

    @Test
    fun publishSettingsKeepsTheNewestAndReportsChanges() {
        val manager = SdkSettingsManager(RemoteConfig(null))
        manager.publishSettings(3, settings(true), host)
        manager.publishSettings(2, settings(false), host) // older: ignored
        manager.publishSettings(3, settings(true), host) // unchanged: no callback
        manager.publishSettings(3, settings(false), host)
        assertTrue(logged.isEmpty())
        currentLogLevel = LogLevel.DEBUG
        manager.publishSettings(4, settings(true), host)
        // The toggles come from the first version 3, the change within version 3, and version 4;
        // only the last is logged, since DEBUG was set just before it.
        assertEquals(listOf<Boolean?>(true, false, true), toggled)
        assertEquals(listOf("SDK settings changed: ${settings(true)}."), logged)
    }

    @Test
    fun fetchSettingsIfNeededSkipsWhatItCannotUse() = runBlocking {
        assertNull(SdkSettingsManager(RemoteConfig(null)).fetchSettingsIfNeeded(0))
        val remoteConfig = config(true)
        val manager = SdkSettingsManager(remoteConfig)
        assertNull(manager.fetchSettingsIfNeeded(1)) // the config version is 0
        assertEquals(settings(true), manager.fetchSettingsIfNeeded(0))
        assertNull(manager.fetchSettingsIfNeeded(0)) // already handled
        remoteConfig.configVersion.set(1)
        // Announces version 2 to the manager, so version 1 is now stale even though configVersion
        // matches it.
        manager.updateVersion(2)
        assertNull(manager.fetchSettingsIfNeeded(1)) // a newer version was announced
    }

    @Test
    fun announcedVersionReachesTheToggle() {
        val remoteConfig = config(true)
        remoteConfig.addTopicListener(SdkSettingsManager(remoteConfig).apply { listener = host })
        remoteConfig.announceVersion(1)
        // The toggle is awaited because the refresh started by announceVersion may finish on
        // another thread.
        assertTrue(toggleCalled.await(5, TimeUnit.SECONDS))
        assertEquals(listOf<Boolean?>(true), toggled)
    }

    @Test
    fun settingsFetchUsesTheGateAndSdkSettingsFetchDoesNot() = runBlocking {
        val manager = SdkSettingsManager(config(false)).apply { listener = host }
        SettingsFetch(manager, 0)()
        // After SettingsFetch has run for version 0, the gated fetch for version 0 returns null.
        assertNull(manager.fetchSettingsIfNeeded(0))
        SdkSettingsFetch(manager)()
        // Only one toggle call is recorded, carrying false, across both fetches.
        assertEquals(listOf<Boolean?>(false), toggled)
    }
}
