/*
 * Holds app settings as one immutable serializable value; since every field has a default, fields
 * absent from decoded data take these values.
 */
package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable

/**
 * Data class equality and copy let callers change a single setting by copying, leaving the
 * original value as it was.
 */
@Serializable
data class AppSettings(
    val selectedIndex: Int = -1,
    val provider_id: String = "",
    val locale: String = "ru",
    val routingMode: String = "provider",
    val appRoutingMode: String = "off",
    val preferredIp: String = "ipv4",
    val collapsedSubscriptionsByProvider: Map<String, List<String>> = emptyMap(),
    val selectedIndexByProvider: Map<String, Int> = emptyMap(),
    val logsErrorsOnly: Boolean = true
)
