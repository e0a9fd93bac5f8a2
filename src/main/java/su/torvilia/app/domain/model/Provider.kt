/*
 * Provider metadata with empty or zero defaults that also keeps the full JSON object in raw, so
 * allowsApi can look up per-name flags inside its apis object.
 */
package su.torvilia.app.domain.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

data class Provider(
    val providerId: String = "",
    val name: String = "",
    val site: String = "",
    val locale: String = "",
    val description: String = "",
    val announce: String = "",
    val currency: String = "",
    val version: Int = 0,
    val supportEmail: String = "",
    val supportTg: String = "",
    val supportVk: String = "",
    val channelTg: String = "",
    val channelYt: String = "",
    val imported: Boolean = false,
    val raw: JsonObject = JsonObject(emptyMap()),
) {
    /** Разрешён ли API; запрещён только явным false, если ключа нет — считаем true. */
    fun allowsApi(name: String): Boolean {
        val apis = raw["apis"] as? JsonObject ?: return true
        val v = apis[name] as? JsonPrimitive ?: return true
        // A string value counts as allowed, even when its text reads false.
        if (v.isString) return true
        // booleanOrNull is null for numbers and JSON null, so only a literal boolean false returns
        // false.
        return v.booleanOrNull != false
    }
}
