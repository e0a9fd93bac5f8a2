/*
 * Holds one imported subscription as a serializable record of its source, fetch time, raw body and
 * metadata.
 */
package su.torvilia.app.data.imported

import kotlinx.serialization.Serializable
import su.torvilia.app.domain.model.SubscriptionMeta

/**
 * Every field has a default, so decoding input that lacks a key still succeeds with empty or zero
 * values.
 */
@Serializable
data class ImportedKey(
    val url: String = "",
    val header: String = "",
    val fetched_at: Long = 0L,
    val body: String = "",
    val meta: SubscriptionMeta = SubscriptionMeta(),
)
