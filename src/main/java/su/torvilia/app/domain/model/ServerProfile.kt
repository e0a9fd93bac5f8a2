/*
 * Holds one server's connection settings, and the defaults let decoding accept missing keys.
 */
package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonElement

/**
 * The serializer skips the transient raw element, so it is null after decoding.
 */
@Serializable
data class ServerProfile(
    val index: Int = 0,
    val name: String = "",
    val description: String = "",
    val address: String = "",
    val port: Int = 0,
    val protocol: String = "",
    val network: String = "",
    val security: String = "",
    val flow: String = "",
    @Transient val raw: JsonElement? = null,
)
