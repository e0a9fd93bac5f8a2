/*
 * Keeps the app-wide VPN status as a StateFlow and turns UI requests into START, STOP and
 * RECONNECT intents for XbitVpnService. The onConnecting, onConnected, onDisconnected and onError
 * callbacks are the only writers of that status. Each of them asks the quick-settings tile to
 * refresh. The last three also hold a short interaction lock and tell NodeLoadCoordinator that a
 * connection attempt has ended. start and reconnect can first arm a node refresh so the
 * coordinator acts once the attempt completes.
 */
package su.torvilia.app.data.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.service.quicksettings.TileService
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import su.torvilia.app.core.AppLogger
import su.torvilia.app.data.provider.NodeLoadCoordinator
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.VpnState
import su.torvilia.app.domain.model.VpnStatus
import su.torvilia.app.i18n.LocaleService
import su.torvilia.app.vpn.XbitVpnService
import su.torvilia.app.vpn.XbitVpnTileService

/** Coordinates VPN state across the app and the system VPN consent flow. */
@Singleton
class VpnController @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val scope: CoroutineScope,
    private val logger: AppLogger,
    private val locale: LocaleService,
    private val nodeLoads: NodeLoadCoordinator,
) {
    /**
     * Status values are always replaced, never mutated, so collectors see every transition as a
     * new value.
     */
    private val _status = MutableStateFlow(VpnStatus())
    val status: StateFlow<VpnStatus> = _status.asStateFlow()

    /** Button lock cleared ~1s after connect, disconnect, or error. */
    private val _interactionLocked = MutableStateFlow(false)
    val interactionLocked: StateFlow<Boolean> = _interactionLocked.asStateFlow()

    /**
     * Kept so that a new lock cancels the pending unlock and restarts the full delay.
     */
    private var interactionLockJob: Job? = null

    /**
     * Returns the system consent intent if the user still has to approve the VPN, or null if the
     * app is already prepared.
     */
    fun prepare(context: Context) = VpnService.prepare(context)

    fun start(context: Context, refreshNodesAfter: Boolean = false) {
        if (refreshNodesAfter) {
            // Armed before the intent is sent, so the coordinator is ready before the service can
            // report a result.
            nodeLoads.armAfterStart()
        }
        val intent = Intent(context, XbitVpnService::class.java).apply {
            action = "su.torvilia.app.vpn.START"
        }
        // startForegroundService is used because Android expects the started service to promote
        // itself to the foreground.
        ContextCompat.startForegroundService(context, intent)
    }

    fun stop(context: Context) {
        // Service already gone: only reconcile the local state.
        if (!XbitVpnService.isRunning) {
            // The check skips a repeated disconnect callback, along with its lock, tile refresh
            // and coordinator notice, when the state is already DISCONNECTED.
            if (status.value.state != VpnState.DISCONNECTED) {
                onDisconnected()
            }
            return
        }
        val intent = Intent(context, XbitVpnService::class.java).apply {
            action = "su.torvilia.app.vpn.STOP"
        }
        ContextCompat.startForegroundService(context, intent)
    }

    fun stop() = stop(appContext)

    fun reconnect(refreshNodesAfter: Boolean = false) {
        if (refreshNodesAfter) {
            nodeLoads.armAfterReconnect()
        }
        logger.info("vpn", "reconnecting")
        val intent = Intent(appContext, XbitVpnService::class.java).apply {
            action = "su.torvilia.app.vpn.RECONNECT"
        }
        ContextCompat.startForegroundService(appContext, intent)
    }

    /**
     * A fresh VpnStatus is built, so any earlier lastError and startedAt are dropped. No
     * interaction lock is taken, because a connect attempt has not yet finished.
     */
    fun onConnecting(providerId: String, profile: ServerProfile) {
        logger.info("vpn", "connecting", "provider_id=$providerId name=${profile.name}")
        _status.value = VpnStatus(
            state = VpnState.CONNECTING,
            providerId = providerId,
            selectedIndex = profile.index,
            selectedName = profile.name,
            selectedAddress = "${profile.address}:${profile.port}",
        )
        requestTileUpdate()
    }

    fun onConnected(startedAt: Long) {
        logger.info("vpn", "connected")
        // copy keeps the provider and selection that onConnecting set, and clears any stale error.
        _status.value = _status.value.copy(
            state = VpnState.CONNECTED,
            startedAt = startedAt,
            lastError = "",
        )
        lockInteraction()
        requestTileUpdate()
        nodeLoads.onConnectionFinished()
    }

    fun onDisconnected() {
        logger.info("vpn", "disconnected")
        // Every field goes back to its default except lastError, so a failure reported by onError
        // stays visible until clearError is called.
        _status.value = VpnStatus(lastError = _status.value.lastError)
        lockInteraction()
        requestTileUpdate()
        nodeLoads.onVpnDisconnected()
    }

    fun onError(message: String) {
        logger.error("vpn", "error", message)
        // The raw message goes only to the log; the UI gets a localized generic text. The
        // selection fields are kept.
        _status.value = _status.value.copy(
            state = VpnState.DISCONNECTED,
            lastError = locale.t("connection.connect_failed"),
        )
        lockInteraction()
        requestTileUpdate()
        nodeLoads.onConnectionFinished()
    }

    fun abandonNodeRefresh() {
        nodeLoads.abandonPending()
    }

    /**
     * If connect locks at t=0 and disconnect comes at t=0.5s, the first job is cancelled and the
     * unlock happens at t=1.5s.
     */
    private fun lockInteraction() {
        _interactionLocked.value = true
        interactionLockJob?.cancel()
        interactionLockJob = scope.launch {
            delay(INTERACTION_LOCK_MS)
            _interactionLocked.value = false
        }
    }

    fun syncTile() {
        requestTileUpdate()
    }

    private fun requestTileUpdate() {
        // Asks the system to bind the tile service so it can redraw from the current status.
        TileService.requestListeningState(
            appContext,
            ComponentName(appContext, XbitVpnTileService::class.java),
        )
    }

    fun clearError() {
        // Status is only copied when there is an error to clear; otherwise it is left as is.
        if (_status.value.lastError.isNotEmpty()) {
            _status.value = _status.value.copy(lastError = "")
        }
    }

    companion object {
        private const val INTERACTION_LOCK_MS = 1000L
    }
}
