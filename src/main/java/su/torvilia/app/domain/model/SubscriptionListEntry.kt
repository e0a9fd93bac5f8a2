package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable

/** Элемент списка подписок: URL подписки, заголовок и опциональный тариф. */
@Serializable
data class SubscriptionListEntry(
    val url: String = "",
    val header: String = "",
    val tariff_id: String? = null
)
