package su.torvilia.app.core

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import su.torvilia.app.core.deeplink.DeepLinkCoordinator
import su.torvilia.app.data.api.ProbeService
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.data.connection.ConnectionBootstrap
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.posts.PostsCoordinator
import su.torvilia.app.data.provider.ProviderListCoordinator
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.data.update.AppUpdateManager
import su.torvilia.app.data.vpn.VpnController
import su.torvilia.app.domain.repository.AppInfoRepository
import su.torvilia.app.domain.repository.SettingsRepository

/**
 * Process-scoped bootstrap. Owns everything that must react to app/session lifecycle:
 * the app update check, and the posts/auto-update/deep-link lifecycle.
 *
 * Also the single place that *wires* the session-scoped data coordinators' own
 * behavior — [ProviderListCoordinator], [ConnectionBootstrap] — each keeps its own
 * responsibility; this class only calls them.
 */
@Singleton
class AppBootstrap @Inject constructor(
    private val probe: ProbeService,
    private val appInfoRepository: AppInfoRepository,
    private val settingsRepository: SettingsRepository,
    private val sessionManager: SessionManager,
    private val cache: CacheService,
    private val connectionStore: ConnectionStore,
    private val connectionBootstrap: ConnectionBootstrap,
    private val providerList: ProviderListCoordinator,
    private val posts: PostsCoordinator,
    private val autoUpdater: AutoUpdater,
    private val deepLinkCoordinator: DeepLinkCoordinator,
    private val vpnController: VpnController,
    private val eventBus: AppEventBus,
    private val appUpdateManager: AppUpdateManager,
    private val logger: AppLogger,
    private val scope: CoroutineScope,
) {

    private var started = false

    /** Idempotent: calling again is a no-op. */
    fun start() {
        // The flag is set before any wiring, so later calls skip registering a second cleanup hook
        // and a second set of collectors.
        if (started) return
        started = true

        settingsRepository.get()
        vpnController.syncTile()
        // The hook runs this teardown in this order. It is registered only once, so it must cover
        // everything either session branch below starts.
        sessionManager.registerCleanupHook {
            posts.stop()
            deepLinkCoordinator.stop()
            vpnController.stop()
            autoUpdater.stop()
            cache.clear()
            connectionStore.reset()
            providerList.onSessionCleared()
        }
        // Session state (logged in / guest / neither) drives posts, deep links and auto-update.
        scope.launch {
            // combine emits only after both flows have produced a value, then again on every
            // change to either, so a branch can run repeatedly for the same state.
            sessionManager.authenticated.combine(sessionManager.isGuest) { loggedIn, guest -> loggedIn to guest }
                .collect { (loggedIn, guest) ->
                    when {
                        // Logged-in wins when both flags are true. Only this branch loads the
                        // cache, keyed by the session email.
                        loggedIn -> {
                            posts.start()
                            cache.loadFor(sessionManager.email())
                            providerList.noteOpenProvidersSession()
                            connectionBootstrap.ensureReadyFromCache()
                            deepLinkCoordinator.start()
                            autoUpdater.start()
                        }
                        // Guests get provider and connection setup and deep links, but no posts
                        // and no auto-update.
                        guest -> {
                            posts.stop()
                            providerList.noteOpenProvidersSession()
                            connectionBootstrap.ensureReadyFromCache()
                            deepLinkCoordinator.start()
                            autoUpdater.stop()
                        }
                        else -> {
                            // Only posts and auto-update are stopped here; the rest of the
                            // teardown is left to the cleanup hook.
                            posts.stop()
                            autoUpdater.stop()
                        }
                    }
                }
        }

        // App update check: probe once, then check for updates once a day while active.
        scope.launch {
            // The first update check runs right after the probe, without waiting a day.
            probe.probe()
            while (isActive) {
                // A failed check or sync is logged, and the next day's check still runs.
                try {
                    val info = appInfoRepository.checkUpdate()
                    eventBus.emit(AppEvent.UpdateInfo(info))
                    appUpdateManager.sync(info)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.error("update", "check_failed", e.message.orEmpty())
                }
                delay(APP_UPDATE_INTERVAL_MS)
            }
        }
    }

    companion object {
        private const val APP_UPDATE_INTERVAL_MS: Long = 24 * 60 * 60 * 1000L
    }
}
