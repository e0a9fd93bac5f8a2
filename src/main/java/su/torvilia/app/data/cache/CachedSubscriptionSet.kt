/*
 * Serializable cache snapshot of subscription entries and profiles keyed by string; the defaults
 * let missing fields decode as zero or empty.
 */
package su.torvilia.app.data.cache

import kotlinx.serialization.Serializable
import su.torvilia.app.domain.model.SubscriptionListEntry

@Serializable
data class CachedSubscriptionSet(
    val fetched_at: Long = 0L,
    val autoupdate: Int = 0,
    val list: List<SubscriptionListEntry> = emptyList(),
    val profiles: Map<String, CachedSubscriptionProfile> = emptyMap()
)
