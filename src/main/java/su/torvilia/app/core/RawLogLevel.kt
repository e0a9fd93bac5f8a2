/*
 * Classifies a raw log line as error, warn or info, first by a leading level word, then by
 * keywords.
 */
package su.torvilia.app.core

/**
 * Matches ANSI colour sequences such as ESC[31m, so coloured output still parses.
 */
private val ansiPattern = Regex("""\u001B\[[0-9;]*m""")
/**
 * Case-insensitive and anchored; \b rejects longer words, so INFORMATION does not count as INFO.
 */
private val textLevelPattern = Regex("""^(?i)(TRACE|DEBUG|INFO|WARN|WARNING|ERROR|FATAL)\b""")

/**
 * A leading level word on the ANSI-stripped line wins. Otherwise keywords are searched in the raw
 * line.
 */
fun detectRawLevel(line: String): String {
    parseTextLogLevel(stripAnsiCodes(line))?.let { return it }

    // Example: "disk error at 3" has no leading level word but contains " error", so it gives
    // "error".
    val lower = line.lowercase()
    return when {
        lower.contains("fatal") ||
            lower.contains("[error]") ||
            lower.contains(" error") -> "error"
        // Errors are checked first, so a line mentioning both counts as an error.
        lower.contains("warn") ||
            lower.contains("[warning]") -> "warn"
        else -> "info"
    }
}

fun stripAnsiCodes(line: String): String =
    ansiPattern.replace(line, "")

fun parseTextLogLevel(line: String): String? {
    val match = textLevelPattern.find(line.trim()) ?: return null
    return when (match.value.uppercase()) {
        "TRACE", "DEBUG" -> "info"
        "INFO" -> "info"
        "WARN", "WARNING" -> "warn"
        "ERROR", "FATAL" -> "error"
        else -> null
    }
}
