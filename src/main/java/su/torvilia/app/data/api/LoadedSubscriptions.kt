package su.torvilia.app.data.api

import su.torvilia.app.domain.model.GetSubscriptionsResult

/** Loaded subscriptions; [failed] marks a load that did not succeed. */
data class LoadedSubscriptions(
    val result: GetSubscriptionsResult,
    val failed: Boolean = false
)
