/*
 * Lenient readers over kotlinx JsonObject that never throw: a missing key, a non-primitive value
 * or a null receiver gives an empty string, zero or false.
 */
package su.torvilia.app.data.api

import kotlin.Pair

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

fun jsonObjectOf(vararg pairs: Pair<String, JsonElement>): JsonObject {
    return buildJsonObject {
        pairs.forEach { (key, value) -> put(key, value) }
    }
}

/**
 * Unlike str, this keeps surrounding whitespace.
 */
fun JsonElement?.stringField(key: String): String {
    val obj = this as? JsonObject ?: return ""

    return (obj[key] as? JsonPrimitive)?.content ?: ""
}

/**
 * A JSON null gives an empty string here, because contentOrNull is null for it.
 */
fun JsonObject?.str(key: String): String {
    return (this?.get(key) as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
}

/**
 * Tries an integer first, then a truncated decimal, then trimmed text, so "3.9" gives 3 and "abc"
 * gives 0.
 */
fun JsonObject?.int(key: String): Int {
    val primitive = this?.get(key) as? JsonPrimitive ?: return 0

    return primitive.longOrNull?.toInt()
        ?: primitive.doubleOrNull?.toInt()
        ?: primitive.contentOrNull?.trim()?.toIntOrNull()
        ?: 0
}

/**
 * Matches the trimmed text ignoring case, so "TRUE", " yes " and numeric 1 are true, while "0",
 * "no" and a missing key are false.
 */
fun JsonObject?.bool(key: String): Boolean {
    return when ((this?.get(key) as? JsonPrimitive)?.contentOrNull.orEmpty().trim().lowercase()) {
        "1", "true", "yes", "on" -> true
        else -> false
    }
}

fun JsonObject?.long(key: String): Long {
    val raw = this?.get(key) ?: return 0L
    val primitive = raw as? JsonPrimitive ?: return 0L

    return primitive.longOrNull
        ?: primitive.doubleOrNull?.toLong()
        ?: primitive.contentOrNull?.trim()?.toLongOrNull()
        ?: 0L
}
