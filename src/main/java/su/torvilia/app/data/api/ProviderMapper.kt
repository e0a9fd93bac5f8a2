/*
 * Maps a JSON payload to Provider models. list() reads the "providers" array and passes each
 * object entry to fromJson, dropping entries that are not objects. fromJson turns absent or
 * non-string fields into empty strings and a missing or non-integer "v" into 0, and keeps the
 * whole object as raw.
 */
package su.torvilia.app.data.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

import su.torvilia.app.domain.model.Provider

object ProviderMapper {

    fun list(data: JsonElement?): List<Provider> {
        // A payload that is not an object, or has no "providers" array, yields an empty list.
        val obj = data as? JsonObject ?: return emptyList()
        val providersArr = obj["providers"] as? JsonArray ?: return emptyList()
        return providersArr.mapNotNull { element ->
            val item = element as? JsonObject ?: return@mapNotNull null
            fromJson(item)
        }
    }

    fun fromJson(obj: JsonObject): Provider {
        val support = obj["support"] as? JsonObject
        val channels = obj["channels"] as? JsonObject
        return Provider(
            providerId = obj.string("provider_id"),
            name = obj.string("name"),
            site = obj.string("site"),
            locale = obj.string("locale"),
            description = obj.string("description"),
            announce = obj.string("announce"),
            currency = obj.string("currency"),
            version = (obj["v"] as? JsonPrimitive)?.intOrNull ?: 0,
            supportEmail = support?.string("email").orEmpty(),
            supportTg = support?.string("tg").orEmpty(),
            supportVk = support?.string("vk").orEmpty(),
            channelTg = channels?.string("tg").orEmpty(),
            channelYt = channels?.string("yt").orEmpty(),
            raw = obj,
        )
    }

    /**
     * Only string primitives count: a number such as 5, a boolean or JSON null under the key gives
     * "" rather than its text.
     */
    private fun JsonObject.string(key: String): String {
        val primitive = this[key] as? JsonPrimitive ?: return ""
        return if (primitive.isString) primitive.content else ""
    }
}
