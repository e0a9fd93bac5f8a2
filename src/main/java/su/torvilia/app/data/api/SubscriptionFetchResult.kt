/*
 * Pairs a fetched subscription body text with metadata parsed from response headers.
 */
package su.torvilia.app.data.api

import su.torvilia.app.domain.model.SubscriptionMeta

data class SubscriptionFetchResult(
    val body: String,
    val meta: SubscriptionMeta,
)
