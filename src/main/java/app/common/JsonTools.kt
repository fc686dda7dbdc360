/*
 * The shared Json; it ignores keys this version does not know.
 */
package app.common

import kotlinx.serialization.json.Json

internal object JsonTools {
    val json = Json { ignoreUnknownKeys = true }
}
