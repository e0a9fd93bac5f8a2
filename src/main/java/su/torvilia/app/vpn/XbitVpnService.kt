/*
 * Runs a foreground VPN in which each start, stop or reconnect intent becomes a command on an
 * unbounded channel. A single worker coroutine takes the commands in order, cancelling and
 * awaiting the previous command's job before launching the next. A connect resolves the selected
 * profile and routing rules, starts the xray core with a generated config, builds the tun
 * interface and passes its descriptor to HevTunnel, while tailing both log files into the logger.
 * teardown undoes that setup under a lock, from the worker or from onDestroy, and the controller
 * is told each connecting, connected, error or disconnected transition.
 */
package su.torvilia.app.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor

import dagger.hilt.android.AndroidEntryPoint

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader

import javax.inject.Inject

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import su.torvilia.app.MainActivity
import su.torvilia.app.core.AppLogger
import su.torvilia.app.core.detectRawLevel
import su.torvilia.app.data.connection.ConnectionBootstrap
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.settings.AppRoutingStore
import su.torvilia.app.data.settings.RoutingStore
import su.torvilia.app.data.settings.SettingsStore
import su.torvilia.app.data.vpn.VpnController
import su.torvilia.app.data.vpn.XrayConfigBuilder
import su.torvilia.app.domain.model.RoutingOptions
import su.torvilia.app.domain.model.VpnState

/**
 * Foreground VPN service.
 *
 * Owned side effects (xray core, tun, log tails, notification) all run through
 * a single worker coroutine fed by a Channel, so a stop()/start() in quick
 * succession cannot interleave.
 */
@AndroidEntryPoint(VpnService::class)
class XbitVpnService : Hilt_XbitVpnService() {

    /**
     * Each command reaches the worker paired with the start id of the intent that produced it, or
     * -1 for a revocation.
     */
    enum class VpnCommand { START, STOP, RECONNECT }

    @Inject lateinit var controller: VpnController
    @Inject lateinit var logger: AppLogger
    @Inject lateinit var routingStore: RoutingStore
    @Inject lateinit var appRoutingStore: AppRoutingStore
    @Inject lateinit var settingsStore: SettingsStore
    @Inject lateinit var connectionStore: ConnectionStore
    @Inject lateinit var connectionBootstrap: ConnectionBootstrap

    /**
     * The SupervisorJob lets one failing log tail or command job end without cancelling the
     * worker; the whole scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * UNLIMITED capacity means trySend from onStartCommand and onRevoke is not refused for lack of
     * room, and commands are consumed in arrival order.
     */
    private val commands = Channel<Pair<VpnCommand, Int>>(Channel.UNLIMITED)

    /**
     * Assigned by establishTun and cleared by teardown; it owns the descriptor whose fd number
     * HevTunnel was given.
     */
    private var tunPfd: ParcelFileDescriptor? = null
    /**
     * Written by command jobs on IO threads; handleConnect reads it to skip a second connect while
     * the tunnel is up.
     */
    @Volatile
    private var connected = false
    /**
     * Guards logTailJobs, which startLogTail adds to and teardown drains.
     */
    private val logTailLock = Any()
    private val logTailJobs = mutableListOf<Job>()
    // Serializes teardown across handleDisconnect, handleConnect and onDestroy.
    private val teardownLock = Any()

    override fun onCreate() {
        super.onCreate()
        startWorker()
    }

    /**
     * Every recognised action, STOP included, puts the notification up before queuing work; START
     * and RECONNECT also set isRunning at once, before the worker has connected.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                isRunning = true
                startForegroundNotification()
                commands.trySend(VpnCommand.START to startId)
            }
            ACTION_STOP -> {
                startForegroundNotification()
                commands.trySend(VpnCommand.STOP to startId)
            }
            ACTION_RECONNECT -> {
                isRunning = true
                startForegroundNotification()
                commands.trySend(VpnCommand.RECONNECT to startId)
            }
            else -> {
                // Null or unknown intent — explicitly stop instead of resuming.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service with a null intent, which
        // the else branch would only stop again.
        return START_NOT_STICKY
    }

    /**
     * teardown runs here on the calling thread rather than through the worker, which is why
     * teardownLock exists; scope.cancel afterwards ends the worker, any running command and the
     * log tails.
     */
    override fun onDestroy() {
        isRunning = false
        teardown()
        // Undoes the registerProtect made during connect.
        XrayCore.releaseProtect(this)
        scope.cancel()
        // The check avoids reporting a second disconnect when a stop already did.
        if (controller.status.value.state != VpnState.DISCONNECTED) {
            controller.onDisconnected()
        }
        controller.abandonNodeRefresh()
        super.onDestroy()
    }

    override fun onRevoke() {
        // A revocation goes through the worker like any other stop, so it cannot interleave with a
        // running connect. It has no start id, so its stop ends the service whatever came after.
        commands.trySend(VpnCommand.STOP to -1)
        super.onRevoke()
    }

    // ── Worker ──────────────────────────────────────────────────────────────

    private fun startWorker() {
        scope.launch {
            var inFlight: Job? = null
            for ((cmd, startId) in commands) {
                // Cancelling and joining the previous job first lets a STOP interrupt a slow
                // connect, whose cancellation path tears down the partial setup before the STOP
                // runs.
                inFlight?.let { job ->
                    runCatching { job.cancelAndJoin() }
                }
                // The job is a child of the worker coroutine, so cancelling the scope also cancels
                // it.
                inFlight = launch {
                    when (cmd) {
                        VpnCommand.START -> handleConnect()
                        VpnCommand.STOP -> handleDisconnect(startId)
                        VpnCommand.RECONNECT -> handleReconnect()
                    }
                }
            }
        }
    }

    /**
     * Example: START then STOP queued quickly; the worker cancels the START job, and if connect()
     * suspends afterwards the catch below tears down, while if it returns without noticing, the
     * isActive check does; either way connected stays false.
     */
    private suspend fun handleConnect() {
        if (connected) return
        try {
            connect()
            // Cancelled while connect() was running: undo the partial setup
            // instead of reporting a connection.
            if (!coroutineContext.isActive) {
                teardown()
                connected = false
                return
            }
            connected = true
            // The connect time is passed in whole seconds since the epoch.
            controller.onConnected(System.currentTimeMillis() / 1000)
        } catch (e: kotlinx.coroutines.CancellationException) {
            teardown()
            connected = false
            throw e
        } catch (e: Exception) {
            logger.error("vpn", "start_failed", e.message.orEmpty())
            controller.onError(e.message ?: "start failed")
            teardown()
            connected = false
            isRunning = false
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * Example: intents START(1), STOP(2), START(3) arrive; stopSelfResult(2) returns false because
     * 3 is the newest id, so the notification stays and START(3) connects next.
     */
    private fun handleDisconnect(startId: Int) {
        teardown()
        connected = false
        controller.onDisconnected()
        // The service stops only when no start came after this stop's, so a START queued behind it
        // still runs in the foreground.
        if (stopSelfResult(startId)) {
            isRunning = false
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    /**
     * Checking the controller state as well as connected also covers a tunnel that is connecting
     * or in error while connected is still false, so the controller is reset before handleConnect
     * reports connecting again.
     */
    private suspend fun handleReconnect() {
        // Only tear down the tunnel if it was actually up; otherwise just connect.
        if (connected || controller.status.value.state != VpnState.DISCONNECTED) {
            teardown()
            connected = false
            controller.onDisconnected()
        }
        handleConnect()
    }

    // ── Core lifecycle ──────────────────────────────────────────────────────

    @Throws(FileNotFoundException::class)
    private suspend fun connect() {
        // Make sure a selection is available, resolving it from the cache if needed.
        if (!connectionBootstrap.ensureReadyFromCache()) {
            throw IllegalStateException("no server selected")
        }
        val settings = settingsStore.get()
        // A negative selectedIndex means no server is chosen.
        if (settings.selectedIndex < 0) throw IllegalStateException("no server selected")
        // The profile is matched by its own index field, not by list position.
        val profile = connectionStore.servers().firstOrNull { it.index == settings.selectedIndex }
            ?: throw IllegalStateException("no profile at index ${settings.selectedIndex}")
        // With no provider selected the id is an empty string.
        val providerId = connectionStore.selectedProvider.value?.providerId.orEmpty()
        controller.onConnecting(providerId, profile)

        // custom_direct adds direct rules, custom_proxy adds proxy rules; every mode, including
        // unrecognised ones, carries the block rules.
        val routing = when (settings.routingMode) {
            "custom_direct" -> RoutingOptions(
                mode = settings.routingMode,
                directRules = routingStore.getDirect(),
                blockRules = routingStore.getBlock(),
            )
            "custom_proxy" -> RoutingOptions(
                mode = settings.routingMode,
                proxyRules = routingStore.getProxy(),
                blockRules = routingStore.getBlock(),
            )
            else -> RoutingOptions(
                mode = settings.routingMode,
                blockRules = routingStore.getBlock(),
            )
        }

        // The log is truncated and its tail started before the core runs, so the tail reads this
        // session's output from the start.
        val xrayLogPath = File(filesDir, XRAY_LOG_NAME).apply { writeText("") }
        startLogTail(xrayLogPath, "xray")

        val xrayConfig = XrayConfigBuilder.build(
            profile, routing,
            logPath = xrayLogPath.absolutePath,
            preferredIp = settings.preferredIp,
            assetDir = filesDir.absolutePath,
        )
        // Order matters: geo assets are placed in filesDir, which the config names as assetDir,
        // and protect is registered before the core runs; the tun is built only after the core has
        // started.
        GeoAssets.ensure(applicationContext, filesDir)
        XrayCore.registerProtect(this)
        XrayCore.run(xrayConfig)
        // appRoutingStore.get takes the mode, so the package list can differ per app routing mode.
        startTunnel(establishTun(settings.appRoutingMode, appRoutingStore.get(settings.appRoutingMode), settings.preferredIp))
    }

    /**
     * Log tails are cancelled first, then the tunnel, the core and the tun descriptor are stopped
     * in that order; each step has its own runCatching so one failure does not skip the rest, and
     * tunPfd is cleared even if close fails.
     */
    private fun teardown() {
        // Locks are always taken teardownLock then logTailLock; startLogTail takes only
        // logTailLock, so the two cannot be acquired in opposite orders.
        synchronized(teardownLock) {
            synchronized(logTailLock) {
                logTailJobs.forEach { it.cancel() }
                logTailJobs.clear()
            }
            runCatching { HevTunnel.stop() }
                .onFailure { logger.error("vpn", "hev_stop_failed", it.message.orEmpty()) }
            runCatching { XrayCore.stop() }
                .onFailure { logger.error("vpn", "xray_stop_failed", it.message.orEmpty()) }
            runCatching { tunPfd?.close() }
                .onFailure { logger.error("vpn", "tun_close_failed", it.message.orEmpty()) }
            tunPfd = null
        }
    }

    private fun establishTun(
        appRoutingMode: String,
        appPackages: List<String>,
        preferredIp: String,
    ): Int {
        val builder = Builder()
            .setMtu(TUN_MTU)
            .setSession("xbit")
            .addAddress(TUN_ADDRESS, TUN_PREFIX)
            .addRoute("0.0.0.0", 0)
            .addDnsServer(DNS_SERVER)
        // Only install an IPv6 address+route when the user actually picked IPv6.
        if (preferredIp == "ipv6") {
            builder.addAddress(TUN_ADDRESS_V6, TUN_PREFIX_V6)
            builder.addRoute("::", 0)
        }
        applyAppRouting(builder, appRoutingMode, appPackages)
        // establish() returns null when the app is not prepared for VPN; the descriptor is stored
        // before its fd is returned so teardown can close it.
        return builder.establish()?.also { tunPfd = it }?.fd
            ?: throw IllegalStateException("failed to establish VPN")
    }

    /**
     * The app's own package is dropped from the list first. Example: mode only with list [a]
     * allows just a; only with an empty list falls through to excluding just this app; bypass with
     * [a] excludes this app and a.
     */
    private fun applyAppRouting(builder: VpnService.Builder, appRoutingMode: String, appPackages: List<String>) {
        val pkg = applicationContext.packageName
        val cleanApps = appPackages.filter { it.isNotBlank() && it != pkg }
        if (appRoutingMode == "only" && cleanApps.isNotEmpty()) {
            for (p in cleanApps) {
                // VpnService.Builder rejects mixing allowed and disallowed apps, hence the early
                // return; runCatching skips packages that are not installed.
                runCatching { builder.addAllowedApplication(p) }
            }
            return
        }
        runCatching { builder.addDisallowedApplication(pkg) }
        if (appRoutingMode == "bypass") {
            for (p in cleanApps) runCatching { builder.addDisallowedApplication(p) }
        }
    }

    private fun startTunnel(fd: Int) {
        val tunLogPath = File(filesDir, TUN_LOG_NAME).apply { writeText("") }
        startLogTail(tunLogPath, "tun")
        val configFile = File(filesDir, HEV_CONFIG_NAME).apply {
            writeText(HevTunnel.buildConfig("127.0.0.1", XrayConfigBuilder.SOCKS_PORT, TUN_MTU, tunLogPath.absolutePath))
        }
        HevTunnel.start(configFile.absolutePath, fd)
    }

    /**
     * Follows the file like tail -f: at end of file readLine returns null, so the loop waits
     * LOG_POLL_MS and tries again to pick up appended lines; blank lines are skipped and each
     * line's level is detected from its text.
     */
    private fun startLogTail(file: File, category: String) {
        val job = scope.launch {
            runCatching {
                BufferedReader(InputStreamReader(file.inputStream(), Charsets.UTF_8), 8 * 1024).use { reader ->
                    while (isActive) {
                        val line = reader.readLine()
                        if (line == null) {
                            delay(LOG_POLL_MS)
                            continue
                        }
                        val trimmed = line.trim()
                        if (trimmed.isEmpty()) continue
                        logger.appendRaw(category, detectRawLevel(trimmed), trimmed)
                    }
                }
            }
        }
        // The job is recorded after launch so teardown can cancel it.
        synchronized(logTailLock) { logTailJobs.add(job) }
    }

    private fun startForegroundNotification() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW)
        )
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        val pi = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("xbit")
            .setContentText("VPN")
            .setSmallIcon(applicationInfo.icon)
            .setContentIntent(pi)
            .setOngoing(true)
            .build()
        // On API 34+ pass an explicit foreground service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        const val ACTION_START = "su.torvilia.app.vpn.START"
        const val ACTION_STOP = "su.torvilia.app.vpn.STOP"
        const val ACTION_RECONNECT = "su.torvilia.app.vpn.RECONNECT"
        private const val CHANNEL_ID = "xbit-vpn"
        private const val NOTIFICATION_ID = 1
        private const val DNS_SERVER = "1.1.1.1"
        private const val TUN_ADDRESS = "172.19.0.1"
        private const val TUN_PREFIX = 30
        /**
         * The same MTU is set on the tun builder and in the HevTunnel config.
         */
        private const val TUN_MTU = 8500
        // IPv6 unique local address (RFC 4193).
        private const val TUN_ADDRESS_V6 = "fd00::1"
        private const val TUN_PREFIX_V6 = 64
        private const val HEV_CONFIG_NAME = "hev-socks5-tunnel.yaml"
        private const val XRAY_LOG_NAME = "xray.log"
        private const val TUN_LOG_NAME = "hev.log"
        private const val LOG_POLL_MS = 400L

        // Process-wide flag that can be read synchronously without observing
        // the controller's state.
        @Volatile
        var isRunning: Boolean = false
            /**
             * Only this service writes the flag: set on START or RECONNECT intake, cleared on
             * connect failure, on a final stop and in onDestroy.
             */
            private set
    }
}
