// Stand-in for the native libXray library (Go, bound for Android): not the real proxy core. It keeps
// the engine's state, finds free ports, measures TCP connect time to a config's server and converts
// share links, but proxies no traffic.
package libXray

import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object LibXray {
    @Volatile private var running = false
    @Volatile private var dialerController: DialerController? = null
    @Volatile private var listenerController: DialerController? = null

    fun registerDialerController(controller: DialerController) {
        dialerController = controller
    }

    fun registerListenerController(controller: DialerController) {
        listenerController = controller
    }

    /** Takes `{"apiVersion":1,"method":..,"payload":..}`, answers `{"success":..,"data":..,"error":..}`. */
    fun invoke(request: String): String {
        val reply = try {
            val call = Json.parseToJsonElement(request).jsonObject
            val payload = call["payload"] as? JsonObject ?: JsonObject(emptyMap())
            val data = when (val method = call["method"]?.jsonPrimitive?.content) {
                "runXrayFromJson" -> runXray(payload.string("configJSON"))
                "stopXray" -> null.also { running = false }
                "getXrayState" -> buildJsonObject { put("running", running) }
                "xrayVersion" -> buildJsonObject { put("version", "stand-in libXray (no proxy core)") }
                "getFreePorts" -> buildJsonObject { put("ports", JsonArray(freePorts(payload.int("count")))) }
                "ping" -> buildJsonObject { put("delay", ping(payload.string("configPath"), payload.int("timeout"))) }
                "convertShareLinksToXrayJson" -> ShareLinks.convert(payload.string("text"))
                else -> throw IllegalArgumentException("unknown method: $method")
            }
            buildJsonObject {
                put("success", true)
                data?.let { put("data", it) }
            }
        } catch (e: Exception) {
            buildJsonObject {
                put("success", false)
                put("error", e.message ?: e.toString())
            }
        }
        return reply.toString()
    }

    private fun runXray(configJson: String): JsonElement? {
        val config = Json.parseToJsonElement(configJson) as? JsonObject
            ?: throw IllegalArgumentException("config is not a JSON object")
        require(config["outbounds"] is JsonArray) { "config has no outbounds" }
        // Only the presence of an outbounds array is checked; no inbound or outbound is actually
        // started.
        running = true
        return null
    }

    private fun freePorts(count: Int): List<JsonPrimitive> {
        // All sockets stay open until every port is taken, so the ports differ.
        val sockets = List(count) { ServerSocket(0) }
        return sockets.map { socket -> JsonPrimitive(socket.localPort).also { socket.close() } }
    }

    /** TCP connect time in ms to the first proxy outbound's server of the config at [configPath]. */
    private fun ping(configPath: String, timeoutSec: Int): Long {
        val config = Json.parseToJsonElement(File(configPath).readText()).jsonObject
        val server = config["outbounds"]?.jsonArray.orEmpty().firstNotNullOfOrNull { outbound ->
            val settings = outbound.jsonObject["settings"] as? JsonObject
            (settings?.get("vnext") ?: settings?.get("servers"))?.jsonArray?.firstOrNull()?.jsonObject
        } ?: throw IllegalArgumentException("config has no proxy outbound")
        val address = InetSocketAddress(server.string("address"), server.int("port"))
        val start = System.nanoTime()
        Socket().use { it.connect(address, timeoutSec * 1000) }
        // The delay is a direct TCP connect, rounded up to whole milliseconds with a minimum of 1
        // (1.2 ms gives 2). The proxy protocol itself is never spoken.
        return ((System.nanoTime() - start + 999_999) / 1_000_000).coerceAtLeast(1)
    }

    private fun JsonObject.string(key: String): String =
        (get(key) as? JsonPrimitive)?.content ?: throw IllegalArgumentException("missing $key")

    private fun JsonObject.int(key: String): Int =
        (get(key) as? JsonPrimitive)?.let { it.intOrNull ?: it.content.toIntOrNull() }
            ?: throw IllegalArgumentException("missing $key")
}
