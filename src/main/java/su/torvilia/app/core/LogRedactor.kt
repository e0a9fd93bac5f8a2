/*
 * Hides sensitive data in text bound for logs by running a fixed chain of regex replacements that
 * swap bearer tokens, URLs, IP addresses, localhost, paths and host names for a placeholder, and
 * by masking the local part of emails. redactJsonForLog first cuts the text to a short snippet and
 * then applies the same chain. isSensitiveJsonKey lets callers test field names, ignoring case,
 * against a fixed key set. All state is immutable patterns and lookup tables.
 */
package su.torvilia.app.core

import kotlin.text.Regex
import kotlin.text.RegexOption

const val MAX_LOG_LINES_PER_CATEGORY = 1000

object LogRedactor {
    private const val REDACTED = "[...]"

    /** URL / subscription / config — полностью скрываем. */
    fun redactUrl(raw: String): String =
        if (raw.trim().isEmpty()) "" else REDACTED

    /**
     * Редактирует чувствительные данные в строках, уходящих в лог.
     */
    fun sanitizeAppMessage(msg: String): String {
        var s = msg
        s = BEARER.replace(s) { "Bearer $REDACTED" }
        s = EMAIL.replace(s, ::maskEmail)
        s = URL.replace(s, REDACTED)
        s = IPV4.replace(s, REDACTED)
        s = IPV6.replace(s, REDACTED)
        s = LOCALHOST.replace(s, REDACTED)
        // Group 1 keeps the character before the slash, so "GET /api/v1" becomes "GET [...]".
        s = ROUTE.replace(s) { "${it.groupValues[1]}$REDACTED" }
        s = DOMAIN_PORT.replace(s, REDACTED)
        // Dotted names ending in a listed extension, such as config.json, are kept; others, such
        // as api.host.io, are replaced.
        s = DOMAIN.replace(s) { if (isFileExtensionMatch(it.value)) it.value else REDACTED }
        return s
    }

    /** Урезанный и очищенный от секретов JSON для лога. */
    fun redactJsonForLog(raw: String): String {
        if (raw.isBlank()) return ""
        return sanitizeAppMessage(redactSnippet(raw))
    }

    fun isSensitiveJsonKey(key: String): Boolean =
        key.lowercase() in sensitiveJsonKeys

    private val sensitiveJsonKeys = setOf(
        "token",
        "email",
        "password",
        "code",
        "secret",
        "key",
        "authorization",
        "subscription",
        "url",
        "source",
        "payload",
        "hwid",
    )

    private fun maskEmail(match: MatchResult): String {
        val value = match.value
        val at = value.lastIndexOf('@')
        // Returns a generic label when there is no '@' or nothing precedes it.
        if (at <= 0) return "[email]"
        return "***${value.substring(at)}"
    }

    private val EMAIL = Regex(
        """[a-zA-Z0-9._%+\-]+@[a-zA-Z0-9.\-]+\.[a-zA-Z]{2,}""",
    )

    private val BEARER = Regex("""Bearer\s+\S+""", RegexOption.IGNORE_CASE)
    private val URL = Regex("""https?://[^\s"'<>\])]+""")
    private val IPV4 = Regex(
        """(?:(?:25[0-5]|2[0-4]\d|[01]?\d\d?)\.){3}(?:25[0-5]|2[0-4]\d|[01]?\d\d?)(?::\d{1,5})?""",
    )
    private val IPV6 = Regex(
        """(?:(?:[0-9a-fA-F]{1,4}:){2,}[0-9a-fA-F:.]+|\[(?:[0-9a-fA-F:]+)\](?::\d{1,5})?)""",
    )
    private val LOCALHOST = Regex("""(?i)\blocalhost(?::\d{1,5})?\b""")
    private val ROUTE = Regex("""(^|[^a-zA-Z0-9])(/[a-zA-Z][\w/.-]*)""")
    private val DOMAIN_PORT = Regex(
        """(?i)\b(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\.)+[a-z]{2,63}:\d{1,5}\b""",
    )
    private val DOMAIN = Regex(
        """(?i)\b(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\.)+[a-z]{2,63}\b""",
    )

    private fun isFileExtensionMatch(match: String): Boolean {
        val lower = match.lowercase()
        return fileExtensionSuffixes.any { lower.endsWith(it) }
    }

    private val fileExtensionSuffixes = listOf(
        ".exe",
        ".dll",
        ".dat",
        ".json",
        ".log",
        ".enc",
        ".go",
    )

    private fun redactSnippet(text: String): String {
        val trimmed = text.trim()
        val max = 200
        // Trimmed text over 200 chars keeps its first 200 plus an ellipsis, at most 201 chars in
        // total.
        if (trimmed.length <= max) return trimmed
        return trimmed.substring(0, max) + "\u2026"
    }
}
