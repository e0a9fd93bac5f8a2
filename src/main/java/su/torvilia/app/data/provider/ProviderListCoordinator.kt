/*
 * Keeps the provider list, the selected provider and its subscriptions up to date, and handles
 * importing, adding and deleting providers and subscriptions. Each public suspend method runs its
 * work inside store.mutate. The private *Locked methods run inside that block, so they call each
 * other directly. Provider lists are always reloaded through refreshUserProvidersLocked, which
 * combines server providers with imported ones. Selection changes go through selectProviderLocked,
 * which loads subscriptions and syncs the VPN tile. Three fields track loading for the current
 * session: its key, whether a network load was requested, and whether a fresh-login load just
 * happened.
 */
package su.torvilia.app.data.provider

import javax.inject.Inject
import javax.inject.Singleton

import su.torvilia.app.core.SnackbarNotifier
import su.torvilia.app.core.SyncStatus
import su.torvilia.app.data.api.messageOrDone
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.posts.PostsCoordinator
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.data.vpn.VpnController
import su.torvilia.app.domain.model.ApiResult
import su.torvilia.app.domain.model.ImportKeyResult
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.usecase.AddProviderByIdUseCase
import su.torvilia.app.domain.usecase.DeleteProviderUseCase
import su.torvilia.app.domain.usecase.GetImportedProvidersUseCase
import su.torvilia.app.domain.usecase.GetProvidersUseCase
import su.torvilia.app.domain.usecase.ImportKeyUseCase
import su.torvilia.app.domain.usecase.RequireAccountUseCase
import su.torvilia.app.i18n.LocaleService

/** Провайдеры, выбор, импорт/добавление/удаление; координация инициализации соединения. */
@Singleton
class ProviderListCoordinator @Inject constructor(
    private val store: ConnectionStore,
    private val syncStatus: SyncStatus,
    private val locale: LocaleService,
    private val selection: ProviderSelection,
    private val subscriptions: SubscriptionCoordinator,
    private val snackbarNotifier: SnackbarNotifier,
    private val vpnController: VpnController,
    private val sessionManager: SessionManager,
    private val requireAccountUseCase: RequireAccountUseCase,
    private val getProvidersUseCase: GetProvidersUseCase,
    private val getImportedProvidersUseCase: GetImportedProvidersUseCase,
    private val importKeyUseCase: ImportKeyUseCase,
    private val addProviderByIdUseCase: AddProviderByIdUseCase,
    private val deleteProviderUseCase: DeleteProviderUseCase,
    private val posts: PostsCoordinator,
) {
    /** Состояние загрузки списка для текущей сессии; сбрасывается в [onSessionCleared]. */
    private var freshLoginLoaded = false
    /**
     * Set once a network load of the provider list has been started for the current session key,
     * so an empty list does not trigger a new network load on every open; cleared when the key
     * changes or in onSessionCleared.
     */
    private var openProvidersRequested = false
    /**
     * Key of the session the flags belong to: "" without a session, "guest" for a guest, otherwise
     * the trimmed lowercased email.
     */
    private var openProvidersSession = ""

    /**
     * Resets all three flags, so the next open after sign-out behaves like the first open of a new
     * session.
     */
    suspend fun onSessionCleared() {
        store.mutate {
            openProvidersSession = ""
            openProvidersRequested = false
            freshLoginLoaded = false
        }
    }

    /** Сбрасывает флаг загрузки при смене сессии. */
    suspend fun noteOpenProvidersSession() {
        // Only clears openProvidersRequested when the session key differs from the stored one.
        store.mutate { syncOpenProvidersSessionLocked() }
    }

    /** Выбор провайдера/подписки и синхронизация плитки. */
    suspend fun initConnection() {
        store.mutate { initConnectionLocked() }
    }

    /** Ручное обновление списка и выбранной подписки из кэша + сеть. */
    suspend fun refreshProviders() {
        store.mutate { refreshProvidersLocked() }
    }

    /**
     * A null provider clears the selection; forceRefresh loads subscriptions from the network even
     * when local ones were applied.
     */
    suspend fun selectProvider(provider: Provider?, forceRefresh: Boolean) {
        store.mutate { selectProviderLocked(provider, forceRefresh) }
    }

    suspend fun importKey(link: String): ImportKeyResult =
        store.mutate { importKeyLocked(link) }

    suspend fun addProviderById(id: String): ApiResult {
        // Fails with no message when an account is required and missing, before any store change.
        if (!requireAccountUseCase()) return ApiResult(false)
        // The trimmed id is used both for the request and to find the new provider in the reloaded
        // list.
        val providerId = id.trim()
        return store.mutate { addLocked(providerId) { addProviderByIdUseCase(providerId) } }
    }

    suspend fun deleteProvider(): ApiResult = store.mutate { deleteProviderLocked() }

    suspend fun deleteSubscription(source: String): ApiResult =
        store.mutate { deleteSubscriptionLocked(source) }

    // MARK: - Инициализация

    /**
     * Восстанавливает выбор провайдера/подписки.
     * После свежего входа список и выбор загружаются из сети; повторные вызовы ничего
     * не загружают, если провайдеры, выбранный провайдер и подписки уже заполнены.
     */
    private suspend fun initConnectionLocked() {
        selection.restoreSelectionFromSettings()

        val openedFromNetwork = openProvidersLocked()
        // Because of ||, the flag is only taken when openProvidersLocked returned false. After a
        // fresh login the first call returns via openedFromNetwork, and the next call returns here
        // once while clearing the flag, so neither call reloads.
        if (openedFromNetwork || takeFreshLoginLoaded()) {
            selection.reconcileSelectedIndex()
            return
        }

        // Всё уже заполнено — повторно не загружаем.
        if (store.providers.value.isNotEmpty() &&
            store.selectedProvider.value != null &&
            store.subscriptions.value.isNotEmpty()
        ) {
            selection.reconcileSelectedIndex()
            return
        }
        // Nothing was loaded in this call, so reselect a provider using cached subscriptions.
        refreshSelectedProviderLocked(forceRefresh = false)
    }

    /**
     * Загружает список провайдеров: из кэша, если он пуст; из сети — после свежего входа
     * или один раз за сессию при пустом списке. Возвращает true после загрузки для свежего входа.
     */
    internal suspend fun openProvidersLocked(): Boolean {
        // Must run first, so that after an account change openProvidersRequested is reset before
        // it is checked below.
        syncOpenProvidersSessionLocked()
        val freshLogin = sessionManager.consumeFreshLogin()
        // The cache is only read into an empty list, so a filled list is not replaced by older
        // cached data.
        if (store.providers.value.isEmpty()) {
            refreshUserProvidersLocked(forceRefresh = false, syncKey = "sync.load_providers_cache")
        }
        if (!freshLogin) {
            // Сетевая загрузка без свежего входа — не более одного раза за сессию.
            if (store.providers.value.isEmpty() && !sessionManager.isGuest() && !openProvidersRequested) {
                openProvidersRequested = true
                refreshUserProvidersLocked(forceRefresh = true, syncKey = "sync.load_providers_network")
            }
            return false
        }
        // After a fresh login the list and selection always come from the network.
        // freshLoginLoaded lets the next initConnection skip loading.
        openProvidersRequested = true
        freshLoginLoaded = true
        refreshUserProvidersLocked(forceRefresh = true, syncKey = "sync.load_providers_network")
        refreshSelectedProviderLocked(forceRefresh = true)
        return true
    }

    /**
     * Read-and-clear: returns true at most once for each time the flag is set.
     */
    internal fun takeFreshLoginLoaded(): Boolean {
        val value = freshLoginLoaded
        freshLoginLoaded = false
        return value
    }

    private fun syncOpenProvidersSessionLocked() {
        val key = openProvidersSessionKey()
        if (key == openProvidersSession) return
        openProvidersSession = key
        openProvidersRequested = false
    }

    private fun openProvidersSessionKey(): String {
        // "" equals the initial value, so syncing with no session changes nothing.
        if (!sessionManager.hasSession()) return ""
        if (sessionManager.isGuest()) return "guest"
        return sessionManager.email().trim().lowercase()
    }

    /**
     * Cache first, then network, so cached data is shown before the network result replaces it;
     * the provider is reselected after each step.
     */
    private suspend fun refreshProvidersLocked() {
        refreshUserProvidersLocked(forceRefresh = false, syncKey = "sync.load_providers_cache")
        refreshSelectedProviderLocked(forceRefresh = false)
        refreshUserProvidersLocked(forceRefresh = true, syncKey = "sync.load_providers_network")
        refreshSelectedProviderLocked(forceRefresh = true)
    }

    private suspend fun selectProviderLocked(
        provider: Provider?,
        forceRefresh: Boolean,
    ) {
        if (provider == null) {
            selection.clearSelectedProviderData()
            vpnController.syncTile()
            return
        }
        // Both ids are trimmed; with no current selection previous is "".
        val previous = store.selectedProvider.value?.providerId?.trim().orEmpty()
        val next = provider.providerId.trim()
        store.setSelectedProvider(provider)
        // Subscriptions are cleared and local ones applied only when the provider id changes. The
        // result of applyLocalSubscriptionsLocked becomes currentOk; reselecting the same provider
        // gives false.
        val currentOk = if (previous != next) {
            store.setSubscriptions(emptyList())
            subscriptions.applyLocalSubscriptionsLocked(next)
        } else {
            false
        }
        selection.restoreSelectedIndexForCurrentProvider()
        selection.persistSelection()
        // The subscription load is skipped only without force and with local subscriptions
        // applied, so reselecting the same provider still loads from cache.
        if (!forceRefresh && currentOk) {
            vpnController.syncTile()
            return
        }
        subscriptions.refreshCurrentProviderSubscriptionsLocked(
            forceRefresh = forceRefresh,
            syncKey = if (forceRefresh) "sync.load_subscriptions_network" else "sync.load_subscriptions_cache",
        )
        vpnController.syncTile()
    }

    private suspend fun importKeyLocked(link: String): ImportKeyResult {
        // The finally block ends the sync and clears loading even if the use case throws.
        store.setLoading(true)
        store.clearError()
        val sync = syncStatus.start("sync.import_key")
        return try {
            val result = importKeyUseCase(link)
            if (result.success) {
                refreshUserProvidersLocked(forceRefresh = true, syncKey = "sync.load_providers_network")
                // Matched by the exact providerId from the result; if it is not found, the
                // selection is left as it was.
                val imported = store.providers.value.find { it.providerId == result.providerId }
                if (imported != null) {
                    selectProviderLocked(imported, forceRefresh = true)
                }
                snackbarNotifier.showSuccess(locale.messageOrDone(result.msg))
            } else {
                // A blank message is replaced with the generic error text.
                snackbarNotifier.showError(result.msg.ifBlank { locale.t("common.something_wrong") })
            }
            result
        } finally {
            syncStatus.end(sync)
            store.setLoading(false)
        }
    }

    private suspend fun deleteSubscriptionLocked(source: String): ApiResult {
        // Captured before the delete, so the imported check uses the provider selected when the
        // request started.
        val selected = selection.selectedProvider()
        val result = subscriptions.deleteSubscriptionLocked(source)
        if (!result.success) return result

        snackbarNotifier.showSuccess(locale.messageOrDone(result.msg))
        if (selected?.imported == true) {
            // For an imported provider: if it is still imported, reload its subscriptions from
            // cache. Otherwise the provider is gone, so it is removed from the list and another is
            // selected.
            val stillImported = getImportedProvidersUseCase().any { it.providerId == selected.providerId }
            if (stillImported) {
                subscriptions.refreshCurrentProviderSubscriptionsLocked(
                    forceRefresh = false,
                    syncKey = "sync.load_subscriptions_cache",
                )
            } else {
                dropProviderLocked(selected.providerId)
            }
            return result
        }
        // Server providers reload subscriptions from the network after a delete.
        subscriptions.refreshCurrentProviderSubscriptionsLocked(
            forceRefresh = true,
            syncKey = "sync.load_subscriptions_network",
        )
        return result
    }

    /** После успеха перезагружает список и выбирает провайдер [providerId]. */
    private suspend fun addLocked(
        providerId: String,
        request: suspend () -> ApiResult,
    ): ApiResult {
        store.setLoading(true)
        store.clearError()
        val sync = syncStatus.start("sync.add_provider")
        return try {
            val result = request()
            // setErrorIfFailed returns true on failure; then the result is returned without
            // reloading.
            if (!store.setErrorIfFailed(result, locale)) {
                refreshUserProvidersLocked(forceRefresh = true, syncKey = "sync.load_providers_network")
                val added = store.providers.value.find { it.providerId == providerId }
                if (added != null) {
                    selectProviderLocked(added, forceRefresh = true)
                } else {
                    // If the new id is not in the reloaded list, keep the current selection or
                    // fall back to the first provider.
                    refreshSelectedProviderLocked(forceRefresh = true)
                }
                snackbarNotifier.showSuccess(locale.messageOrDone(result.msg))
            }
            result
        } finally {
            syncStatus.end(sync)
            store.setLoading(false)
        }
    }

    private suspend fun deleteProviderLocked(): ApiResult {
        val provider = store.selectedProvider.value
        val id = provider?.providerId?.trim().orEmpty()
        // Without a selected provider or with a blank id, fails with the generic message before
        // setting loading.
        if (provider == null || id.isEmpty()) {
            return ApiResult(false, locale.t("common.something_wrong"))
        }
        store.setLoading(true)
        store.clearError()
        val sync = syncStatus.start("sync.delete_provider")
        return try {
            val result = deleteProviderUseCase(id)
            // Returning here still runs the finally block, so loading is cleared.
            if (store.setErrorIfFailed(result, locale)) return result

            snackbarNotifier.showSuccess(locale.messageOrDone(result.msg))
            posts.forget(id)

            dropProviderLocked(id)
            // Imported providers are only removed locally; server providers also reload the list
            // from the network and reselect.
            if (provider.imported) return result

            refreshUserProvidersLocked(forceRefresh = true, syncKey = "sync.load_providers_network")
            refreshSelectedProviderLocked(forceRefresh = true)
            result
        } finally {
            syncStatus.end(sync)
            store.setLoading(false)
        }
    }

    private suspend fun dropProviderLocked(providerId: String) {
        // Removes entries with exactly this id, then reselects through
        // refreshSelectedProviderLocked.
        store.setProviders(store.providers.value.filter { it.providerId != providerId })
        refreshSelectedProviderLocked(forceRefresh = false)
    }

    private suspend fun refreshUserProvidersLocked(
        forceRefresh: Boolean,
        syncKey: String,
    ) {
        store.setLoading(true)
        store.clearError()
        val sync = syncStatus.start(syncKey)
        try {
            val imported = getImportedProvidersUseCase()
            // Guests get only imported providers and no server request.
            if (sessionManager.isGuest()) {
                store.setProvidersWithImported(emptyList(), imported)
                return
            }
            val result = getProvidersUseCase(forceRefresh = forceRefresh)
            // On success the server list replaces the old one; on failure the current list is kept
            // but the imported providers are still re-applied.
            if (!store.setErrorIfFailed(result, locale)) {
                store.setProvidersWithImported(result.providers, imported)
            } else {
                store.setProvidersWithImported(store.providers.value, imported)
            }
        } finally {
            syncStatus.end(sync)
            store.setLoading(false)
        }
    }

    private suspend fun refreshSelectedProviderLocked(forceRefresh: Boolean) {
        // Falls back to the first provider; with an empty list null is passed, which clears the
        // selection.
        selectProviderLocked(selection.selectedProvider() ?: store.providers.value.firstOrNull(), forceRefresh)
    }
}
