/*
 * Turns a subscription body into an indexed list of ServerProfile. Text starting with '[' or '{'
 * is read as JSON: a lone object is wrapped into a one-element array, and each object with a
 * non-empty outbounds array becomes a profile. Any other text goes to XrayCore for share-link
 * conversion, and each outbound it returns is placed alone in a new config with its tag replaced
 * by "proxy". Both paths summarise a profile from its first outbound whose protocol is not a
 * system one. Both throw IllegalArgumentException when no usable profile remains.
 */
package su.torvilia.app.data.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.vpn.XrayCore

object SubscriptionParser {

    private val json = Json { ignoreUnknownKeys = true }

    fun parseProfiles(body: String): List<ServerProfile> {
        // Trimming runs before and after removing the byte-order mark, so whitespace on either
        // side of a leading U+FEFF is dropped.
        val trimmed = body.trim().removePrefix("\uFEFF").trim()
        if (trimmed.isEmpty()) {
            throw IllegalArgumentException("subscription body is empty")
        }
        // Only the first character picks the path, so a body like "[broken" fails as JSON instead
        // of being tried as share links.
        if (trimmed.firstOrNull() != '[' && trimmed.firstOrNull() != '{') {
            return profilesFromShareLinks(trimmed)
        }
        val arrayJson = if (trimmed.firstOrNull() == '{') {
            "[$trimmed]"
        } else {
            trimmed
        }
        // A parse failure and a result that is not an array both end in the same exception.
        val rows = runCatching { json.parseToJsonElement(arrayJson) }.getOrNull() as? JsonArray
            ?: throw IllegalArgumentException("subscription is not valid JSON config array")

        val out = ArrayList<ServerProfile>()
        for (element in rows) {
            // Non-object rows and configs without a usable outbound are skipped silently.
            val cfg = element as? JsonObject ?: continue
            val profile = profileFromConfig(cfg) ?: continue
            // The index comes from out.size, so indices stay contiguous: rows [good, bad, good]
            // give indices 0 and 1. raw keeps the whole source config.
            out.add(profile.copy(index = out.size, raw = cfg))
        }
        if (out.isEmpty()) {
            throw IllegalArgumentException("subscription did not contain usable profiles")
        }
        return out
    }

    private fun profilesFromShareLinks(body: String): List<ServerProfile> {
        val converted = XrayCore.convertShareLinksToXrayJson(body)
        val outbounds = converted["outbounds"] as? JsonArray
            ?: throw IllegalArgumentException("converted subscription has no outbounds")
        val out = ArrayList<ServerProfile>()
        for (element in outbounds) {
            val outbound = element as? JsonObject ?: continue
            val name = outbound.str("tag")
            // Each outbound is isolated so that every profile's raw config holds exactly one
            // outbound, tagged "proxy".
            val proxyOutbound = buildJsonArray { add(withProxyTag(outbound)) }
            val cfg = jsonObjectOf("outbounds" to proxyOutbound)
            val profile = profileFromXray(cfg, proxyOutbound) ?: continue
            // A blank tag falls back to address and port joined by a colon; for example, port 443
            // gives "<address>:443".
            out.add(
                profile.copy(
                    index = out.size,
                    name = name.ifBlank { "${profile.address}:${profile.port}" },
                    raw = cfg,
                ),
            )
        }
        if (out.isEmpty()) {
            throw IllegalArgumentException("subscription did not contain usable profiles")
        }
        return out
    }

    /**
     * Copies every key except tag and then writes tag "proxy", so any earlier tag value is
     * discarded.
     */
    private fun withProxyTag(outbound: JsonObject): JsonObject = buildJsonObject {
        outbound.forEach { (key, value) ->
            if (key != "tag") {
                put(key, value)
            }
        }
        put("tag", JsonPrimitive("proxy"))
    }

    private fun profileFromConfig(cfg: JsonObject): ServerProfile? {
        val outbounds = cfg["outbounds"] as? JsonArray ?: return null
        if (outbounds.isEmpty()) return null
        return profileFromXray(cfg, outbounds)
    }

    private fun profileFromXray(cfg: JsonObject, outbounds: JsonArray): ServerProfile? {
        // The name comes from remarks, or "Profile" when that is missing; the share-link path
        // replaces this name afterwards.
        val name = cfg.str("remarks").ifEmpty { "Profile" }
        val description = pickDescription(cfg)

        var protocol = ""
        var address = ""
        var port = 0
        var flow = ""
        var network = ""
        var security = ""
        // The first non-system outbound describes the profile.
        for (element in outbounds) {
            val outbound = element as? JsonObject ?: continue
            val proto = outbound.str("protocol").lowercase()
            if (isXraySystemProtocol(proto)) continue
            val endpoint = extractXrayEndpoint(outbound["settings"] as? JsonObject)
            address = endpoint.first
            port = endpoint.second
            flow = endpoint.third
            (outbound["streamSettings"] as? JsonObject)?.let { ss ->
                network = ss.str("network")
                security = ss.str("security")
            }
            protocol = proto
            break
        }
        // Returns null when every outbound has a system protocol, an empty protocol or is not an
        // object.
        if (protocol.isEmpty()) return null

        // A missing network defaults to "tcp" and a missing security to "none"; address and port
        // stay empty or 0 if nothing supplied them.
        return ServerProfile(
            name = name,
            description = description,
            address = address,
            port = port,
            protocol = protocol,
            network = network.ifEmpty { "tcp" },
            security = security.ifEmpty { "none" },
            flow = flow,
        )
    }

    /**
     * Reads the first vnext entry, then lets the first servers entry override it, and finally
     * falls back to flat settings fields. For example, vnext with address A and port 443, plus
     * servers with address B and port 0, yields B and 443. Flow is taken only from the first vnext
     * user.
     */
    private fun extractXrayEndpoint(settings: JsonObject?): Triple<String, Int, String> {
        if (settings == null) return Triple("", 0, "")
        var address = ""
        var port = 0
        var flow = ""

        firstEndpoint(settings["vnext"])?.let { vnext ->
            vnext.str("address").takeIf { it.isNotEmpty() }?.let { address = it }
            vnext.int("port").takeIf { it > 0 }?.let { port = it }
            (vnext["users"] as? JsonArray)?.firstOrNull()
                ?.let { it as? JsonObject }
                ?.let { user ->
                    user.str("flow").takeIf { it.isNotEmpty() }?.let { flow = it }
                }
        }

        firstEndpoint(settings["servers"])?.let { server ->
            server.str("address").takeIf { it.isNotEmpty() }?.let { address = it }
            server.int("port").takeIf { it > 0 }?.let { port = it }
        }

        if (address.isEmpty()) {
            address = settings.str("address")
        }
        if (port == 0) {
            port = settings.int("port")
        }
        return Triple(address, port, flow)
    }

    /**
     * Only the first element counts; later endpoints in the array are ignored.
     */
    private fun firstEndpoint(element: JsonElement?): JsonObject? {
        val array = element as? JsonArray ?: return null
        return array.firstOrNull() as? JsonObject
    }

    private fun pickDescription(cfg: JsonObject): String {
        val meta = cfg["meta"] as? JsonObject ?: return ""
        return meta.str("serverDescription")
    }

    /**
     * An empty protocol counts as a system protocol, so outbounds without a protocol are skipped.
     */
    private fun isXraySystemProtocol(protocol: String): Boolean =
        protocol in setOf("", "blackhole", "freedom", "dns", "loopback")
}
