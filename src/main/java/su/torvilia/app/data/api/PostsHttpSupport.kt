/*
 * URL helpers: percent-encoding of path segments, and ETag comparison that ignores the weak
 * prefix.
 */
package su.torvilia.app.data.api

/** Процентное кодирование UTF-8 байтов, кроме RFC 3986 unreserved. */
internal fun String.pathEscape(): String {
    val bytes = toByteArray(Charsets.UTF_8)
    val sb = StringBuilder(bytes.size * 3)
    for (b in bytes) {
        // Masks the signed byte to 0–255, so byte 0xC3 indexes HEX as C and 3.
        val v = b.toInt() and 0xFF
        val unreserved = (v in 'a'.code..'z'.code) ||
                (v in 'A'.code..'Z'.code) ||
                (v in '0'.code..'9'.code) ||
                v == '-'.code || v == '.'.code || v == '_'.code || v == '~'.code
        if (unreserved) {
            sb.append(v.toChar())
        } else {
            // Everything else, including "/", is escaped; for example "é" becomes "%C3%A9".
            sb.append('%')
            sb.append(HEX[v ushr 4])
            sb.append(HEX[v and 0x0F])
        }
    }
    return sb.toString()
}

private const val HEX = "0123456789ABCDEF"

// ETag-и сравниваются после нормализации; пустые значения не совпадают.
internal fun etagSame(a: String, b: String): Boolean {
    val na = a.normalizeETag()
    val nb = b.normalizeETag()
    // Example: W/"abc" and "abc" both normalize to abc and match.
    return na.isNotEmpty() && nb.isNotEmpty() && na == nb
}

private fun String.normalizeETag(): String {
    var s = trim()
    if (s.length >= 2 && s.regionMatches(0, "W/", 0, 2, ignoreCase = true)) s = s.substring(2).trim()
    // Strips all leading and trailing quote characters, not just one pair.
    return s.trim('"')
}
