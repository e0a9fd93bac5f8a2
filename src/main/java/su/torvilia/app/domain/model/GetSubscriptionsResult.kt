/*
 * Serializable result of a subscriptions fetch; every field has a default, so absent keys still
 * decode.
 */
package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class GetSubscriptionsResult(
    override val success: Boolean = false,
    override val msg: String = "",
    val subscriptions: List<Subscription> = emptyList()
) : OperationResult
