/*
 * Reads a parsed proxy configuration and turns its routing rules into flat matcher strings, in
 * three groups: rules sent to the "direct" outbound, rules sent to "block", and all remaining
 * rules. Each public entry point first requires an object root with at least one object in its
 * outbounds array. It then infers the format from the first outbound carrying a non-blank
 * "protocol" or "type" key, and dispatches to the matching rule walker. Xray rules come from
 * routing.rules keyed by outboundTag, and sing-box rules from route.rules keyed by outbound.
 * Missing or malformed pieces yield an empty list instead of an error.
 */
package su.torvilia.app.data.vpn

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object DirectRulesExtractor {

    private const val DIRECT = "direct"
    private const val BLOCK = "block"
    private const val ENGINE_XRAY = "xray"
    private const val ENGINE_SINGBOX = "sing-box"

    fun extract(raw: JsonElement?): List<String> {
        val cfg = raw as? JsonObject ?: return emptyList()
        val outbounds = mapSlice(cfg["outbounds"])
        if (outbounds.isEmpty()) return emptyList()
        return when (detectEngine(outbounds)) {
            ENGINE_XRAY -> extractXrayDirect(cfg)
            ENGINE_SINGBOX -> extractSingboxDirect(cfg)
            else -> emptyList()
        }
    }

    /**
     * A rule with no tag, or with a non-string tag, lands here, since both tag checks return false
     * for a null string.
     */
    fun extractProxy(raw: JsonElement?): List<String> {
        val cfg = raw as? JsonObject ?: return emptyList()
        val outbounds = mapSlice(cfg["outbounds"])
        if (outbounds.isEmpty()) return emptyList()
        return when (detectEngine(outbounds)) {
            ENGINE_XRAY -> extractXrayProxy(cfg)
            ENGINE_SINGBOX -> extractSingboxProxy(cfg)
            else -> emptyList()
        }
    }

    fun extractBlock(raw: JsonElement?): List<String> {
        val cfg = raw as? JsonObject ?: return emptyList()
        val outbounds = mapSlice(cfg["outbounds"])
        if (outbounds.isEmpty()) return emptyList()
        return when (detectEngine(outbounds)) {
            ENGINE_XRAY -> extractXrayBlock(cfg)
            ENGINE_SINGBOX -> extractSingboxBlock(cfg)
            else -> emptyList()
        }
    }

    /**
     * Checks one outbound at a time with "protocol" before "type", so an outbound carrying both
     * counts as xray. The empty result, returned when no outbound has either key, makes every
     * entry point fall through to an empty list.
     */
    private fun detectEngine(outbounds: List<JsonObject>): String {
        for (outbound in outbounds) {
            if (!stringOf(outbound["protocol"]).isNullOrBlank()) return ENGINE_XRAY
            if (!stringOf(outbound["type"]).isNullOrBlank()) return ENGINE_SINGBOX
        }
        return ""
    }

    private fun extractXrayDirect(cfg: JsonObject): List<String> {
        val routing = cfg["routing"] as? JsonObject ?: return emptyList()
        val rules = mapSlice(routing["rules"])
        val out = mutableListOf<String>()
        rules.forEach { rule ->
            if (!isDirectOutboundTag(rule["outboundTag"])) return@forEach
            out.addAll(xrayMatchersToLines(rule))
        }
        return out
    }

    private fun extractXrayProxy(cfg: JsonObject): List<String> {
        val routing = cfg["routing"] as? JsonObject ?: return emptyList()
        val rules = mapSlice(routing["rules"])
        val out = mutableListOf<String>()
        rules.forEach { rule ->
            if (isDirectOutboundTag(rule["outboundTag"]) || isBlockOutboundTag(rule["outboundTag"])) return@forEach
            out.addAll(xrayMatchersToLines(rule))
        }
        return out
    }

    private fun extractXrayBlock(cfg: JsonObject): List<String> {
        val routing = cfg["routing"] as? JsonObject ?: return emptyList()
        val rules = mapSlice(routing["rules"])
        val out = mutableListOf<String>()
        rules.forEach { rule ->
            if (!isBlockOutboundTag(rule["outboundTag"])) return@forEach
            out.addAll(xrayMatchersToLines(rule))
        }
        return out
    }

    private fun extractSingboxDirect(cfg: JsonObject): List<String> {
        val route = cfg["route"] as? JsonObject ?: return emptyList()
        val rules = mapSlice(route["rules"])
        val out = mutableListOf<String>()
        rules.forEach { rule ->
            if (!isDirectOutboundTag(rule["outbound"])) return@forEach
            out.addAll(singboxMatchersToLines(rule))
        }
        return out
    }

    private fun extractSingboxProxy(cfg: JsonObject): List<String> {
        val route = cfg["route"] as? JsonObject ?: return emptyList()
        val rules = mapSlice(route["rules"])
        val out = mutableListOf<String>()
        rules.forEach { rule ->
            if (isDirectOutboundTag(rule["outbound"]) || isBlockOutboundTag(rule["outbound"])) return@forEach
            out.addAll(singboxMatchersToLines(rule))
        }
        return out
    }

    private fun extractSingboxBlock(cfg: JsonObject): List<String> {
        val route = cfg["route"] as? JsonObject ?: return emptyList()
        val rules = mapSlice(route["rules"])
        val out = mutableListOf<String>()
        rules.forEach { rule ->
            if (!isBlockOutboundTag(rule["outbound"])) return@forEach
            out.addAll(singboxMatchersToLines(rule))
        }
        return out
    }

    /**
     * The tag is trimmed by stringOf first, so " direct " also matches.
     */
    private fun isDirectOutboundTag(v: JsonElement?): Boolean {
        val tag = stringOf(v)
        return tag != null && tag.equals(DIRECT, ignoreCase = true)
    }

    private fun isBlockOutboundTag(v: JsonElement?): Boolean {
        val tag = stringOf(v)
        return tag != null && tag.equals(BLOCK, ignoreCase = true)
    }

    /**
     * Domain entries are copied unchanged, while ip and geosite entries get a prefix. Output order
     * is all domains, then IPs, then geosites, whatever their order in the JSON.
     */
    private fun xrayMatchersToLines(rule: JsonObject): List<String> {
        val out = mutableListOf<String>()
        anyStringSlice(rule["domain"]).forEach { out += it }
        anyStringSlice(rule["ip"]).forEach { out += "ip:$it" }
        anyStringSlice(rule["geosite"]).forEach { out += "geosite:$it" }
        return out
    }

    /**
     * Each sing-box key maps to its own prefix, so {"domain_suffix":"b.org","domain":"c.org"}
     * gives ["domain:b.org","full:c.org"]. Only these six keys are read; any other matcher in the
     * rule adds nothing.
     */
    private fun singboxMatchersToLines(rule: JsonObject): List<String> {
        val out = mutableListOf<String>()
        anyStringSlice(rule["domain_suffix"]).forEach { out += "domain:$it" }
        anyStringSlice(rule["domain"]).forEach { out += "full:$it" }
        anyStringSlice(rule["domain_keyword"]).forEach { out += "keyword:$it" }
        anyStringSlice(rule["domain_regex"]).forEach { out += "regexp:$it" }
        anyStringSlice(rule["ip_cidr"]).forEach { out += "ip:$it" }
        anyStringSlice(rule["geosite"]).forEach { out += "geosite:$it" }
        return out
    }

    /**
     * Elements that are not objects are dropped silently, so an array made only of strings gives
     * an empty list.
     */
    private fun mapSlice(v: JsonElement?): List<JsonObject> {
        val arr = v as? JsonArray ?: return emptyList()
        return arr.mapNotNull { it as? JsonObject }
    }

    /**
     * Accepts either a single primitive or an array. Whitespace-only values are dropped because
     * stringOf trims before the emptiness check. Nested arrays or objects inside an array are
     * skipped.
     */
    private fun anyStringSlice(v: JsonElement?): List<String> {
        if (v == null) return emptyList()
        when (v) {
            is JsonArray -> {
                return v.mapNotNull { element -> stringOf(element)?.takeIf { it.isNotEmpty() } }
            }
            is JsonPrimitive -> {
                val one = stringOf(v)?.takeIf { it.isNotEmpty() } ?: return emptyList()
                return listOf(one)
            }
            else -> return emptyList()
        }
    }

    /**
     * contentOrNull gives null for a JSON null. Numbers and booleans come back as their literal
     * text, for example 443 becomes "443".
     */
    private fun stringOf(v: JsonElement?): String? {
        if (v == null) return null
        return when (v) {
            is JsonPrimitive -> v.contentOrNull?.trim()
            else -> null
        }
    }
}
