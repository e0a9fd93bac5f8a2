// Part of the stand-in for the native libXray library: converts share links into Xray outbounds.
package libXray

import java.net.URLDecoder
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object ShareLinks {

    /** vless://, vmess://, trojan:// and ss:// links, one a line or one base64 blob of such lines. */
    fun convert(text: String): JsonObject {
        val body = text.trim().let { if ("://" in it) it else decodeBase64(it) ?: it }
        val outbounds = body.lines().map { it.trim() }.filter { it.isNotEmpty() }
            .mapNotNull { runCatching { outbound(it) }.getOrNull() }
        require(outbounds.isNotEmpty()) { "no share link could be converted" }
        return buildJsonObject { put("outbounds", JsonArray(outbounds)) }
    }

    private class Link(
        val userInfo: String,
        val host: String,
        val port: Int,
        val query: Map<String, String>,
        val name: String,
    )

    private fun outbound(line: String): JsonObject? {
        val scheme = line.substringBefore("://").lowercase()
        val rest = line.substringAfter("://")
        return when (scheme) {
            "vless" -> parse(rest).let {
                build("vless", it.name, it.query["type"], it.query["security"], vnext(it.host, it.port, it.userInfo))
            }
            "vmess" -> {
                val fields = Json.parseToJsonElement(decodeBase64(rest.substringBefore('#'))!!).jsonObject
                fun field(key: String) = (fields[key] as? JsonPrimitive)?.content.orEmpty()
                build("vmess", field("ps"), field("net"), field("tls"), vnext(field("add"), field("port").toInt(), field("id")))
            }
            "trojan" -> parse(rest).let {
                build("trojan", it.name, it.query["type"], it.query["security"] ?: "tls", servers(it, "password" to it.userInfo))
            }
            "ss" -> {
                // SIP002 (ss://base64(method:password)@host:port) or the whole of it in base64.
                val link = if ('@' in rest.substringBefore('#')) parse(rest)
                else parse(decodeBase64(rest.substringBefore('#'))!! + "#" + rest.substringAfter('#', ""))
                val credentials = link.userInfo.takeIf { ':' in it } ?: decodeBase64(link.userInfo)!!
                build(
                    "shadowsocks", link.name, null, null,
                    servers(link, "method" to credentials.substringBefore(':'), "password" to credentials.substringAfter(':')),
                )
            }
            else -> null
        }
    }

    private fun build(protocol: String, name: String, network: String?, security: String?, settings: JsonObject) =
        buildJsonObject {
            put("protocol", protocol)
            put("settings", settings)
            putJsonObject("streamSettings") {
                // Only network and security reach streamSettings. Query and vmess fields such as
                // sni, path, host and flow are dropped, so no tls, reality or transport settings
                // are written.
                put("network", network?.ifEmpty { null } ?: "tcp")
                put("security", security?.ifEmpty { null } ?: "none")
            }
            if (name.isNotBlank()) put("tag", name)
        }

    private fun vnext(host: String, port: Int, id: String) = buildJsonObject {
        putJsonArray("vnext") {
            add(buildJsonObject {
                put("address", host)
                put("port", port)
                // Each user carries only the id; vmess alterId and vless flow and encryption are
                // not written.
                putJsonArray("users") { add(buildJsonObject { put("id", id) }) }
            })
        }
    }

    private fun servers(link: Link, vararg user: Pair<String, String>) = buildJsonObject {
        put("servers", buildJsonArray {
            add(buildJsonObject {
                put("address", link.host)
                put("port", link.port)
                user.forEach { (key, value) -> put(key, value) }
            })
        })
    }

    /** Splits `user@host:port/?query#name`. */
    private fun parse(rest: String): Link {
        val main = rest.substringBefore('#')
        val query = main.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        val authority = main.substringBefore('?').trimEnd('/')
        val hostPort = authority.substringAfterLast('@')
        return Link(
            userInfo = decode(authority.substringBeforeLast('@', "")),
            host = hostPort.substringBeforeLast(':').removeSurrounding("[", "]"),
            port = hostPort.substringAfterLast(':').toInt(),
            query = query,
            name = decode(rest.substringAfter('#', "")),
        )
    }

    // A '+' stays a '+' (it is no space in these links).
    private fun decode(text: String) = URLDecoder.decode(text.replace("+", "%2B"), "UTF-8")

    /** Standard or URL-safe base64, padding optional; null when [text] is not base64. */
    private fun decodeBase64(text: String): String? = runCatching {
        val clean = text.filterNot { it.isWhitespace() }.replace('-', '+').replace('_', '/')
        String(Base64.getDecoder().decode(clean.padEnd((clean.length + 3) / 4 * 4, '=')))
    }.getOrNull()
}
