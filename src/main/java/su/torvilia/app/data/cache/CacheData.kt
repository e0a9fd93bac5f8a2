/*
 * Serializable snapshot of a cached email, provider list and string-keyed subscription sets.
 */
package su.torvilia.app.data.cache

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any field is absent.
 */
@Serializable
data class CacheData(
    val email: String = "",
    val providers: CachedProvidersList? = null,
    val subscriptions: Map<String, CachedSubscriptionSet> = emptyMap()
)
