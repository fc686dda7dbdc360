/*
 * Reads topics from the config at configUrl and announces config versions to the listeners.
 */
package app.remoteconfig

import app.common.JsonTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

internal class RemoteConfig(private val configUrl: URL?) {
    /**
     * Starts at 0 and is set to every announced version, even a lower one.
     */
    val configVersion = AtomicInteger()
    private val listeners = CopyOnWriteArrayList<RemoteConfigTopicListener>()

    fun addTopicListener(listener: RemoteConfigTopicListener) {
        listeners.add(listener)
    }

    /**
     * Sets the version before notifying; each listener gets updateVersion, then scheduleRefresh.
     */
    fun announceVersion(version: Int) {
        configVersion.set(version)
        listeners.forEach {
            it.updateVersion(version)
            it.scheduleRefresh(version)
        }
    }

    fun canFetch(): Boolean = configUrl != null

    suspend fun getTopic(topic: RemoteConfigTopic): TopicEntries? {
        val url = configUrl ?: return null
        // Rereads and parses the whole file on the IO dispatcher on every call.
        val root = withContext(Dispatchers.IO) { JsonTools.json.parseToJsonElement(url.readText()) }
        // Returns null when the topic key is absent; a topic or entry that is not a JSON object
        // makes jsonObject throw.
        return root.jsonObject[topic.name]?.jsonObject?.mapValues { TopicEntry(it.value.jsonObject) }
    }
}
