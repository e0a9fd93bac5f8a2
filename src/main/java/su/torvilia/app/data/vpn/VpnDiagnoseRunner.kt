/*
 * Runs an ordered health check of the VPN connection and reports each step to a callback, first as
 * a RUNNING event and then as its result. diagnose registers the caller's coroutine job so that a
 * later diagnose or cancel can stop it. runPipeline then takes one Snapshot and walks the steps
 * xray, tun, route, https, dns and exit_ip through runStep, stopping at the first FAIL. HTTP
 * checks go through a local SOCKS proxy with a fresh OkHttp client per request. The tunnel DNS
 * check sends hand-built queries over sockets bound to the VPN network that ConnectivityManager
 * reports, and failures become short detail codes such as "not_found" or "request".
 */
package su.torvilia.app.data.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.RouteInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Proxy
import java.net.Socket
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlin.io.use
import kotlin.random.Random
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeout
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import su.torvilia.app.domain.model.DiagnoseStatus
import su.torvilia.app.domain.model.DiagnoseStepEvent
import su.torvilia.app.domain.model.DiagnoseStepId
import su.torvilia.app.vpn.XrayCore

@Singleton
class VpnDiagnoseRunner @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    companion object {
        /**
         * The tunnel interface and the VPN network are both recognised by carrying exactly this
         * address, compared by equality in findTunInterface and findVpnNetwork.
         */
        private const val TUN_ADDRESS = "172.19.0.1"
        /**
         * TIMEOUT_MS bounds each coroutine step through withTimeout, while TIMEOUT_SEC gives
         * OkHttp's own connect, read, write and call limits the same eight seconds.
         */
        private const val TIMEOUT_MS = 8_000L
        private const val TIMEOUT_SEC = 8L
        private const val HEALTH_URL = "https://cp.cloudflare.com/generate_204"
        private const val EXIT_URL = "https://www.cloudflare.com/cdn-cgi/trace"
        private const val DNS_ADDR = "8.8.8.8"
        private const val DNS_PORT = 53
        private const val DNS_NAME = "cloudflare.com"

        /**
         * Parsed on every access, and because the value is an IPv4 literal, getByName needs no
         * name lookup.
         */
        private val tunHostIpv4: java.net.InetAddress
            get() = java.net.InetAddress.getByName(TUN_ADDRESS)

        // Builds a single-question A-record query with recursion desired.
        private fun buildDnsQuery(name: String): ByteArray {
            // The twelve-byte header holds the random ID, the flags word, a question count of one,
            // and zero counts for answer, authority and additional records.
            val out = ByteArrayOutputStream()
            val txId = Random.nextInt(0, 0x10000)
            writeShort(out, txId)
            writeShort(out, 0x0100)
            writeShort(out, 0x0001)
            writeShort(out, 0x0000)
            writeShort(out, 0x0000)
            writeShort(out, 0x0000)
            // Each label is written as a length byte followed by its ASCII bytes, so "a.bc"
            // becomes 1 'a' 2 'bc' and then the terminating zero below. A trailing dot is trimmed
            // first so it adds no empty label.
            for (label in name.trimEnd('.').split('.')) {
                val bytes = label.toByteArray(Charsets.US_ASCII)
                out.write(bytes.size)
                out.write(bytes)
            }
            out.write(0)
            // QTYPE 1 and QCLASS 1 ask for an A record in the Internet class.
            writeShort(out, 0x0001)
            writeShort(out, 0x0001)
            return out.toByteArray()
        }

        /**
         * Writes the low 16 bits big-endian, so 0x0100 becomes the bytes 0x01, 0x00.
         */
        private fun writeShort(out: ByteArrayOutputStream, value: Int) {
            out.write((value shr 8) and 0xff)
            out.write(value and 0xff)
        }

        // A valid answer is a non-truncated response with RCODE 0 and at least one answer record.
        private fun dnsHasAnswer(packet: ByteArray, length: Int): Boolean {
            // A packet shorter than a DNS header has no usable flags or counts.
            if (length < 12) return false
            val flags = packet[2].toInt() and 0xff
            // Bit 0x80 of the third byte is the QR flag, so a packet that is a query rather than a
            // response is rejected. Bit 0x02 below is the truncation flag.
            if (flags and 0x80 == 0) return false
            if (flags and 0x02 != 0) return false
            if (packet[3].toInt() and 0x0f != 0) return false
            // Bytes 6 and 7 hold the answer count big-endian. Only the header is inspected, and
            // the answer records themselves are never parsed.
            val answers = ((packet[6].toInt() and 0xff) shl 8) or (packet[7].toInt() and 0xff)
            return answers > 0
        }
    }

    /**
     * lock guards currentJob and generation, which diagnose and cancel may touch from different
     * threads.
     */
    private val lock = Any()
    private var currentJob: Job? = null
    /**
     * Counts diagnose runs so a finishing run can tell whether a newer run has replaced it before
     * it clears currentJob.
     */
    private var generation: Long = 0L

    /**
     * Cancels the job registered by the latest diagnose call, which is that caller's own coroutine
     * rather than a child of it.
     */
    fun cancel() {
        synchronized(lock) {
            currentJob?.cancel()
            currentJob = null
        }
    }

    /**
     * Suspends for the whole pipeline in the caller's coroutine. Calling it again first cancels
     * the previous run, so at most one run stays registered.
     */
    suspend fun diagnose(onStep: (DiagnoseStepEvent) -> Unit) {
        cancel()
        val job = currentCoroutineContext().job
        // Incrementing the counter and registering the job under one lock pairs this run with its
        // number, so run 3 records generation 3.
        val runGeneration = synchronized(lock) {
            generation++
            currentJob = job
            generation
        }
        try {
            runPipeline(onStep)
        } finally {
            synchronized(lock) {
                // The slot is cleared only if no newer run registered itself meanwhile. Without
                // this check, run 3 finishing late would drop run 4's job, and cancel() would then
                // miss it.
                if (generation == runGeneration) {
                    currentJob = null
                }
            }
        }
    }

    private suspend fun runPipeline(onStep: (DiagnoseStepEvent) -> Unit) {
        // Taken once so every step sees the same settings and xray state, even if these change
        // during the run.
        val snapshot = snapshot()

        // runStep returns false on FAIL and the pipeline returns at that point, so later steps are
        // never emitted for that run.
        if (!runStep("xray", onStep) {
                if (snapshot.xrayOK) DiagnoseStatus.OK to "" else DiagnoseStatus.FAIL to "not_running"
            }
        ) return

        if (snapshot.useTUN) {
            if (!runStep(DiagnoseStepId.TUN, onStep) {
                    try {
                        val t = findTunInterface()
                        if (!t.up) DiagnoseStatus.FAIL to "not_up" else DiagnoseStatus.OK to ""
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        DiagnoseStatus.FAIL to "not_found"
                    }
                }
            ) return
            // Looks up the interface again so this step fails on its own if the tunnel went down
            // after the previous step. It then requires an IPv4 default route on the VPN network.
            if (!runStep("route", onStep) {
                    try {
                        val t = findTunInterface()
                        when {
                            !t.up -> DiagnoseStatus.FAIL to "not_up"
                            !routeUsesTun() -> DiagnoseStatus.FAIL to "not_via_tun"
                            else -> DiagnoseStatus.OK to ""
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        DiagnoseStatus.FAIL to "not_found"
                    }
                }
            ) return
        } else {
            // Without TUN, both tunnel steps are still emitted as SKIP so the listener sees every
            // step id, and the pipeline carries on to https.
            emit(onStep, DiagnoseStepId.TUN, DiagnoseStatus.SKIP, "")
            emit(onStep, "route", DiagnoseStatus.SKIP, "")
        }

        if (!runStep("https", onStep) {
                try {
                    diagnoseHttps(snapshot)
                    DiagnoseStatus.OK to ""
                } catch (e: CancellationException) {
                    // A withTimeout expiry is itself a CancellationException, so it is singled out
                    // here and reported as a failed request. Any other cancellation still
                    // propagates.
                    if (e is TimeoutCancellationException) {
                        DiagnoseStatus.FAIL to "request"
                    } else throw e
                } catch (e: Exception) {
                    // Other errors are mapped to a code by their message text; for example, an
                    // IOException carrying "bind" yields "bind".
                    DiagnoseStatus.FAIL to diagnoseHttpsDetail(e)
                }
            }
        ) return

        if (!runStep("dns", onStep) {
                try {
                    diagnoseDns(snapshot)
                    DiagnoseStatus.OK to ""
                } catch (e: CancellationException) {
                    if (e is TimeoutCancellationException) {
                        DiagnoseStatus.FAIL to "dns"
                    } else throw e
                } catch (_: Exception) {
                    DiagnoseStatus.FAIL to "dns"
                }
            }
        ) return

        // The result of the last step is not checked because nothing follows it. On success the
        // detail is the exit IP itself.
        runStep("exit_ip", onStep) {
            try {
                val ip = diagnoseExitIp(snapshot)
                DiagnoseStatus.OK to ip
            } catch (e: CancellationException) {
                if (e is TimeoutCancellationException) DiagnoseStatus.FAIL to "request" else throw e
            } catch (e: Exception) {
                DiagnoseStatus.FAIL to diagnoseExitDetail(e)
            }
        }
    }

    /**
     * Checks for cancellation around both the RUNNING event and the block, so a run cancelled
     * during a slow check emits no result for it. Returns true for OK and SKIP, and false only for
     * FAIL.
     */
    private suspend fun runStep(
        id: String,
        onStep: (DiagnoseStepEvent) -> Unit,
        block: suspend () -> Pair<DiagnoseStatus, String>,
    ): Boolean {
        currentCoroutineContext().ensureActive()
        emit(onStep, id, DiagnoseStatus.RUNNING, "")
        currentCoroutineContext().ensureActive()
        val (status, detail) = block()
        currentCoroutineContext().ensureActive()
        emit(onStep, id, status, detail)
        return status != DiagnoseStatus.FAIL
    }

    private suspend fun emit(
        onStep: (DiagnoseStepEvent) -> Unit,
        id: String,
        status: DiagnoseStatus,
        detail: String,
    ) {
        currentCoroutineContext().ensureActive()
        onStep(DiagnoseStepEvent(id, status, detail))
    }

    private data class Snapshot(
        val useTUN: Boolean,
        val socksPort: Int,
        val xrayOK: Boolean,
    )

    /**
     * Only xrayOK is read at run time; useTUN and socksPort are fixed values.
     */
    private fun snapshot(): Snapshot = Snapshot(
        useTUN = true,
        socksPort = XrayConfigBuilder.SOCKS_PORT,
        xrayOK = XrayCore.isRunning(),
    )

    private suspend fun diagnoseHttps(snap: Snapshot) {
        /**
         * A HEAD request is enough here. Any 2xx code passes, and any other code makes socksHttp
         * throw.
         */
        withTimeout(TIMEOUT_MS) { socksHttp(snap.socksPort, HEALTH_URL, head = true) }
    }

    private suspend fun diagnoseDns(snap: Snapshot) {
        withTimeout(TIMEOUT_MS) {
            if (snap.useTUN) diagnoseTunDns() else diagnoseSocksDns(snap.socksPort)
        }
    }

    /**
     * Reads the trace body through the proxy, extracts its "ip=" line, and throws "not_public"
     * unless the value is a public address.
     */
    private suspend fun diagnoseExitIp(snap: Snapshot): String = withTimeout(TIMEOUT_MS) {
        val body = socksHttp(snap.socksPort, EXIT_URL, head = false)
        val ip = parseCloudflareTraceIp(body)
        if (!isPublicIp(ip)) throw IOException("not_public")
        ip
    }

    /**
     * Builds a throwaway client per call and closes it in finally, so no pooled connection or
     * dispatcher thread outlives the request.
     */
    private suspend fun socksHttp(socksPort: Int, url: String, head: Boolean): String {
        val client = socksHttpClient(socksPort)
        return try {
            val request = Request.Builder().url(url).apply {
                if (head) head() else get()
            }.build()
            executeCall(client, request).use { response ->
                currentCoroutineContext().ensureActive()
                // The body is read before the status check and capped at 4096 characters; for HEAD
                // it is empty.
                val body = response.body?.string().orEmpty().take(4096)
                // Redirects are followed first, so only the final response's code is judged.
                if (response.code !in 200..299) throw IOException("request")
                body
            }
        } finally {
            closeClient(client)
        }
    }

    private fun socksHttpClient(socksPort: Int): OkHttpClient = baseHttpClient()
        .proxy(
            Proxy(
                Proxy.Type.SOCKS,
                InetSocketAddress("127.0.0.1", socksPort),
            ),
        )
        .build()

    /**
     * With no retries and a pool that keeps no idle connections, each check opens a fresh
     * connection and reports the first failure as it is.
     */
    private fun baseHttpClient(): OkHttpClient.Builder = OkHttpClient.Builder()
        .retryOnConnectionFailure(false)
        .followRedirects(true)
        .connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
        .callTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))

    // Cancels the blocking call as soon as the calling coroutine's job is cancelled (or times out).
    @OptIn(InternalCoroutinesApi::class)
    private suspend fun executeCall(client: OkHttpClient, request: Request): Response {
        val call = client.newCall(request)
        // onCancelling = true fires the handler as soon as the job starts cancelling, for example
        // when withTimeout expires. The blocking execute() is then aborted instead of running on
        // to OkHttp's own call timeout.
        coroutineContext.job.invokeOnCompletion(onCancelling = true) { call.cancel() }
        return call.execute()
    }

    /**
     * up is the interface state, or true when only the VPN network was found and no interface.
     */
    private data class TunFound(val address: InetAddress, val up: Boolean)

    // Tries UDP, then TCP, then the system resolver bound to the VPN network.
    private fun diagnoseTunDns() {
        /**
         * The interface must exist and be up, and the VPN network is needed to bind the DNS
         * sockets.
         */
        val found = findTunInterface()
        if (!found.up) throw IOException("not_up")
        val network = findVpnNetwork() ?: throw IOException("not_found")
        val query = buildDnsQuery(DNS_NAME)
        /**
         * runCatching turns socket errors and timeouts into false so the next method is tried; a
         * UDP reply without answers also falls through to TCP. "dns" is thrown only when all three
         * methods fail.
         */
        val udpOk = runCatching { udpDns(network, query) }.getOrDefault(false)
        if (!udpOk) {
            val tcpOk = runCatching { tcpDns(network, query) }.getOrDefault(false)
            if (!tcpOk) {
                val resolved = runCatching {
                    // Resolves through the Network's own resolver. Only IPv4 results count, so an
                    // answer holding only IPv6 addresses still fails.
                    network.getAllByName(DNS_NAME).mapNotNull { it as? Inet4Address }
                }.getOrDefault(emptyList())
                if (resolved.isEmpty()) throw IOException("dns")
            }
        }
    }

    private fun diagnoseSocksDns(socksPort: Int) {
        val proxy = Proxy(
            Proxy.Type.SOCKS,
            InetSocketAddress("127.0.0.1", socksPort),
        )
        // Connecting to an unresolved name leaves resolution to the SOCKS proxy, so a completed
        // connect to port 443 shows the proxy could resolve and reach the name.
        Socket(proxy).use { socket ->
            socket.soTimeout = 8000
            socket.connect(
                InetSocketAddress.createUnresolved(DNS_NAME, 443),
                8000,
            )
        }
    }

    private fun udpDns(network: Network, query: ByteArray): Boolean {
        // The unbound socket is bound to the VPN network before sending, so the query leaves
        // through the tunnel rather than the default network.
        return DatagramSocket(null).use { socket ->
            network.bindSocket(socket)
            socket.soTimeout = 8000
            socket.send(
                DatagramPacket(
                    query,
                    query.size,
                    InetSocketAddress(DNS_ADDR, DNS_PORT),
                ),
            )
            // 512 bytes is the classic UDP DNS size. A longer reply is cut off, which dnsHasAnswer
            // tolerates because it reads only the header.
            val response = ByteArray(512)
            val packet = DatagramPacket(response, response.size)
            socket.receive(packet)
            dnsHasAnswer(packet.data, packet.length)
        }
    }

    // DNS over TCP: messages are prefixed with a two-byte big-endian length.
    private fun tcpDns(network: Network, query: ByteArray): Boolean {
        // Sockets from the VPN network's factory are already bound to that network.
        return network.socketFactory.createSocket().use { socket ->
            socket.soTimeout = 8000
            socket.connect(InetSocketAddress(DNS_ADDR, DNS_PORT), 8000)
            // The length goes out big-endian, so a 40-byte query gets the prefix 0x00, 0x28.
            val length = byteArrayOf(
                ((query.size shr 8) and 0xff).toByte(),
                (query.size and 0xff).toByte(),
            )
            socket.getOutputStream().write(length)
            socket.getOutputStream().write(query)
            socket.getOutputStream().flush()
            val input = socket.getInputStream()
            val prefix = readExact(input, 2)
            val responseLength = ((prefix[0].toInt() and 0xff) shl 8) or (prefix[1].toInt() and 0xff)
            // A zero length announces an empty message, which cannot hold a header.
            if (responseLength <= 0) return false
            // A reply longer than 4096 bytes is read only in part; the header check needs just the
            // first twelve bytes.
            val response = readExact(input, responseLength.coerceAtMost(4096))
            dnsHasAnswer(response, response.size)
        }
    }

    /**
     * read may return fewer bytes than asked for, so this loops until count bytes have arrived.
     * End of stream throws, and a stalled stream ends at the socket's read timeout.
     */
    private fun readExact(input: InputStream, count: Int): ByteArray {
        val data = ByteArray(count)
        var offset = 0
        while (offset < count) {
            val read = input.read(data, offset, count - offset)
            if (read < 0) throw IOException("dns")
            offset += read
        }
        return data
    }

    private fun findTunInterface(): TunFound {
        val tunAddr = tunHostIpv4
        // Matches by address rather than by name and takes the first interface that holds the
        // tunnel address. Interfaces whose address list cannot be read are skipped.
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: throw IOException("not_found")
        for (nif in interfaces) {
            val addresses = runCatching {
                Collections.list(nif.inetAddresses)
            }.getOrDefault(emptyList())
            for (addr in addresses) {
                if (addr == tunAddr) {
                    return TunFound(addr, nif.isUp)
                }
            }
        }
        // If no interface holds the address, a VPN network carrying it still counts as a tunnel
        // that is found and up. "not_found" is thrown only when neither exists.
        if (findVpnNetwork() == null) {
            throw IOException("not_found")
        }
        return TunFound(tunAddr, true)
    }

    private fun findVpnNetwork(): Network? {
        val cm = connectivityManager()
        val tunAddr = tunHostIpv4
        // Picks the first network that has VPN transport and lists the tunnel address among its
        // link addresses. Networks with missing capabilities or link properties are skipped.
        return cm.allNetworks.firstOrNull { net ->
            val caps = cm.getNetworkCapabilities(net) ?: return@firstOrNull false
            if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return@firstOrNull false
            val lp = cm.getLinkProperties(net) ?: return@firstOrNull false
            lp.linkAddresses.any { it.address == tunAddr }
        }
    }

    private fun routeUsesTun(): Boolean {
        val net = findVpnNetwork() ?: return false
        val lp = connectivityManager().getLinkProperties(net) ?: return false
        val routes = lp.routes
        if (routes.isEmpty()) return false
        return routes.any { route ->
            isDefaultIpv4Route(route)
        }
    }

    private fun isDefaultIpv4Route(route: RouteInfo): Boolean {
        val dest = route.destination ?: return false
        if (dest.prefixLength != 0) return false
        val address = dest.address ?: return false
        return address is Inet4Address && address.isAnyLocalAddress
    }

    private fun connectivityManager(): ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * The checks run in order, so a message containing both "not_up" and "not_found" yields
     * "not_up". Anything unmatched, including a null message, becomes "request".
     */
    private fun diagnoseHttpsDetail(error: Throwable): String {
        val message = error.message.orEmpty()
        return when {
            message.contains("not_up") -> "not_up"
            message.contains("not_found") -> "not_found"
            message.contains("bind") -> "bind"
            else -> "request"
        }
    }

    /**
     * Checks for "not_public", which diagnoseExitIp can throw, before falling back to the HTTPS
     * codes.
     */
    private fun diagnoseExitDetail(error: Throwable): String {
        val message = error.message.orEmpty()
        return when {
            message.contains("not_public") -> "not_public"
            else -> diagnoseHttpsDetail(error)
        }
    }

    private fun parseCloudflareTraceIp(body: String): String = body
        .split('\n')
        .asSequence()
        .map { it.trim() }
        .firstOrNull { it.startsWith("ip=") }
        ?.removePrefix("ip=")
        ?.trim()
        .orEmpty()

    private fun isPublicIp(raw: String): Boolean {
        if (raw.isBlank()) return false
        // A string that is not an address literal goes through a name lookup instead, and any
        // failure returns false.
        val addr = runCatching { InetAddress.getByName(raw.trim()) }.getOrNull() ?: return false
        if (
            addr.isLoopbackAddress ||
            addr.isAnyLocalAddress ||
            addr.isLinkLocalAddress ||
            addr.isMulticastAddress ||
            addr.isSiteLocalAddress
        ) {
            return false
        }
        // Rejects IPv6 unique local addresses (fc00::/7).
        if (addr is Inet6Address) {
            val b = addr.address.firstOrNull() ?: return false
            // Masking off the lowest bit matches both 0xfc and 0xfd. For fd00::1 the first byte is
            // 0xfd, and 0xfd and 0xfe gives 0xfc.
            if (b.toInt() and 0xfe == 0xfc) return false
        }
        return true
    }

    /**
     * Each cleanup call is wrapped on its own so a failure in one still lets the other run, and
     * neither can replace the request's result with its own exception.
     */
    private fun closeClient(client: OkHttpClient) {
        runCatching { client.connectionPool.evictAll() }
        runCatching { client.dispatcher.executorService.shutdown() }
    }
}
