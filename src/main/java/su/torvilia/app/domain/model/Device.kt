/*
 * Holds one device record as plain strings, with timestamps kept unparsed.
 */
package su.torvilia.app.domain.model

data class Device(
    val hwid: String,
    val platform: String,
    val osVersion: String,
    val deviceModel: String,
    val userAgent: String,
    val createdAt: String,
    val updatedAt: String,
)
