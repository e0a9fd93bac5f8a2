package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable

// ── Subscription ─────────────────────────────────────────────────────────────

@Serializable
data class Subscription(
    val source:    String          = "",
    val header:    String          = "",
    val tariff_id: String          = "",
    val title:     String          = "",
    val meta:      SubscriptionMeta = SubscriptionMeta(),
    val servers:   List<ServerProfile> = emptyList()
)
