package su.torvilia.app.i18n

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import su.torvilia.app.core.Constants
import su.torvilia.app.core.LocaleHolder

/**
 * Сервис для хранения локали и локализованных строк.
 * Берём текущую локаль из [LocaleHolder] и возвращаем строку по dot-notation
 * ключу, fallback на ru и потом на сам ключ.
 *
 * Все словари из [Constants.SUPPORTED_LANGS] грузятся в кэш на инициализации из
 * `assets/i18n/<lang>.json`; ошибки загрузки отдельного словаря игнорируются.
 */
@Singleton
class LocaleService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val localeHolder: LocaleHolder,
    private val json: Json,
) {
    private val dicts: MutableMap<String, JsonObject> = mutableMapOf()

    init {
        for (lang in Constants.SUPPORTED_LANGS) {
            // A missing or malformed file only leaves that language out of the cache.
            runCatching {
                val text = context.assets.open("i18n/$lang.json")
                    .bufferedReader().use { it.readText() }
                dicts[lang] = json.parseToJsonElement(text).jsonObject
            }
        }
    }

    /** Вернуть локализованную строку для текущей локали; fallback — ru, потом ключ. */
    fun t(key: String): String {
        val current = localeHolder.current()
        return lookup(dicts[current], key)
            ?: lookup(dicts["ru"], key)
            ?: key
    }

    /** Подставить placeholders вида {name}: t("key", mapOf("count" to "5")) */
    fun t(key: String, params: Map<String, String>): String {
        var s = t(key)
        for ((k, v) in params) {
            // Replacements run in map order, so a value containing another "{name}" can be
            // substituted again; unknown placeholders stay as they are.
            s = s.replace("{$k}", v)
        }
        return s
    }

    private fun lookup(root: JsonObject?, key: String): String? {
        if (root == null) return null
        // A key like "auth.login.title" walks root["auth"]["login"]["title"].
        val parts = key.split(".")
        var cur: JsonObject = root
        for (i in parts.indices) {
            val el = cur[parts[i]] ?: return null
            if (i == parts.lastIndex) {
                // A leaf that is an object or array gives null, so the caller falls back to ru and
                // then to the key.
                return (el as? JsonPrimitive)?.content
            }
            // A non-object in the middle of the path also ends the lookup with null.
            cur = el as? JsonObject ?: return null
        }
        return null
    }
}
