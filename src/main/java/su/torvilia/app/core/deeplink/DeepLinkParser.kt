package su.torvilia.app.core.deeplink

import android.net.Uri

/**
 * Парсит `xbit://`-линки из [Uri] в [DeepLink].
 *
 * Формы:
 *  - `xbit://add/<provider_id>?link=` → [DeepLink.AddProvider]
 *  - `xbit://import?link=` → [DeepLink.ImportKey]
 *
 * Невалидный линк (`xbit://add` без пути, неизвестный host, пустой `link`)
 * возвращает `null`, не throw.
 */
object DeepLinkParser {
    fun parse(uri: Uri?): DeepLink? {
        val candidate = normalize(uri) ?: return null
        return when (candidate.host?.trim()?.lowercase()) {
            HOST_ADD -> addLink(candidate)
            HOST_IMPORT -> queryLink(candidate)?.let(DeepLink::ImportKey)
            else -> null
        }
    }

    private fun addLink(uri: Uri): DeepLink.AddProvider? {
        // добавить провайдера по серверному id → ключ из query, если пришёл.
        val id = providerId(uri) ?: return null
        return DeepLink.AddProvider(id, queryLink(uri))
    }

    /** Серверный id провайдера (первый сегмент пути `xbit://add/<id>`), null если пуст. */
    private fun providerId(uri: Uri): String? = uri.pathSegments.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * A thrown exception, a missing parameter and a blank value all give null. Only a non-empty
     * trimmed string is returned.
     */
    private fun queryLink(uri: Uri): String? = runCatching {
        uri.getQueryParameter(PARAM_LINK)
    }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Нормализует сырой [Uri] в иерархический вид, который
     * [Uri.getHost]/[Uri.getPathSegments]/[Uri.getQueryParameter] читают.
     *
     *  1. иерархический uri возвращается как есть.
     *  2. opaque `xbit:add/<id>?link=…` перепарсивается как
     *     `xbit://<specific-part>`.
     *
     * — null если scheme не xbit, uri отсутствует или пуст.
     */
    private fun normalize(uri: Uri?): Uri? {
        // The scheme match ignores case, and a null scheme never matches.
        if (uri == null || !uri.scheme.equals(SCHEME, ignoreCase = true)) return null
        if (!uri.isOpaque) return uri
        // Re-parse: opaque-часть → иерархический вид.
        val specific = uri.encodedSchemeSpecificPart?.trim()?.trimStart('/')
        if (specific.isNullOrEmpty()) return null
        return runCatching { Uri.parse("$SCHEME://$specific") }.getOrNull()
    }

    const val SCHEME = "xbit"
    const val HOST_ADD = "add"
    const val HOST_IMPORT = "import"
    private const val PARAM_LINK = "link"
}
