/*
 * Turns the device-list response into Device models without ever failing on bad shapes: data that
 * is missing or not an array gives an empty list, items that are not objects are dropped, and each
 * absent or non-primitive field becomes an empty string.
 */
package su.torvilia.app.data.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import su.torvilia.app.domain.model.Device

/** Парсинг ответа «список привязанных устройств». */
object DeviceMapper {
    /** data: [ { hwid, platform, os_version, device_model, user_agent, created_at, updated_at }, ... ]. */
    fun list(data: JsonElement?): List<Device> {
        return ((data as? JsonArray) ?: return emptyList()).mapNotNull { (it as? JsonObject)?.let(::fromJson) }
    }

    private fun fromJson(obj: JsonObject) = Device(
        hwid = obj.str("hwid"),
        platform = obj.str("platform"),
        osVersion = obj.str("os_version"),
        deviceModel = obj.str("device_model"),
        userAgent = obj.str("user_agent"),
        createdAt = obj.str("created_at"),
        updatedAt = obj.str("updated_at"),
    )

    /**
     * A JSON null is a primitive, so its content is the text "null" rather than an empty string.
     */
    private fun JsonObject.str(key: String): String =
        (this[key] as? JsonPrimitive)?.content ?: ""
}
