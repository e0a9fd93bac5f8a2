/*
 * Turns a server profile's raw Xray JSON into the config string the local core runs. build copies
 * the raw top-level keys but always rebuilds log, inbounds, dns and env. When any routing option
 * is set, it also swaps in a routing object made from the user's rule lines, adding a direct or
 * blackhole outbound when a rule needs one. buildForPing instead emits a bare config with one
 * SOCKS inbound and the first proxy outbound. Both pick that proxy by skipping outbounds whose
 * protocol is freedom, blackhole, dns or loopback, and every call builds fresh JsonObjects with no
 * shared mutable state.
 */
package su.torvilia.app.data.vpn

import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import su.torvilia.app.domain.model.RoutingOptions
import su.torvilia.app.domain.model.ServerProfile

/** Builds an Xray config from a profile's raw JSON, patched for the local core. */
object XrayConfigBuilder {

    /** Local SOCKS / HTTP inbound ports. */
    const val SOCKS_PORT = 10808
    /**
     * Like SOCKS_PORT, this is forced onto every profile inbound whose protocol is http, and onto
     * the inbound added when the profile has none.
     */
    const val HTTP_PORT = 10809

    /**
     * Tags for the blackhole and freedom outbounds added on demand; an outbound that already
     * carries the same tag is reused instead.
     */
    private const val BLOCK_TAG = "block"
    private const val DIRECT_TAG = "direct"

    /** Env key that points the core at its asset directory. */
    private const val ASSET_ENV_KEY = "xray.location.asset"

    /**
     * Compact output: the encoded config has no indentation or line breaks.
     */
    private val json = Json { prettyPrint = false }
    /**
     * Protocols are matched after trimming and lowercasing, so an outbound using any of these is
     * never chosen as the proxy.
     */
    private val systemProtocols = setOf("freedom", "blackhole", "dns", "loopback", "")

    fun build(
        profile: ServerProfile,
        routingOptions: RoutingOptions,
        logPath: String? = null,
        preferredIp: String = "ipv4",
        assetDir: String? = null,
    ): String {
        // A profile without a JSON object fails here with IllegalArgumentException instead of
        // producing an empty config.
        val raw = profile.raw as? JsonObject
            ?: throw IllegalArgumentException("profile has no raw config")

        val rawOutbounds = raw["outbounds"] as? JsonArray
        val rawRouting = raw["routing"] as? JsonObject
        // Computed once so that the key loop, which drops the raw routing, and the later patch
        // that writes a replacement both see the same decision.
        val shouldPatchRouting = shouldPatchRouting(routingOptions)

        val root = buildJsonObject {
            // Raw key order is kept for copied keys; the four rebuilt keys, and routing when
            // patched, are appended after them.
            for ((key, value) in raw) {
                when (key) {
                    "log", "inbounds", "dns", "env" -> Unit
                    "routing" -> if (!shouldPatchRouting) put(key, value)
                    else -> put(key, value)
                }
            }
            // env is written only when the raw config has one or an asset directory is given;
            // otherwise the key is absent.
            buildEnv(raw["env"] as? JsonObject, assetDir)?.let { put("env", it) }
            put("log", buildLog(logPath))
            put("inbounds", buildInbounds(raw["inbounds"] as? JsonArray))
            put("dns", buildDns(raw["dns"] as? JsonObject, preferredIp))
            if (shouldPatchRouting) {
                // This may put "outbounds" again, replacing the raw copy made in the loop above
                // with one that includes added direct or block outbounds.
                applyRoutingOptions(this, rawOutbounds, rawRouting, routingOptions)
            }
        }
        return json.encodeToString(JsonObject.serializer(), root)
    }

    /**
     * Minimal config for a latency test: a single SOCKS inbound on [socksPort] and only the
     * profile's first proxy outbound, without routing or DNS settings.
     */
    fun buildForPing(profile: ServerProfile, socksPort: Int, assetDir: String? = null): String {
        val raw = profile.raw as? JsonObject
            ?: throw IllegalArgumentException("profile has no raw config")
        // If every outbound is a system protocol or lacks a protocol, no ping config can be built
        // and this throws.
        val proxyOutbound = primaryOutbound(raw["outbounds"] as? JsonArray)
            ?: throw IllegalArgumentException("profile has no proxy outbound")

        val root = buildJsonObject {
            buildEnv(raw["env"] as? JsonObject, assetDir)?.let { put("env", it) }
            // Logging is off so a latency probe writes nothing.
            put("log", buildJsonObject { put("loglevel", "none") })
            put("inbounds", buildJsonArray { add(socksInbound(socksPort)) })
            put("outbounds", buildJsonArray { add(proxyOutbound) })
        }
        return json.encodeToString(JsonObject.serializer(), root)
    }

    /** First outbound that is an actual proxy (skips freedom/blackhole/dns/loopback system entries). */
    private fun primaryOutbound(outbounds: JsonArray?): JsonObject? {
        outbounds?.forEach { element ->
            val obj = element as? JsonObject ?: return@forEach
            val proto = obj.string("protocol")?.lowercase(Locale.ROOT)
            // Example: [{protocol:"freedom"}, {protocol:" VLESS "}] returns the second object,
            // since its protocol trims and lowercases to "vless".
            if (proto != null && proto !in systemProtocols) return obj
        }
        return null
    }

    private fun shouldPatchRouting(routingOptions: RoutingOptions): Boolean =
        routingOptions.disableAllRules() ||
            routingOptions.useCustomDirect() ||
            routingOptions.useCustomProxy() ||
            routingOptions.useBlock()

    private fun applyRoutingOptions(
        obj: JsonObjectBuilder,
        rawOutbounds: JsonArray?,
        rawRouting: JsonObject?,
        routingOptions: RoutingOptions,
    ) {
        var outboundsForRouting = rawOutbounds
        var routing: JsonObject

        when {
            // The first true option wins in this order; the else branch is only reached when
            // useBlock() alone caused patching, since this method runs only after
            // shouldPatchRouting.
            routingOptions.disableAllRules() -> {
                routing = buildJsonObject {
                    put("domainStrategy", "AsIs")
                    put("rules", buildJsonArray {
                        add(buildJsonObject {
                            put("type", "field")
                            put("network", "tcp,udp")
                            // One catch-all rule sends all TCP and UDP traffic to the proxy,
                            // ignoring any raw rules; outbounds stay untouched.
                            put("outboundTag", primaryOutboundTag(rawOutbounds))
                        })
                    })
                }
            }

            // Listed rules go to "direct" and the trailing catch-all sends everything else through
            // the proxy; the direct outbound is added if missing.
            routingOptions.useCustomDirect() -> {
                outboundsForRouting = ensureDirectOutbound(rawOutbounds)
                routing = buildRulesRouting(
                    rawOutbounds,
                    routingOptions.directRules,
                    "direct",
                    primaryOutboundTag(rawOutbounds),
                )
            }

            // The reverse of the direct case: listed rules go through the proxy and everything
            // else falls through to "direct".
            routingOptions.useCustomProxy() -> {
                outboundsForRouting = ensureDirectOutbound(rawOutbounds)
                routing = buildRulesRouting(
                    rawOutbounds,
                    routingOptions.proxyRules,
                    primaryOutboundTag(rawOutbounds),
                    "direct",
                )
            }

            else -> {
                // The raw routing is kept, or a minimal one without rules is made, so the block
                // rules below have something to prepend to.
                routing = rawRouting ?: buildJsonObject { put("domainStrategy", "AsIs") }
            }
        }

        // Block rules go in front of all other rules so they are matched first.
        val blockRules = routingOptions.blockRules
            .mapNotNull { line -> ruleFromLine(line, BLOCK_TAG) }
        // Block lines are read whatever useBlock() returns; if every line is blank or rejected,
        // neither a block outbound nor block rules are added.
        if (blockRules.isNotEmpty()) {
            outboundsForRouting = ensureBlockOutbound(outboundsForRouting)
            routing = prependRules(routing, blockRules)
        }

        // Identity check: the ensure helpers return their input unchanged when the tag already
        // exists, so outbounds are rewritten only when an entry was actually appended.
        if (outboundsForRouting !== rawOutbounds && outboundsForRouting != null) {
            obj.put("outbounds", outboundsForRouting)
        }
        obj.put("routing", routing)
    }

    private fun buildEnv(existing: JsonObject?, assetDir: String?): JsonObject? {
        if (existing == null && assetDir.isNullOrBlank()) return null
        return buildJsonObject {
            existing?.forEach { (key, value) -> put(key, value) }
            if (!assetDir.isNullOrBlank()) {
                // Written after the copied keys, so the asset directory overrides any value the
                // raw env had under the same key.
                put(ASSET_ENV_KEY, assetDir)
            }
        }
    }

    private fun buildLog(logPath: String?): JsonObject = buildJsonObject {
        put("loglevel", "info")
        if (!logPath.isNullOrBlank()) {
            // Access and error logs share one file when a path is given; with no path only the
            // level is set.
            put("access", logPath)
            put("error", logPath)
        }
    }

    private fun buildDns(existing: JsonObject?, preferredIp: String): JsonObject {
        // A raw dns block is kept whole except for queryStrategy, which always comes from
        // preferredIp.
        val base = existing ?: defaultDns()
        return buildJsonObject {
            base.forEach { (key, value) ->
                if (key != "queryStrategy") put(key, value)
            }
            put("queryStrategy", queryStrategy(preferredIp))
        }
    }

    /**
     * Matching is exact and case-sensitive: "IPv6", "", or any unknown value falls back to
     * UseIPv4.
     */
    private fun queryStrategy(preferredIp: String): String = when (preferredIp) {
        "ipv6" -> "UseIPv6"
        "auto" -> "UseIP"
        else -> "UseIPv4"
    }

    private fun defaultDns(): JsonObject = buildJsonObject {
        // Default DNS used only when the raw config has no dns object: one hosts mapping and three
        // servers, the first as a bare address.
        put("hosts", buildJsonObject { put("domain:googleapis.cn", "googleapis.com") })
        put("servers", buildJsonArray {
            add(JsonPrimitive("1.1.1.1"))
            add(buildJsonObject { put("address", "1.1.1.1"); put("port", 53) })
            add(buildJsonObject { put("address", "8.8.8.8"); put("port", 53) })
        })
    }

    /** Rebind the profile's socks/http inbounds to fixed local ports, or add them if missing. */
    private fun buildInbounds(existing: JsonArray?): JsonArray = buildJsonArray {
        var hasSocks = false
        var hasHttp = false
        // Inbounds that are not objects are copied as they are; objects with other protocols are
        // kept without changes.
        existing?.forEach { inbound ->
            val obj = inbound as? JsonObject
            if (obj == null) {
                add(inbound)
                return@forEach
            }
            when (obj.string("protocol")?.lowercase(Locale.ROOT)) {
                "socks" -> {
                    hasSocks = true
                    // Every socks inbound found is rebound, so two socks entries would both get
                    // SOCKS_PORT.
                    add(patchInbound(obj, SOCKS_PORT))
                }
                "http" -> {
                    hasHttp = true
                    add(patchInbound(obj, HTTP_PORT))
                }
                else -> add(obj)
            }
        }
        // Guarantees both local ports exist even for profiles that define no inbounds at all.
        if (!hasSocks) add(socksInbound())
        if (!hasHttp) add(httpInbound())
    }

    private fun patchInbound(obj: JsonObject, port: Int): JsonObject = buildJsonObject {
        obj.forEach { (key, value) ->
            if (key != "port" && key != "listen") put(key, value)
        }
        // listen and port are removed first and re-added last, so the inbound always binds to
        // loopback on the fixed port.
        put("listen", "127.0.0.1")
        put("port", port)
    }

    private fun socksInbound(port: Int = SOCKS_PORT): JsonObject = buildJsonObject {
        put("tag", "socks")
        put("port", port)
        put("listen", "127.0.0.1")
        put("protocol", "socks")
        put("settings", buildJsonObject {
            put("udp", true)
            put("auth", "noauth")
        })
        put("sniffing", sniffing())
    }

    private fun httpInbound(): JsonObject = buildJsonObject {
        put("tag", "http")
        put("port", HTTP_PORT)
        put("listen", "127.0.0.1")
        put("protocol", "http")
        put("sniffing", sniffing())
    }

    private fun sniffing(): JsonObject = buildJsonObject {
        put("enabled", true)
        put("destOverride", buildJsonArray {
            add(JsonPrimitive("http"))
            add(JsonPrimitive("tls"))
        })
    }

    private fun ensureDirectOutbound(outbounds: JsonArray?): JsonArray {
        val current = outbounds ?: JsonArray(emptyList())
        // A null array is treated as empty, so the result is then just the freedom outbound.
        if (current.any { it is JsonObject && it.string("tag") == DIRECT_TAG }) return current
        return buildJsonArray {
            current.forEach { add(it) }
            add(buildJsonObject {
                put("protocol", "freedom")
                put("tag", DIRECT_TAG)
                put("settings", buildJsonObject { })
            })
        }
    }

    private fun ensureBlockOutbound(outbounds: JsonArray?): JsonArray {
        val current = outbounds ?: JsonArray(emptyList())
        // Same pattern as ensureDirectOutbound, but adds a blackhole outbound that drops the
        // matched traffic.
        if (current.any { it is JsonObject && it.string("tag") == BLOCK_TAG }) return current
        return buildJsonArray {
            current.forEach { add(it) }
            add(buildJsonObject {
                put("protocol", "blackhole")
                put("tag", BLOCK_TAG)
                put("settings", buildJsonObject { })
            })
        }
    }

    private fun prependRules(routing: JsonObject, rules: List<JsonObject>): JsonObject {
        return buildJsonObject {
            routing.forEach { (key, value) ->
                if (key != "rules") put(key, value)
            }
            // New rules come first; if the old "rules" value is not an array it is dropped and
            // only the new rules remain.
            put("rules", buildJsonArray {
                rules.forEach { add(it) }
                (routing["rules"] as? JsonArray)?.forEach { add(it) }
            })
        }
    }

    private fun buildRulesRouting(
        rawOutbounds: JsonArray?,
        rules: List<String>,
        ruleOutboundTag: String,
        finalOutboundTag: String,
    ): JsonObject = buildJsonObject {
        put("domainStrategy", "AsIs")
        put("rules", buildJsonArray {
            // Lines that ruleFromLine rejects are skipped, so a list of blank lines leaves only
            // the catch-all rule.
            rules.mapNotNull { line -> ruleFromLine(line, ruleOutboundTag) }
                .forEach { add(it) }
            // Catch-all last: Xray checks rules in order, so this applies only to traffic no
            // listed rule matched.
            add(buildJsonObject {
                put("type", "field")
                put("network", "tcp,udp")
                put("outboundTag", finalOutboundTag)
            })
        })
    }

    private fun ruleFromLine(line: String, outboundTag: String): JsonObject? {
        val trimmed = line.trim()
        if (trimmed.isEmpty()) return null
        // limit 2 keeps any colons in the value, e.g. an IPv6 address after "ip:".
        val parts = trimmed.split(":", limit = 2)
        val prefix = if (parts.size == 2) parts[0].lowercase(Locale.ROOT) else ""
        val value = if (parts.size == 2) parts[1].trim() else ""
        if ((prefix == "ip" || prefix == "keyword") && value.isEmpty()) return null

        return buildJsonObject {
            put("type", "field")
            put("outboundTag", outboundTag)
            when (prefix) {
                "ip" -> put("ip", buildJsonArray { add(JsonPrimitive(value)) })
                "keyword" -> put("domain", buildJsonArray { add(JsonPrimitive(value)) })
                else -> put("domain", buildJsonArray { add(JsonPrimitive(trimmed)) })
            }
        }
    }

    /** Tag of the first real proxy outbound (skips freedom/blackhole/dns/loopback system entries). */
    private fun primaryOutboundTag(outbounds: JsonArray?): String {
        // Unlike primaryOutbound, a proxy outbound without a usable tag is skipped and the scan
        // continues to the next one.
        outbounds?.forEach { element ->
            val obj = element as? JsonObject ?: return@forEach
            val protocol = obj.string("protocol")?.lowercase(Locale.ROOT)
            if (protocol != null && protocol !in systemProtocols) {
                obj.string("tag")?.takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        // Fallback tag when no tagged proxy exists; rules then point at "proxy" whether or not an
        // outbound has that tag.
        return "proxy"
    }

    /**
     * Returns null for a missing key, a non-primitive or JSON null value, or a value that is empty
     * after trimming; numbers come back as their text.
     */
    private fun JsonObject.string(key: String): String? =
        (get(key) as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
}
