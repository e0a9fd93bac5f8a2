/*
 * Serializable cache entry holding a fetch timestamp, a body string and its SubscriptionMeta;
 * every field has a default, so missing keys still decode.
 */
package su.torvilia.app.data.cache

import kotlinx.serialization.Serializable
import su.torvilia.app.domain.model.SubscriptionMeta

@Serializable
data class CachedSubscriptionProfile(
    val fetched_at: Long = 0L,
    val body: String = "",
    val meta: SubscriptionMeta = SubscriptionMeta(),
)
