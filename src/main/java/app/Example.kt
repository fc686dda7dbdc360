/*
 * Announces a config version for a config file and prints what the diagnostics toggle is given.
 */
package app

import app.common.DiagnosticsHost
import app.common.DiagnosticsToggle
import app.common.LogLevel
import app.logging.currentLogLevel
import app.remoteconfig.RemoteConfig
import app.sdksettings.SdkSettingsManager
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The first argument is the config file path, defaulting to the stub file, and is turned into a
 * URL.
 */
fun main(args: Array<String>) {
    val remoteConfig = RemoteConfig(File(args.getOrElse(0) { "stubs/remote-config.json" }).toURI().toURL())
    val manager = SdkSettingsManager(remoteConfig)
    val toggled = CountDownLatch(1)
    manager.listener = object : DiagnosticsHost {
        override val diagnosticsToggle = object : DiagnosticsToggle {
            override fun setEnabled(enabled: Boolean?) {
                println("Diagnostics toggle set to: $enabled")
                toggled.countDown()
            }
        }
    }
    // This must come before announceVersion, which only reaches listeners already registered.
    remoteConfig.addTopicListener(manager)
    currentLogLevel = LogLevel.DEBUG
    // The second argument is the version to announce, or 1 when it is absent; non-numeric text
    // makes toInt throw.
    remoteConfig.announceVersion(args.getOrNull(1)?.toInt() ?: 1)
    // The latch waits for a toggle that may come from another thread and gives up after 5 seconds.
    if (!toggled.await(5, TimeUnit.SECONDS)) println("The diagnostics toggle was not called within 5 seconds.")
}
