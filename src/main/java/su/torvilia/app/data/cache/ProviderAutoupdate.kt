/*
 * Serializable pair of a provider id and an autoupdate value; missing fields decode as empty or
 * zero.
 */
package su.torvilia.app.data.cache

import kotlinx.serialization.Serializable

@Serializable
data class ProviderAutoupdate(
    val provider_id: String = "",
    val autoupdate: Int = 0
)
