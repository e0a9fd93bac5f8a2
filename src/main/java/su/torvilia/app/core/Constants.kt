package su.torvilia.app.core

object Constants {
    const val SITE_URL = "https://github.com/example-org"

    val APP_VERSION = "2.1.3"
    /**
     * Built once at init; with APP_VERSION "2.1.3" it reads "Happ/4.9.0 xbit/2.1.3".
     */
    val USER_AGENT = "Happ/4.9.0 xbit/$APP_VERSION"
    const val LAST_UPDATE_DESCRIPTION_URL = "https://github.com/example-org/android/releases/latest"
    /**
     * In seconds; callers convert to their own time units.
     */
    const val REQUEST_TIMEOUT_SECONDS = 15L
    const val CONTEXT_TIMEOUT_SECONDS = 10L
    // Length of the auth code.
    const val AUTH_CODE_LENGTH = 4

    // Maximum response body size, in bytes (8 MiB).
    const val MAX_BODY_BYTES = 8L shl 20

    // ── Posts CDN ──────────────────────────────────────────────────────────────
    val POSTS_CDN_BASE_URL = System.getProperty("xbit.posts.base") ?: "https://posts.example/api/client/v1"

    // Interval between automatic refreshes in the posts feed, in ms.
    const val POSTS_REFRESH_INTERVAL_MS: Long = 10L * 60L * 1000L

    // Locales owned by the client.
    val SUPPORTED_LANGS = listOf("ru", "en")
    /**
     * Must be listed in SUPPORTED_LANGS: LocaleHolder starts from it and falls back to it without
     * checking.
     */
    const val DEFAULT_LANG = "ru"

    // Language code → locale tag.
    val SUPPORTED_LOCALES = mapOf(
        "ru" to "ru-RU",
        "en" to "en-US",
    )

    // Units for human-readable byte sizes.
    val BYTE_UNITS = listOf("B", "KB", "MB", "GB", "TB", "PB")

    // ── Routing modes ──────────────────────────────────────────────────────────
    object RoutingMode {
        const val PROVIDER = "provider"

        const val DISABLED = "disabled"

        const val CUSTOM = "custom"

        const val CUSTOM_PROXY = "custom_proxy"

        const val CUSTOM_DIRECT = "custom_direct"
    }

    // ── Per-app routing modes ──────────────────────────────────────────────────
    object AppRoutingMode {
        const val OFF = "off"

        const val ONLY = "only"

        const val BYPASS = "bypass"
    }

    // ── Preferred IP family ────────────────────────────────────────────────────
    object PreferredIp {
        const val AUTO = "auto"
        const val IPV4 = "ipv4"
        const val IPV6 = "ipv6"
    }
}
