/*
 * One named entry of a topic, such as "default", with its fields.
 */
package app.remoteconfig

import kotlinx.serialization.json.JsonElement

internal data class TopicEntry(val fields: Map<String, JsonElement>)

internal typealias TopicEntries = Map<String, TopicEntry>
