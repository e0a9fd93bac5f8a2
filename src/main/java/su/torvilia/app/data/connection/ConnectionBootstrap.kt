/*
 * Restores a usable connection state for the current session from cached and provider data: it
 * picks a provider, loads that provider's subscriptions when needed and settles on a selected
 * server index. ensureReadyFromCache runs the whole sequence inside ConnectionStore.mutate, so the
 * store's provider, subscription and index writes happen under its mutex. hasSelectedProfile then
 * reports whether the chosen index matches a server in the loaded subscriptions.
 */
package su.torvilia.app.data.connection

import javax.inject.Inject
import javax.inject.Singleton
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.data.provider.ProviderListCoordinator
import su.torvilia.app.data.provider.ProviderSelection
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.data.settings.SettingsStore
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase

@Singleton
class ConnectionBootstrap @Inject constructor(
    private val store: ConnectionStore,
    private val settingsStore: SettingsStore,
    private val sessionManager: SessionManager,
    private val cache: CacheService,
    private val selection: ProviderSelection,
    private val providerList: ProviderListCoordinator,
    private val getSubscriptionsUseCase: GetSubscriptionsUseCase,
) {

    fun hasSelectedProfile(): Boolean {
        var selected = settingsStore.get().selectedIndex
        // A negative persisted index falls back to the in-memory one. For example, settings -1 and
        // store 3 checks for a server whose index is 3.
        if (selected < 0) selected = store.selectedIndex.value
        if (selected < 0) return false
        val servers = store.servers()
        if (servers.isEmpty()) return false
        // Matches on each server's own index field, not on its position in the flattened list.
        return servers.any { it.index == selected }
    }

    suspend fun ensureReadyFromCache(): Boolean {
        // Without a session nothing is loaded or written, and the result is false.
        if (!sessionManager.hasSession()) return false
        return store.mutate { ensureReadyFromCacheLocked() }
    }

    /**
     * Expects to run inside store.mutate, as ensureReadyFromCache calls it.
     */
    private suspend fun ensureReadyFromCacheLocked(): Boolean {
        if (!sessionManager.isGuest()) {
            cache.loadFor(sessionManager.email())
        }

        val openedFromNetwork = providerList.openProvidersLocked()
        // Short-circuit: takeFreshLoginLoaded is not called when this call already loaded from the
        // network after a fresh login.
        val freshLoginLoaded = openedFromNetwork || providerList.takeFreshLoginLoaded()

        val fallbackProviderId = settingsStore.get().provider_id.trim()
        var target = selection.selectedProvider()
        // Fallback order is the provider from selection, then the one whose id equals the trimmed
        // settings provider_id, then the first known provider.
        if (target == null) {
            target = store.providers.value.firstOrNull { it.providerId == fallbackProviderId }
                ?: store.providers.value.firstOrNull()
        }
        // With no provider at all, the selection, subscriptions and index are cleared so no
        // earlier server stays selected.
        if (target == null) {
            store.setSelectedProvider(null)
            store.setSubscriptions(emptyList())
            store.setSelectedIndex(-1)
            return false
        }

        val sameProvider = (store.selectedProvider.value?.providerId?.trim() ?: "") == target.providerId.trim()
        store.setSelectedProvider(target)
        // Switching provider without a fresh-login load drops the previous provider's
        // subscriptions and restores the index saved for the new one. Keeping the same provider
        // reapplies the persisted index instead.
        if (!sameProvider && !freshLoginLoaded) {
            store.setSubscriptions(emptyList())
            selection.restoreSelectedIndexForCurrentProvider()
        } else if (sameProvider) {
            store.setSelectedIndex(settingsStore.get().selectedIndex)
        }

        val providerId = target.providerId.trim()
        // Fetches only when nothing was just loaded, the id is not blank and either no
        // subscriptions are held or the current index matches no server. An empty result keeps the
        // existing list.
        if (!freshLoginLoaded && providerId.isNotEmpty() && shouldLoadSubscriptions()) {
            val subs = getSubscriptionsUseCase(providerId, false).subscriptions
            if (subs.isNotEmpty()) store.setSubscriptions(subs)
        }
        if (store.servers().isNotEmpty()) selection.reconcileSelectedIndex()
        else {
            store.setSelectedIndex(-1)
            selection.persistSelection()
        }
        return hasSelectedProfile()
    }

    private fun shouldLoadSubscriptions(): Boolean {
        if (store.subscriptions.value.isEmpty()) return true
        return !hasSelectedProfile()
    }
}
