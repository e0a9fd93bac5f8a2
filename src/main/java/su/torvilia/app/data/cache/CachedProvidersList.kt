/*
 * Serializable cache entry holding a fetch timestamp and raw JSON data, with data left null when
 * absent.
 */
package su.torvilia.app.data.cache

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class CachedProvidersList(
    val fetched_at: Long = 0L,
    val data: JsonElement? = null,
)
