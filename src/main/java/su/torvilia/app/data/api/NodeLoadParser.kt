package su.torvilia.app.data.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

import su.torvilia.app.domain.model.nodeAddressKey

/** Parses `[{ "load": "0.42", "servers": ["ip", ...] }, …]` into an address → load map.
 *  A group's `load` must be a finite number — malformed groups are skipped whole, bad server
 *  entries individually. Duplicates keep the first value. */
object NodeLoadParser {

    /** Null = the payload is not an array. */
    fun parse(data: JsonElement?): Map<String, Double>? {
        // An empty array gives an empty map, not null.
        val groups = data as? JsonArray ?: return null
        val loads = mutableMapOf<String, Double>()

        groups.forEach { group ->
            val obj = group as? JsonObject ?: return@forEach
            // A group with a bad load or with no servers array adds nothing.
            val load = finiteLoad(obj["load"]) ?: return@forEach
            val servers = obj["servers"] as? JsonArray ?: return@forEach
            servers.forEach {
                // This return only skips the current server, and the loop moves on to the rest of
                // the group.
                val server = it as? JsonPrimitive ?: return@forEach
                put(loads, server.content, load)
            }
        }

        return loads
    }

    /** A finite number from a JSON primitive, or null. Unquoted booleans are rejected. */
    private fun finiteLoad(element: JsonElement?): Double? {
        val primitive = element as? JsonPrimitive ?: return null
        if (!primitive.isString && primitive.booleanOrNull != null) return null

        val value = primitive.content.trim().toDoubleOrNull() ?: return null
        // "NaN" and "Infinity" parse as doubles, so they are rejected here.
        return if (value.isFinite()) value else null
    }

    private fun put(loads: MutableMap<String, Double>, address: String, load: Double) {
        // Duplicates are judged by the key, not the raw text, so two spellings with the same key
        // keep the first group's load.
        val key = nodeAddressKey(address)
        if (key.isEmpty() || key in loads) return

        loads[key] = load
    }
}
