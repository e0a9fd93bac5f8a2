package su.torvilia.app.data.provider

import javax.inject.Inject

import su.torvilia.app.core.SyncStatus
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.vpn.VpnController
import su.torvilia.app.domain.model.ApiResult
import su.torvilia.app.domain.model.VpnState
import su.torvilia.app.domain.usecase.DeleteSubscriptionUseCase
import su.torvilia.app.domain.usecase.GetImportedProvidersUseCase
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase
import su.torvilia.app.i18n.LocaleService

class SubscriptionCoordinator @Inject constructor(
    private val store: ConnectionStore,
    private val syncStatus: SyncStatus,
    private val locale: LocaleService,
    private val selection: ProviderSelection,
    private val vpnController: VpnController,
    private val cache: CacheService,
    private val getImportedProvidersUseCase: GetImportedProvidersUseCase,
    private val getSubscriptionsUseCase: GetSubscriptionsUseCase,
    private val deleteSubscriptionUseCase: DeleteSubscriptionUseCase,
    private val nodeLoads: NodeLoadCoordinator,
) {
    suspend fun refreshCurrentProviderSubscriptions(forceRefresh: Boolean, syncKey: String) {
        store.mutate {
            refreshCurrentProviderSubscriptionsLocked(forceRefresh = forceRefresh, syncKey = syncKey)
        }
    }

    internal suspend fun applyLocalSubscriptionsLocked(providerId: String): Boolean {
        val id = providerId.trim()
        // Returns false without calling the use case when there is no imported or cached data.
        if (id.isEmpty() || !hasLocalSubscriptions(id)) return false

        // Passing false asks for stored data, not a forced refresh.
        val result = getSubscriptionsUseCase(id, false)
        if (!result.success) return false

        store.setSubscriptions(result.subscriptions)
        return true
    }

    /**
     * Expects the caller to already be inside store.mutate, as refreshCurrentProviderSubscriptions
     * arranges.
     */
    internal suspend fun refreshCurrentProviderSubscriptionsLocked(forceRefresh: Boolean, syncKey: String) {
        val id = store.selectedProvider.value?.providerId?.trim().orEmpty()
        // With no selected provider, clear its data and skip loading and sync tracking.
        if (id.isEmpty()) { selection.clearSelectedProviderData(); return }
        store.setLoading(true); store.clearError()
        val sync = syncStatus.start(syncKey)
        // The finally block ends the sync and resets loading even when the use case throws.
        try {
            if (forceRefresh) nodeLoads.refresh(id)
            getSubscriptionsUseCase(id, forceRefresh).also {
                // Keep the old list on failure, but still reconcile the selected index and report
                // the error.
                if (it.success) store.setSubscriptions(it.subscriptions)
                selection.reconcileSelectedIndex(); store.setErrorIfFailed(it, locale)
            }
        } finally { syncStatus.end(sync); store.setLoading(false) }
    }

    /**
     * Select an endpoint and persist the selection. Does NOT interact with the VPN.
     */
    fun selectServer(index: Int) { store.setSelectedIndex(index); selection.persistSelection() }

    /**
     * Change endpoint from the server picker.
     *
     * - If VPN is [VpnState.CONNECTING], the tap is ignored entirely and the method returns `false`.
     * - Otherwise the selection is stored and persisted.
     * - If VPN is not [VpnState.CONNECTED], returns `true`.
     * - If VPN is connected and the running status records the SAME providerId+index,
     *   the tunnel is stopped and `false` is returned.
     * - If VPN is connected on a different endpoint, it reconnects and `false` is returned.
     */
    fun switchServer(index: Int): Boolean {
        // Read the status once so the checks below and the running-endpoint comparison all use the
        // same snapshot.
        val status = vpnController.status.value
        if (status.state == VpnState.CONNECTING) return false
        val providerId = store.selectedProvider.value?.providerId?.trim().orEmpty()
        // Computed before the selection is changed below, so it compares the tapped index with
        // what the tunnel is running. Tapping the running endpoint while connected stops the
        // tunnel.
        val sameAsRunning = status.providerId == providerId && status.selectedIndex == index
        val wasConnected = status.state == VpnState.CONNECTED
        store.setSelectedIndex(index); selection.persistSelection()
        if (!wasConnected) return true
        if (sameAsRunning) { vpnController.stop(); return false }
        vpnController.reconnect(true); return false
    }

    internal suspend fun deleteSubscriptionLocked(source: String): ApiResult {
        val pid = selection.selectedProvider()?.providerId.orEmpty()
        store.clearError()
        // Tracked under the same key as network subscription loads.
        val sync = syncStatus.start("sync.load_subscriptions_network")
        try {
            return deleteSubscriptionUseCase(pid, source.trim()).also { store.setErrorIfFailed(it, locale) }
        } finally { syncStatus.end(sync) }
    }

    private fun hasLocalSubscriptions(providerId: String): Boolean =
        getImportedProvidersUseCase().any { it.providerId.trim() == providerId } ||
            cache.subscriptions(providerId)?.list?.isNotEmpty() == true
}
