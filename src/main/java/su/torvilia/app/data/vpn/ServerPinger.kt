/*
 * Measures round-trip latency to a server in milliseconds by ICMP ping, TCP connect or an HTTP
 * request made through a proxy, and returns null whenever a measurement fails. ping picks the
 * method from the PingType and runs it on the IO dispatcher, so each blocking helper may call the
 * network, processes and files directly. For HTTP, a server that is the live CONNECTED selection
 * is probed through the running local HTTP inbound. Any other server gets a one-off config on a
 * free port that XrayCore.ping uses.
 */
package su.torvilia.app.data.vpn

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.VpnState
import su.torvilia.app.domain.model.VpnStatus
import su.torvilia.app.vpn.GeoAssets
import su.torvilia.app.vpn.XrayCore

@Singleton
class ServerPinger @Inject constructor(
    @ApplicationContext private val context: Context,
    private val controller: VpnController,
    private val httpClient: OkHttpClient,
) {
    /**
     * Every branch yields null rather than throwing, so callers can treat null as "unreachable or
     * unmeasurable".
     */
    suspend fun ping(server: ServerProfile, type: PingType): Long? = withContext(Dispatchers.IO) {
        when (type) {
            PingType.ICMP -> icmp(server.address)
            PingType.TCP -> tcp(server.address, server.port)
            PingType.HTTP -> http(server)
        }
    }

    private fun icmp(address: String): Long? {
        if (address.isBlank()) return null
        return runCatching {
            // Runs the system ping binary once with a timeout in seconds; stderr is merged so the
            // output can be parsed from a single stream.
            val process = ProcessBuilder(
                "/system/bin/ping",
                "-c", "1",
                "-W", ICMP_TIMEOUT_SEC.toString(),
                address,
            ).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            // Output is read to the end before waitFor, so a full pipe cannot stall the process.
            process.waitFor()
            parseIcmpTime(output)
        }.getOrNull()
    }

    private fun parseIcmpTime(output: String): Long? {
        val match = ICMP_TIME_REGEX.find(output) ?: return null
        // "time=12.7 ms" yields 12 and "time<1 ms" yields 1, because the captured number is
        // truncated by toLong rather than rounded.
        return match.groupValues.getOrNull(1)?.toDoubleOrNull()?.toLong()
    }

    private fun tcp(address: String, port: Int): Long? {
        if (address.isBlank() || port <= 0) return null
        return runCatching {
            val start = System.currentTimeMillis()
            // The InetSocketAddress is built after start is taken and resolves the hostname, so
            // DNS lookup time is included in the result.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(address, port), TCP_TIMEOUT_MS)
            }
            System.currentTimeMillis() - start
        }.getOrNull()
    }

    private fun http(server: ServerProfile): Long? {
        if (server.raw == null) return null

        // While this server is the active connection, route the request
        // through the live local proxy inbound instead of a separate ping engine.
        if (isActiveConnection(server)) {
            return httpViaLiveProxy()
        }

        return runCatching {
            GeoAssets.ensure(context, context.filesDir)
            // runCatching is inline, so this return exits http itself with null when no free port
            // is found.
            val port = XrayCore.freePorts(1).firstOrNull() ?: return null
            val config = XrayConfigBuilder.buildForPing(server, port, context.filesDir.absolutePath)
            // The file name is keyed by server index so pings of different servers do not
            // overwrite each other's config.
            val configFile = File(context.filesDir, "ping-${server.index}.json")
            configFile.writeText(config)
            try {
                XrayCore.ping(
                    configPath = configFile.absolutePath,
                    url = CHECK_URL,
                    proxy = "socks5://127.0.0.1:$port",
                    timeoutSec = HTTP_TIMEOUT_SEC,
                )
            } finally {
                // The temporary config is removed whether the ping succeeds or throws.
                configFile.delete()
            }
        }.getOrNull()
    }

    private fun isActiveConnection(server: ServerProfile): Boolean {
        val status = controller.status.value
        if (status.state != VpnState.CONNECTED) return false
        // Matches the "address:port" string that VpnController.onConnecting stores, so both places
        // must keep the same format.
        if (status.selectedAddress != "${server.address}:${server.port}") return false
        return XrayCore.isRunning()
    }

    private fun httpViaLiveProxy(): Long? {
        // Probe through the live HTTP inbound on loopback (127.0.0.1:10809).
        return runCatching {
            // newBuilder derives a client from the injected one, so the proxy and the timeouts
            // apply only to this probe.
            val proxyClient = httpClient.newBuilder()
                .proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", XrayConfigBuilder.HTTP_PORT)))
                .connectTimeout(HTTP_TIMEOUT_SEC.toLong(), TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT_SEC.toLong(), TimeUnit.SECONDS)
                .callTimeout(HTTP_TIMEOUT_SEC.toLong(), TimeUnit.SECONDS)
                .build()
            val request = Request.Builder().url(CHECK_URL).build()
            // Timing starts after the client is built and covers connect, the TLS handshake and
            // the response.
            val start = System.currentTimeMillis()
            proxyClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) System.currentTimeMillis() - start else null
            }
        }.getOrNull()
    }

    private companion object {
        const val TCP_TIMEOUT_MS = 5000
        const val HTTP_TIMEOUT_SEC = 5
        const val ICMP_TIMEOUT_SEC = 5
        const val CHECK_URL = "https://cp.cloudflare.com/generate_204"
        /**
         * TCP_TIMEOUT_MS is in milliseconds while the other two timeouts are in seconds, matching
         * what each caller expects.
         */
        val ICMP_TIME_REGEX = Regex("time[=<]([0-9.]+)")
    }
}
