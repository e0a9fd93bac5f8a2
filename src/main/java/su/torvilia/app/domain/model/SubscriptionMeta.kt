/*
 * Serializable subscription details; every field defaults to empty or zero, so kotlinx decoding
 * accepts missing keys.
 */
package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionMeta(
    val title: String = "",
    val announce: String = "",
    val uploadBytes: Long = 0,
    val downloadBytes: Long = 0,
    val totalBytes: Long = 0,
    val expireAt: Long = 0,
)
