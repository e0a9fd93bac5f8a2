package su.torvilia.app.data.api

import android.util.Base64

/**
 * Decodes profile title strings.
 *
 * Values without the `base64:` prefix pass through trimmed. A `base64:` value is used as
 * plaintext only if it decodes to non-empty UTF-8 text without disallowed controls or
 * replacement characters; otherwise the original (trimmed) string is kept.
 */
object ProfileTitle {

    private const val PREFIX = "base64:"
    private const val REPLACEMENT_CHAR = '\uFFFD'

    fun decode(raw: String): String {
        val value = raw.trim()
        if (!value.startsWith(PREFIX, ignoreCase = true)) return value
        // Maps the URL-safe alphabet (- and _) to standard Base64 so both forms decode.
        val cleanEncoded = value.substring(PREFIX.length).trim()
            .replace('-', '+')
            .replace('_', '/')

        // Malformed Base64 throws; runCatching turns that into null, so the trimmed raw value is
        // returned.
        val decoded = runCatching {
            val bytes = Base64.decode(cleanEncoded, Base64.DEFAULT)
            String(bytes, Charsets.UTF_8)
        }.getOrNull()?.trim()
        if (decoded.isNullOrEmpty()) return value
        if (decoded.any { it.isDisallowedHeaderControl() || it == REPLACEMENT_CHAR }) return value
        return decoded
    }

    /**
     * Tab, CR and LF are allowed; any other ISO control rejects the decoded text.
     */
    private fun Char.isDisallowedHeaderControl(): Boolean =
        this != '\t' && this != '\n' && this != '\r' && isISOControl()
}
