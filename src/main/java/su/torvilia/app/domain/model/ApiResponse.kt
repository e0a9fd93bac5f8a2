package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The server's envelope, decoded from every reply: `{"success":…,"msg":…,"data":…}`. */
@Serializable
data class ApiResponse(
    val success: Boolean = false,
    val msg: String = "",
    val data: JsonElement? = null
)
