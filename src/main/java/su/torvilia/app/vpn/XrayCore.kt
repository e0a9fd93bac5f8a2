package su.torvilia.app.vpn

import android.net.VpnService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import libXray.DialerController
import libXray.LibXray

object XrayCore {

    private const val API_VERSION = 1
    private const val PING_FAILURE_THRESHOLD = 10_000L

    private val json = Json { ignoreUnknownKeys = true }
    private val dialerRegistered = AtomicBoolean(false)
    private val vpnService = AtomicReference<VpnService?>(null)

    /** Stores [vpn] for socket protection; the controllers are registered with libXray only once. */
    fun registerProtect(vpn: VpnService) {
        // The reference is updated on every call, so a newer service replaces the earlier one even
        // though the controllers below are registered only once.
        vpnService.set(vpn)
        if (!dialerRegistered.compareAndSet(false, true)) return
        // One controller serves both outbound dials and inbound listeners.
        val controller = object : DialerController {
            // The current service is read at each call. With none registered, the socket stays
            // unprotected and false is returned.
            override fun protectFd(fd: Long): Boolean = vpnService.get()?.protect(fd.toInt()) ?: false
        }
        LibXray.registerDialerController(controller)
        LibXray.registerListenerController(controller)
    }

    /** Only clears when [vpn] is still the registered one. */
    fun releaseProtect(vpn: VpnService) {
        vpnService.compareAndSet(vpn, null)
    }

    /**
     * Starts the engine from a complete core config. Throws if the start reports an
     * error or the engine is not running afterwards.
     */
    fun run(configJson: String) {
        val response = invoke("runXrayFromJson", buildJsonObject { put("configJSON", configJson) })
        decodeError(response)?.let { error("xray start failed: $it") }
        // A successful reply alone is not trusted. The engine state is queried again.
        if (!isRunning()) error("xray start failed: engine not running")
    }

    /** Best-effort stop; errors are ignored, never thrown. */
    fun stop() {
        kotlin.runCatching { invoke("stopXray") }
    }

    /** Engine liveness as reported by getXrayState. */
    fun isRunning(): Boolean =
        data(invoke("getXrayState"))?.get("running")?.jsonPrimitive?.booleanOrNull ?: false

    /** Version string of the linked core, or empty when unavailable. */
    fun version(): String =
        data(invoke("xrayVersion"))?.get("version")?.jsonPrimitive?.contentOrNull.orEmpty()

    /** Requests up to [count] free ports; returns an empty list on failure. */
    fun freePorts(count: Int): List<Int> {
        val data = data(invoke("getFreePorts", buildJsonObject { put("count", count) }))
            ?: return emptyList()
        val ports = data["ports"] as? JsonArray ?: return emptyList()
        // Non-numeric entries are dropped, so the list may be shorter than count.
        return ports.mapNotNull { it.jsonPrimitive.longOrNull?.toInt() }
    }

    /**
     * Converts share links into a core config. Throws IllegalArgumentException
     * on rejection.
     */
    fun convertShareLinksToXrayJson(text: String): JsonObject {
        // A null reply means the call failed or was unparseable.
        val response = invoke("convertShareLinksToXrayJson", buildJsonObject { put("text", text) })
            ?: throw IllegalArgumentException("share links conversion failed: unparseable response")
        decodeError(response)?.let {
            throw IllegalArgumentException("share links conversion failed: $it")
        }
        return when (val data = response["data"]) {
            is JsonObject -> data
            // "data" may arrive as a JSON string whose content is the config object.
            is JsonPrimitive -> json.decodeFromString(JsonObject.serializer(), data.content)
            else -> throw IllegalArgumentException("share links conversion failed: unexpected response")
        }
    }

    /**
     * Measures the delay through [proxy] to [url]. Returns null on failure or when the
     * delay is not above zero and below [PING_FAILURE_THRESHOLD].
     */
    fun ping(configPath: String, url: String, proxy: String, timeoutSec: Int): Long? {
        val data = data(
            invoke(
                "ping",
                buildJsonObject {
                    put("configPath", configPath)
                    put("timeout", timeoutSec)
                    put("url", url)
                    put("proxy", proxy)
                },
            ),
        ) ?: return null
        val delay = data["delay"]?.jsonPrimitive?.longOrNull ?: return null
        // With the 10_000 threshold, a delay of 9999 is returned, while 0 or 10000 gives null.
        return delay.takeIf { it > 0 && it < PING_FAILURE_THRESHOLD }
    }

    private fun invoke(method: String, payload: JsonObject? = null): JsonObject? {
        val request = buildJsonObject {
            put("apiVersion", API_VERSION)
            put("method", method)
            payload?.let { put("payload", it) }
        }
        // Any failure, whether LibXray throws or its reply is not a JSON object, becomes null, so
        // callers treat null as failure rather than catching exceptions.
        return kotlin.runCatching {
            json.decodeFromString(
                JsonObject.serializer(),
                LibXray.invoke(json.encodeToString(JsonObject.serializer(), request)),
            )
        }.getOrNull()
    }

    private fun decodeError(response: JsonObject?): String? {
        response ?: return "unparseable response"
        // Success must be the literal boolean true. A missing, false or non-boolean flag counts as
        // an error, and a blank error text is reported as "unknown error".
        if (response["success"]?.jsonPrimitive?.booleanOrNull == true) return null
        return response["error"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() } ?: "unknown error"
    }

    private fun data(response: JsonObject?): JsonObject? {
        response ?: return null
        if (response["success"]?.jsonPrimitive?.booleanOrNull != true) return null
        // A successful reply whose "data" is not an object still yields null.
        return response["data"] as? JsonObject
    }
}
