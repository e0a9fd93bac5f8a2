package su.torvilia.app.domain.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Парсинг справочника тарифов из [Provider.raw]`["tariffs"]`.
 *
 * Каждая категория содержит группы `{header, description, tariff_id, tariff: [...]}`
 * (массивом или объектом) либо пустой массив.
 *
 * Цена читается как строка из любого скалярного значения.
 */
object TariffParser {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Лимит устройств для активной подписки: первый положительный `hwid_device_limit`
     * среди групп `month` и `traffic`.
     */
    fun deviceLimit(provider: Provider?, sub: Subscription): Int? =
        listOf(
            findGroup(provider, sub, "month")?.options?.firstOrNull()?.hwidDeviceLimit,
            findGroup(provider, sub, "traffic")?.options?.firstOrNull()?.hwidDeviceLimit,
        ).firstOrNull { it != null && it > 0 }

    /**
     * Группы тарифов по ключу категории (`tariffs.<kind>`).
     * Пустая категория возвращает пустой список; объект-обёртка тоже разворачивается.
     */
    fun groups(provider: Provider?, kind: String): List<TariffGroup> {
        // A missing or non-object "tariffs" means no groups for any kind.
        val root = (provider?.raw?.get("tariffs") as? JsonObject) ?: return emptyList()
        return root[kind].toList()
            .mapNotNull { it.asObject() }
            .mapNotNull { parseGroup(it) }
    }

    /**
     * Группа, из которой куплена активная подписка: `tariff_id` подписки
     * сверяется со справочником; если совпадения нет — null.
     */
    fun findGroup(provider: Provider?, sub: Subscription, kind: String): TariffGroup? {
        // Group ids come from str(), which trims them, so the subscription id is trimmed too.
        // Otherwise " 7" would never match "7". An empty id matches no group.
        val subTariffId = sub.tariff_id.trim()
        val all = groups(provider, kind)
        return all.firstOrNull { subTariffId.isNotEmpty() && it.tariffId == subTariffId }
    }

    private fun parseGroup(obj: JsonObject): TariffGroup {
        val tariffId = obj.str("tariff_id")
        // Malformed options are dropped, so a group may end up with an empty options list.
        val options = obj["tariff"].toList()
            .mapNotNull { it.asObject() }
            .mapNotNull { parseOption(it, tariffId) }
        return TariffGroup(
            header = obj.str("header"),
            description = obj.str("description"),
            tariffId = tariffId,
            options = options,
        )
    }

    /**
     * An option without its own tariff_id takes the id of its group.
     */
    private fun parseOption(obj: JsonObject, fallbackId: String): TariffOption = TariffOption(
        tariffId = obj.str("tariff_id").ifEmpty { fallbackId },
        month = obj.int("month"),
        hwidDeviceLimit = obj.int("hwid_device_limit"),
        trafficGb = obj.int("traffic_gb"),
        price = obj.scalarStr("price"),
    )

    /** Массив → элементы; объект `{id: group}` → его значения; всё остальное → []. */
    private fun JsonElement?.toList(): List<JsonElement> = when (this) {
        is JsonArray -> (this as Iterable<JsonElement>).toList()
        is JsonObject -> this.values.toList()
        else -> emptyList()
    }

    /** Группа/элемент тарифа — объект или JSON-в-строке. Прочее отбрасываем. */
    private fun JsonElement.asObject(): JsonObject? = when {
        this is JsonObject -> this
        // A string holding JSON is parsed into an object. Text that fails to parse, or parses to
        // something other than an object, yields null, and the element is skipped.
        this is JsonPrimitive && isString -> runCatching { json.parseToJsonElement(content) as? JsonObject }.getOrNull()
        else -> null
    }

    /** Строковое поле; `null`/отсутствующее/`"null"` → `""`. Не падает на не-строках. */
    private fun JsonObject.str(key: String): String {
        val p = this[key] as? JsonPrimitive ?: return ""
        // Numeric or boolean values give "", unlike scalarStr, so a numeric tariff_id leaves the
        // group id empty.
        if (!p.isString) return ""
        val v = p.contentOrNull.orEmpty().trim()
        return if (v.equals("null", ignoreCase = true)) "" else v
    }

    /** Скалярное поле в виде строки (для цены). */
    private fun JsonObject.scalarStr(key: String): String {
        val p = this[key] as? JsonPrimitive ?: return ""
        // Any scalar is kept as written: a price of 199 gives "199" and 199.5 gives "199.5". A
        // JSON null gives "".
        val v = p.contentOrNull.orEmpty().trim()
        return if (v.isEmpty() || v.equals("null", ignoreCase = true)) "" else v
    }

    /** Целое поле (число в JSON); нечисловое/отсутствующее → null. */
    private fun JsonObject.int(key: String): Int? =
        (this[key] as? JsonPrimitive)?.intOrNull
}
