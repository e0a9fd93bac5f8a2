package su.torvilia.app.core

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import su.torvilia.app.data.api.SubscriptionsLoader
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.data.imported.ImportedKeysStore
import su.torvilia.app.data.imported.ImportedSubscriptionsLoader
import su.torvilia.app.data.session.SessionManager

/**
 * Background subscription auto-update loop.
 *
 * Ticks every 10 minutes and offers each registered provider — remote and
 * imported — to its loader for a stale-profile refresh. A successful refresh
 * emits [AppEvent.SubscriptionsUpdated] for that provider.
 *
 * The first tick fires immediately on start. A tick does nothing while the
 * session is not authenticated.
 */
@Singleton
class AutoUpdater @Inject constructor(
    private val cache: CacheService,
    private val sessionManager: SessionManager,
    private val subscriptionsLoader: SubscriptionsLoader,
    private val importedStore: ImportedKeysStore,
    private val importedLoader: ImportedSubscriptionsLoader,
    private val eventBus: AppEventBus,
    private val scope: CoroutineScope,
) {

    private var job: Job? = null

    fun start() {
        // Cancels any running loop first, so calling start() twice leaves only one loop ticking.
        stop()
        job = scope.launch {
            tick() // immediate first pass — no waiting a full interval on boot
            while (isActive) {
                delay(TICK_INTERVAL_MS)
                tick()
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private suspend fun tick() {
        // Checked on every tick rather than once at start, so a later login is picked up without
        // restarting the loop.
        if (!sessionManager.isAuthenticated()) return
        // Remote providers with their autoupdate setting, read from the cache.
        for (provider in cache.listProvidersAutoupdate()) {
            // The loader decides from the autoupdate setting whether a refresh is due; an event is
            // emitted only when it reports a change.
            if (subscriptionsLoader.refreshStaleProfiles(provider.provider_id, provider.autoupdate)) {
                eventBus.emit(AppEvent.SubscriptionsUpdated(provider.provider_id))
            }
        }
        // Imported keys.
        for (entry in importedStore.list()) {
            // Imported entries carry no autoupdate setting, so only the provider id is passed.
            if (importedLoader.refreshStaleProfiles(entry.provider_id)) {
                eventBus.emit(AppEvent.SubscriptionsUpdated(entry.provider_id))
            }
        }
    }

    companion object {
        private const val TICK_INTERVAL_MS = 600_000L // 10 minutes
    }
}
