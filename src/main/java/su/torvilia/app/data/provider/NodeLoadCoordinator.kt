/*
 * Loads node data for the selected provider once a connection settles. Arming records that
 * provider as pending, and the next connection-finished or VPN-disconnect event consumes it and
 * starts one load. Arming after a reconnect also swallows the first disconnect. Each load takes a
 * per-provider ticket, so only the newest response reaches the store, and only while its provider
 * is still selected.
 */
package su.torvilia.app.data.provider

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.domain.model.NodeLoadsResult
import su.torvilia.app.domain.usecase.GetNodesUseCase

@Singleton
class NodeLoadCoordinator @Inject constructor(
    private val scope: CoroutineScope,
    private val store: ConnectionStore,
    private val sessionManager: SessionManager,
    private val getNodesUseCase: GetNodesUseCase,
) {
    private val tickets = ConcurrentHashMap<String, AtomicInteger>()
    private val pendingProviderId = AtomicReference<String?>(null)
    private val ignoreNextDisconnect = AtomicBoolean(false)

    fun armAfterStart() {
        arm(false)
    }

    fun armAfterReconnect() {
        arm(true)
    }

    fun onConnectionFinished() {
        ignoreNextDisconnect.set(false)
        refreshPending()
    }

    fun onVpnDisconnected() {
        // The flag is cleared and the refresh skipped only for the first disconnect after a
        // reconnect arm.
        if (ignoreNextDisconnect.compareAndSet(true, false)) return
        refreshPending()
    }

    fun abandonPending() {
        ignoreNextDisconnect.set(false)
        pendingProviderId.set(null)
    }

    private fun arm(ignoreDisconnect: Boolean) {
        val pid = store.selectedProvider.value?.providerId?.trim().orEmpty()
        ignoreNextDisconnect.set(ignoreDisconnect)
        pendingProviderId.set(pid)
    }

    private fun refreshPending() {
        // getAndSet consumes the pending id, so a later event without a new arm does nothing.
        val pid = pendingProviderId.getAndSet(null).orEmpty()
        if (pid.isEmpty()) return
        refresh(pid)
    }

    fun refresh(providerId: String) {
        val pid = providerId.trim()
        val provider = store.selectedProvider.value
        // Skips empty ids, guest sessions, imported providers and any id that does not match the
        // current selection.
        if (pid.isEmpty() || sessionManager.isGuest() || provider?.imported == true ||
            provider?.providerId?.trim().orEmpty() != pid
        ) return
        // Example: two refreshes for the same id get tickets 1 and 2, and when the first finishes
        // it sees 2 and is dropped.
        val requestTicket = tickets.getOrPut(pid) { AtomicInteger(0) }.incrementAndGet()
        scope.launch {
            val result = try {
                getNodesUseCase(pid)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Other failures become Unavailable, which leaves the stored loads as they are,
                // while cancellation still propagates.
                NodeLoadsResult.Unavailable
            }
            // Apply only the latest request, and only while that provider is still selected.
            if (tickets[pid]?.get() != requestTicket ||
                store.selectedProvider.value?.providerId?.trim().orEmpty() != pid
            ) return@launch
            when (result) {
                is NodeLoadsResult.Ready -> store.setNodeLoads(pid, result.loads)
                NodeLoadsResult.Unavailable -> Unit
            }
        }
    }
}
